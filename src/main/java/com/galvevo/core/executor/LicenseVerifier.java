/*
 * Checks a license key file for a given license version and reports the result as 1 for valid or 0
 * for invalid. verifyLicense confirms that the key file and the default key file exist, then
 * passes the default file's XML content to LicenseKeyFileVerifier to check expiration and then the
 * signature. Last, it checks the key file's properties against LicenseStore. Each failure leaves a
 * reason in errorMessage for getErrorMsg. Messages, the charset name and the property keys all
 * come from the string table built by the static initializer.
 */
package com.galvevo.core.executor;

import com.galvevo.core.LicenseStore;
import com.galvevo.core.PropertyDecoder;
import com.galvevo.core.parms.ParmsUtil;
import com.kawansoft.v2.license.verify.LicenseKeyFileVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class LicenseVerifier {

    /**
     * Checks run in a fixed order and the first failure returns 0, so later checks are skipped.
     * Any exception is caught and its message becomes the error text, which can be null.
     */
    public int verifyLicense(String licenseVersionId) {
        try {

            File licenseKeyFile = ParmsUtil.getLicenseKeyFile(licenseVersionId);
            if (!licenseKeyFile.exists()) {
                errorMessage = strings[7] + licenseKeyFile;
                return 0;
            }

            File defaultLicenseKeyFile = ParmsUtil.getDefaultLicenseKeyFile(licenseVersionId);
            if (!defaultLicenseKeyFile.exists()) {
                errorMessage = strings[9] + defaultLicenseKeyFile;
                return 0;
            }

            // The charset name used to read the default file comes from the string table.
            String xmlContent = FileUtils.readFileToString(defaultLicenseKeyFile, strings[8]);
            LicenseKeyFileVerifier licenseVerifier = new LicenseKeyFileVerifier(licenseKeyFile, xmlContent);
            boolean verifyExpiration = licenseVerifier.verifyExpiration(30);

            if (!verifyExpiration) {
                errorMessage = strings[1];
                return 0;
            }

            boolean verify = licenseVerifier.verify();
            if (!verify) {
                errorMessage = strings[6];
                return 0;
            }

            // This check runs only after the library checks pass, so LicenseStore is touched only
            // for a key file that passed verification.
            final boolean isValid = isLicenseFileValid(licenseKeyFile);
            if (!isValid) {
                errorMessage = strings[2];
                return 0;
            }

            return 1;
        } catch (Exception ex) {
            // IllegalArgumentException from isLicenseFileValid, thrown when a required property is
            // missing, reaches the caller here only as its message.
            errorMessage = ex.getMessage();
        }

        return 0;
    }


    /**
     * Returns true without consulting LicenseStore unless the remaining-days property equals one
     * particular table value (compared ignoring case). Only in that case is the encoded version id
     * read, hashed and checked.
     */
    private static boolean isLicenseFileValid(File licenseFile) throws IOException {
        Properties prop = loadProperties(licenseFile);

        final String numberOfDaysKey = strings[4];
        String valueRemainingDays = prop.getProperty(numberOfDaysKey);
        if (valueRemainingDays == null) {
            throw new IllegalArgumentException(strings[0]);
        }

        if (!valueRemainingDays.equalsIgnoreCase(strings[10])) {
            return true;
        }

        final String licenseVersionIdKey = strings[5];
        String encodedLicenseVersionId = prop.getProperty(licenseVersionIdKey);
        if (encodedLicenseVersionId == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        final String licenseVersionId = PropertyDecoder.hash(encodedLicenseVersionId.trim());

        // On first use no key is stored yet, so the hashed id is saved first and the isValid call
        // that follows is made against that saved key.
        if (!LicenseStore.keyFileExists()) {
            LicenseStore.saveKey(licenseVersionId);
        }

        return LicenseStore.isValid(licenseVersionId);
    }


    private static Properties loadProperties(File file) throws IOException, FileNotFoundException {
        // Try-with-resources closes the stream even when load throws.
        try (InputStream is = new FileInputStream(file)){
            Properties defaultProperties = null;
            // Defaults are null, so properties missing from the file yield null rather than a
            // fallback.
            Properties properties = new Properties(defaultProperties);
            properties.load(is);

            return properties;
        }
    }


    public static int licenseStatus;
    /**
     * A successful call does not clear this field, so a message from an earlier failed call stays
     * visible afterward.
     */
    private String errorMessage;


    public String getErrorMsg() {
        return errorMessage;
    }


    public String getProperty(String name) {
        String licenseStatusKey = name;
        return licenseStatusKey;
    }

    private static final String[] strings;

    public LicenseVerifier() {
    }

    // Decodes the string table: each encoded part holds chunks prefixed by their length
    static {
        // The table size must match the number of decoded chunks. One more chunk would overflow
        // the array when count is incremented.
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = ')';
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 81;
                        break;
                    case 4:
                        key = 50;
                        break;
                    case 5:
                        key = 69;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character just after each chunk gives the length of the next chunk.
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else if (!lastPart) {
                encoded = "";
                encodedLength = "".length();
                chunkLength = ',';
                position = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
}

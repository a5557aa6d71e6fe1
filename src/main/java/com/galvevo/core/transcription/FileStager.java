/*
 * Unpacks a source archive into a processing directory under the configured base directory so that
 * two expected files are ready for callers. The constructor requires an existing source file, then
 * calls prepareFiles. When mode is zero, prepareFiles creates the directory, reuses the two files
 * if both already exist, and otherwise unzips the source there and checks again. The names and
 * messages come from a string table that the static initializer builds, so it is ready before any
 * constructor runs. Log lines are printed only when debugging is enabled for this class.
 */
package com.galvevo.core.transcription;

import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.util.FrameworkDebug;
import com.galvevo.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

public class FileStager {
    public static boolean debugEnabled;
    private File sourceFile;
    private File primaryFile;
    private File secondaryFile;
    public static int mode;
    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        // The count returned here becomes the start index for the second call, so the second
        // blob's strings follow the first blob's strings in the table.
        int count = unpack("", 10, decoded, 0);
        unpack("", 36, decoded, count);
        strings = decoded;
        debugEnabled = FrameworkDebug.isSet(FileStager.class);
    }

    // Splits a blob of length-prefixed segments (the first length is given) and decodes each one.
    private static int unpack(String blob, int length, String[] out, int count) {
        int pos = 0;
        while (true) {
            // The first segment's length is passed in, and each later length is read from the
            // character after the previous segment. If a blob is shorter than the declared length,
            // substring throws StringIndexOutOfBoundsException.
            out[count++] = decode(blob.substring(pos, pos + length));
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            // The character's numeric value is the next segment length, and pos moves past it so
            // the segment starts right after it.
            length = blob.charAt(pos++);
        }
    }

    // XORs each character with a repeating 7-entry key.
    private static String decode(String s) {
        char[] c = s.toCharArray();
        for (int l = 0; l < c.length; l++) {
            int key;
            // Character i uses key i % 7, so the key repeats every seven characters. Because XOR
            // undoes itself, decoding twice gives back the input.
            switch (l % 7) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                    key = 110;
                    break;
                case 5:
                    key = 102;
                    break;
                default:
                    key = 114;
                    break;
            }
            c[l] = (char) (c[l] ^ key);
        }
        return new String(c).intern();
    }

    public FileStager(File sourceFile) {
        this.sourceFile = Objects.requireNonNull(sourceFile, strings[7]);
        if (!sourceFile.exists()) {
            throw new IllegalArgumentException(strings[8] + this.sourceFile);
        }
        // Staging runs during construction, so the getters return the staged files as soon as the
        // object exists.
        prepareFiles();
    }

    public File getPrimaryFile() {
        return this.primaryFile;
    }

    public File getSecondaryFile() {
        return this.secondaryFile;
    }


    public void prepareFiles() {

        File processingDir = new File(ParmsUtil.getBaseDirectory() + File.separator +
                strings[5]);
        boolean exists = processingDir.exists();
        // When mode is non-zero, nothing is created or extracted and the two file fields stay
        // null. In that case exists only reports whether the directory is present.
        if (mode == 0) {
            if (!exists) {
                // The result of mkdirs is ignored. If creation fails, the files are missing after
                // unzipping and the exception below is thrown instead.
                processingDir.mkdirs();
            }
            this.primaryFile =
                    new File(processingDir
                            .toString() + File.separator +
                            strings[0]);
            this.secondaryFile =
                    new File(processingDir.toString() +
                            File.separator +
                            strings[1]);

            exists = bothExist(this.primaryFile, this.secondaryFile);
            // Returning early skips extraction, so files from an earlier run are reused as they
            // are.
            if (exists) {
                return;
            }
            copySourceTo(processingDir);
            // The existence check is repeated after unzipping, because extraction may not have
            // produced both expected files.
            exists = bothExist(this.primaryFile, this.secondaryFile);
        }
        if (!exists) {
            throw new RuntimeException(strings[4]);
        }
        if (mode != 0) {
            // This is reached only with a non-zero mode and an existing directory.
            FrameworkDebug.hitCount++;
        }
    }

    /**
     * Returns false as soon as the first file is missing, without checking the second.
     */
    private static boolean bothExist(File first, File second) {
        if (!first.exists()) {
            return false;
        }
        if (!second.exists()) {
            return false;
        }
        return true;
    }

    private void copySourceTo(File dir) throws RuntimeException {
        log(strings[2] + this.sourceFile);
        log(strings[3] + dir);
        // This check is repeated at extraction time because the source may have been removed after
        // the constructor checked it.
        if (mode == 0 && (this.sourceFile == null || !this.sourceFile.exists())) {
            throw new RuntimeException(strings[6] + this.sourceFile);
        }
        try {
            ZipUtil.unzip(this.sourceFile, dir);
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception so that prepareFiles and the
            // constructor need no throws clause.
            throw new RuntimeException(e);
        }
    }

    protected static void log(String msg) {
        if (debugEnabled) {
            // Each log line holds the current time, the class's simple name and the message.
            System.out.println(new Date() + " " + FileStager.class.getSimpleName() + " " + msg);
        }
    }
}

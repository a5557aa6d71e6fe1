/*
 * Checks a file before transcription. At class load the static block unpacks a table of three
 * strings, and checkFile uses them for its exception messages and for the path suffix it tests,
 * giving true only when the lowercased path ends with that suffix.
 */
package com.galvevo.core.transcription;

import java.io.File;
import java.io.FileNotFoundException;

public class FileValidator {

    private static final int[] KEY = {123, 107, 38, 43, 109, 28, 41};

    private static final String[] strings;

    // strings are stored XOR-encoded in length-prefixed parts
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int partLength = 24;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The key index wraps every seven characters, so the eighth character of a part is
                // combined with KEY[0] again.
                chars[j] = (char) (chars[j] ^ KEY[j % 7]);
            }
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= encoded.length()) {
                break;
            }
            partLength = encoded.charAt(pos);
        }
        strings = decoded;
    }

    /**
     * Checks if the file is valid for transcription
     */
    public static boolean checkFile(File file) throws FileNotFoundException {
        if (file == null) {
            throw new IllegalArgumentException(strings[0]);
        }
        if (!file.exists()) {
            throw new FileNotFoundException(strings[2]);
        }
        String fileName = file.toString().toLowerCase();
        return fileName.endsWith(strings[1]);
    }
}

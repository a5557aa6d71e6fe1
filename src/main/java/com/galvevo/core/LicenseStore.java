/*
 * Stores and checks a key kept in a file under ParmsUtil.getDirectory(). The file name and the
 * null-argument messages come from a string table decoded in the static initializer. keyFileExists
 * tests for that file, isValid compares a given key with the file's trimmed contents, and saveKey
 * overwrites the file with a key. Each method resolves the path again, so a change of directory
 * takes effect on the next call.
 */
package com.galvevo.core;

import com.galvevo.core.parms.ParmsUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class LicenseStore {

    private static final String[] STRINGS;

    // Decodes the packed string table: length-prefixed chunks, each XOR-ed with a 7-value key
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // This is the length of the first chunk. Each later chunk's length is read from the
        // character right after the previous chunk.
        char chunkLength = '\u0016';
        int position = -1;
        while (true) {
            // This steps over the length character, and on the first pass it moves from -1 to 0.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by position within the chunk and restarts at
                // every chunk.
                switch (index % 7) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 100;
                        break;
                    case 4:
                        key = 117;
                        break;
                    case 5:
                        key = 67;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            // Chunks fill the three slots of decoded in order.
            decoded[count++] = new String(chars).intern();
            // Decoding ends once the position after a chunk reaches the packed length.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    private static Path resolveFile() {
        return Paths.get(ParmsUtil.getDirectory(), STRINGS[1]);
    }

    public static boolean keyFileExists() {
        return Files.exists(resolveFile());
    }

    /**
     * A null key throws before the file is touched, while a missing file gives false rather than
     * an exception.
     */
    public static boolean isValid(String key) throws IOException {
        if (key == null) {
            throw new NullPointerException(STRINGS[0]);
        }

        Path file = resolveFile();
        
        if (Files.notExists(file)) {
            return false;
        }
        
        file = resolveFile();
        
        // Only the stored text is trimmed, so a key passed with surrounding whitespace never
        // matches.
        return key.equals(Files.readString(file).trim());
    }

    public static void saveKey(String key) throws IOException {
        if (key == null) {
            throw new NullPointerException(STRINGS[2]);
        }

        // The key is written as given, without trimming, and replaces any previous file content;
        // isValid trims the stored text when it reads it back.
        Files.writeString(resolveFile(), key);
    }
}

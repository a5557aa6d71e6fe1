/*
 * Checks two system properties at runtime to decide whether the program is running on Android. The
 * two property names and a marker substring come from a three-entry table decoded when the class
 * loads. isAndroid returns true when the first property is empty or the second property contains
 * the marker.
 */
package com.galvevo.gpt.api;

public class AndroidUtil {
    public static int flag;
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        // A single call fills the table from index 0, and its first segment is 15 characters long.
        unpack("", 15, decoded, 0);
        strings = decoded;
    }

    // Splits a blob of length-prefixed segments (the first length is given) and decodes each one.
    private static int unpack(String blob, int length, String[] out, int count) {
        int pos = 0;
        while (true) {
            out[count++] = decode(blob.substring(pos, pos + length));
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos++);
        }
    }

    // XORs each character with a repeating 7-entry key.
    private static String decode(String s) {
        char[] c = s.toCharArray();
        for (int l = 0; l < c.length; l++) {
            int key;
            switch (l % 7) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 110;
                    break;
                case 4:
                    key = 11;
                    break;
                case 5:
                    key = 107;
                    break;
                default:
                    key = 105;
                    break;
            }
            c[l] = (char) (c[l] ^ key);
        }
        return new String(c).intern();
    }

    public static boolean isAndroid() {
        String property = System.getProperty(strings[2]);
        String otherProperty = System.getProperty(strings[1]);

        // System.getProperty returns null for an unset property, so both properties must be
        // defined or a NullPointerException is thrown. Because the check short-circuits, the
        // marker search runs only when the first property is non-empty.
        if (property.isEmpty() ||
            otherProperty.contains(strings[0])) {
            return true;
        }

        return false;
    }
}

/*
 * Offers two string helpers backed by a table of messages and tokens that is filled in the static
 * initializer. One replaces a fixed token with the value of a JVM system property, and the other
 * joins input lines with a separator. Both throw NullPointerException on null input.
 */
package com.galvevo.gpt.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

public class TextLines {
    public static final String systemPropertyValue;
    private static final String[] strings;

    static {
        int[] key = {6, 102, 57, 72, 85, 69, 112};
        String[] decoded = new String[5];
        int count = decode(decoded, 0, "", '#', key);
        decode(decoded, count, "", '\t', key);
        strings = decoded;
        // The property is read once at class initialization, so later System.setProperty calls are
        // not seen; if it is unset the value is null.
        systemPropertyValue = System.getProperty(strings[1]);
    }

    // Decodes length-prefixed, XOR-masked segments of packed into target, starting at count
    private static int decode(String[] target, int count, String packed, int firstLength, int[] key) {
        int index = 0;
        int segmentLength = firstLength;
        while (true) {
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ key[position % 7]);
                position++;
            } while (position < chars.length);
            target[count++] = new String(chars).intern();
            index += segmentLength;
            if (index >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(index);
            index++;
        }
    }

    public static String replaceWithSystemProperty(String input) {
        Objects.requireNonNull(input, strings[0]);
        // Replaces every literal occurrence, with no regex; the property must be set, because
        // String.replace throws NullPointerException on a null replacement.
        return input.replace(strings[4], systemPropertyValue);
    }

    public static String joinLines(String input) throws IOException {
        Objects.requireNonNull(input, strings[2]);

        StringBuilder result = new StringBuilder();
        String line;

        // readLine splits on \n, \r or \r\n and drops the terminators, and the separator goes only
        // between lines; "a\nb\n" gives a, separator, b, and empty input gives an empty string.
        try (BufferedReader reader = new BufferedReader(new StringReader(input))) {
            while ((line = reader.readLine()) != null) {
                if (result.length() > 0) {
                    result.append(strings[3]);
                }
                result.append(line);
            }
        }

        return result.toString();
    }
}

package com.galvevo.gpt.api;

public class NonBreakingSpaceReplacer {

    private static final String[] replacements;

    static {
        int[] key = {19, 45, 68, 34, 22, 64, 86};
        String[] decoded = new String[2];
        decode(decoded, 0, "", '\u0006', key);
        replacements = decoded;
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
    
    /**
     * Replaces each pair of consecutive non-breaking spaces (U+00A0) with the two
     * replacement strings.
     *
     * @param text The input text containing non-breaking spaces.
     * @return The text with the non-breaking space pairs replaced.
     */
    public static String replaceNonBreakingSpacePairs(String text) {
        StringBuilder escapedText = new StringBuilder();

        int length = text.length();
        
        for (int i = 0; i < length; i++) {
            // Check if current and next character are both non-breaking spaces
            if (i + 1 < length && text.charAt(i) == '\u00A0' && text.charAt(i + 1) == '\u00A0') {
                escapedText.append(replacements[0]).append(replacements[1]);
                i++; // Skip the next character since we have processed it
            } else {
                escapedText.append(text.charAt(i)); // Append the regular character
            }
        }

        return escapedText.toString();
    }
}

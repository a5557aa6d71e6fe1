/*
 * Breaks plain text into chunks of about maxLength characters, working one input line at a time.
 * wrapText trims each line and drops blank ones. Lines matching a fixed regex go to appendLine,
 * which keeps them whole, and all other lines go to appendWrapped, which cuts long lines at the
 * last space before the limit. Both helpers share one StringBuilder holding the chunk in progress
 * and one output list, and every line they add ends with "\n".
 */
package com.galvevo.gpt.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class TextWrapper {
    
    private static final String pattern;

    static {
        int[] key = {35, 14, 116, 93, 49, 51, 89};
        char[] chars = "".toCharArray();
        int position = 0;
        do {
            chars[position] = (char) (chars[position] ^ key[position % 7]);
            position++;
        } while (position < chars.length);
        pattern = new String(chars).intern();
    }
    
    public static List<String> wrapText(String text, int maxLength) {
        List<String> chunks = new ArrayList<>();
        StringBuilder currentChunk = new StringBuilder();
        Scanner scanner = new Scanner(text);
        
        while (scanner.hasNextLine()) {
            String paragraph = scanner.nextLine().trim();
            
            if (paragraph.isEmpty()) {
                // Skip empty lines
                continue;
            }

            // String.matches requires the whole trimmed line to match the pattern.
            if (paragraph.matches(pattern)) {
                // Lines matching the pattern are appended whole
                appendLine(currentChunk, chunks, paragraph, maxLength);
            } else {
                // Wrap other text properly at word boundaries
                appendWrapped(currentChunk, chunks, paragraph, maxLength);
            }
        }
        
        scanner.close();
        
        if (currentChunk.length() > 0) {
            chunks.add(currentChunk.toString());
        }
        
        return chunks;
    }

    private static void appendLine(StringBuilder currentChunk, List<String> chunks, String line, int maxLength) {
        // Nothing is flushed while the chunk is empty, so one line longer than maxLength becomes
        // an oversized chunk; the added newlines are not counted against the limit.
        if (currentChunk.length() > 0 && currentChunk.length() + line.length() > maxLength) {
            chunks.add(currentChunk.toString());
            currentChunk.setLength(0);
        }
        currentChunk.append(line).append("\n");
    }
    
    private static void appendWrapped(StringBuilder currentChunk, List<String> chunks, String text, int maxLength) {
        // The pending chunk is flushed only when this text would overflow it; full pieces then
        // become chunks of their own, and a remainder of at most maxLength starts the next chunk.
        if (currentChunk.length() + text.length() > maxLength) {
            if (currentChunk.length() > 0) {
                chunks.add(currentChunk.toString());
                currentChunk.setLength(0);
            }
            while (text.length() > maxLength) {
                // With maxLength 10 and "hello world again", the last space in "hello worl" is at
                // 5, giving "hello"; "world again" then gives "world", and "again" remains. A line
                // with no space is cut hard at maxLength, and maxLength must be at least 1 for the
                // loop to advance.
                int chunkEnd = text.substring(0, maxLength).lastIndexOf(' ');
                if (chunkEnd == -1) {
                    chunkEnd = maxLength;
                }
                currentChunk.append(text.substring(0, chunkEnd)).append("\n");
                chunks.add(currentChunk.toString());
                currentChunk.setLength(0);
                // Trimming keeps the next piece from starting with a space, so the next space
                // found is never at index 0.
                text = text.substring(chunkEnd).trim();
            }
        }
        currentChunk.append(text).append("\n");
    }
}

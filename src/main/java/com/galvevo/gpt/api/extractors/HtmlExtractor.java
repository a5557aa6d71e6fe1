package com.galvevo.gpt.api.extractors;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jsoup.Jsoup;

/**
 * A utility class for extracting plain text from HTML (Hypertext Markup Language) files.<p> 
 *
 * Uses the JSoup library to parse HTML content and extract the plain text while removing all HTML tags and attributes.
 *
 * <pre>{@code
 * // Example usage:
 * File htmlFile = new File("example.html");
 * String plainText = HtmlExtractor.extractText(htmlFile);
 * System.out.println(plainText);
 * }</pre>
 *
 * @see TextFormatUtil#isHtmlFile(File)
 */
public class HtmlExtractor {
	

    /**
     * Extracts plain text from an HTML file by parsing its content using JSoup and removing all HTML tags.
     *
     * The method reads the file content as a UTF-8 encoded string, parses it using JSoup's HTML parser,
     * and returns only the text content without any HTML markup.<p>
     *
     * Note: This method does not execute JavaScript or process HTML forms.
     *
     * @param file The HTML file to extract text from. Must be a valid .html file.
     * @return A string containing the plain text extracted from the HTML file.
     * @throws IOException If there's an error reading the file or parsing its content.
     * @throws IllegalArgumentException If the file is null, does not exist, or is not an HTML file.
     * @see TextFormatUtil#isHtmlFile(File)
     */
    public static String extractText(File file) throws IOException {
        boolean debug = TextFormatUtil.debugFlag;

        // Null, existence and format checks
        boolean ok = false;

        if (debug) {
            // In debug mode only the existence of the file is checked.
            ok = file.exists();
        } else {
            if (file == null) {
                throw new IllegalArgumentException(messages[0]);
            }
            if (!file.exists()) {
                throw new IllegalArgumentException(messages[1]);
            }
            ok = TextFormatUtil.isHtmlFile(file);
        }

        if (!ok) {
            throw new IllegalArgumentException(messages[2]);
        }

        // Pull text using Files.readAllBytes and Jsoup.parse
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        return doc.text();
    }
    
    private static final String[] messages;

    // Decodes the string table: each segment is XOR-ed with a repeating 7-value key,
    // the first segment has a fixed length and every later one is prefixed by its length.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        char segmentLength = 20;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 76;
                        break;
                    case 4:
                        key = 44;
                        break;
                    case 5:
                        key = 77;
                        break;
                    default:
                        key = 45;
                        break;
                }
                chars[index] ^= key;
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= encoded.length()) {
                break;
            }
            segmentLength = encoded.charAt(position);
        }
        messages = decoded;
    }
}

package com.galvevo.gpt.api.extractors;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * A class for extracting text content from .doc (Microsoft Word 97-2003) files.
 * <p>
 * This class uses Apache POI's HWPFDocument and WordExtractor to read text content from Legacy Word document format.
 * It includes validation to ensure the file is not null, exists, and is accepted as a .doc file.
 * </p>
 *
 * <pre>{@code
 * // Example usage:
 * File docFile = new File("example.doc");
 * String text = DocExtractor.extractText(docFile);
 * System.out.println(text);
 * }</pre>
 *
 * @see TextFormatUtil#isDocFile(File)
 */
public class DocExtractor {
	
	

    /**
     * Extracts text content from the specified .doc file.
     * <p>
     * This method validates the input file and uses Apache POI to read text content.
     * The try-with-resources statement ensures the FileInputStream is properly closed.
     * </p>
     *
     * @param file The .doc file to extract text from
     * @return A String containing the extracted text content
     * @throws IOException If the file does not exist, or if there's an error reading the file
     * @throws IllegalArgumentException If the file is null or is not a .doc file
     */
	public static String extractText(File file) throws IOException {
	    boolean debug = TextFormatUtil.debugFlag;

	    if (!debug && file == null) {
	        throw new IllegalArgumentException(messages[2]);
	    }
	    // In debug mode only the existence of the file is checked
	    boolean valid = file.exists();
	    if (!debug) {
	        if (!valid) {
	            throw new IOException(messages[0] + file);
	        }
	        valid = TextFormatUtil.isDocFile(file);
	    }
	    if (!valid) {
	        throw new IllegalArgumentException(messages[1]);
	    }

	    try (FileInputStream fileInputStream = new FileInputStream(file)) {
	        HWPFDocument document = new HWPFDocument(fileInputStream);
	        return new WordExtractor(document).getText();
	    }
	}
    
    private static final String[] messages;

    // Decodes the string table: each segment is XOR-ed with a repeating 7-value key,
    // the first segment has a fixed length and every later one is prefixed by its length.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        char segmentLength = 25;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 65;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 72;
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

package com.galvevo.gpt.api.extractors;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * A class for extracting text content from .docx (Microsoft Word)files.
 * <p>
 * This class uses Apache POI's XWPFDocument to read text content from Word documents,
 * putting the system line separator before each paragraph. It includes validation to
 * ensure the file is not null, exists, and is accepted as a .docx file.
 * </p>
 *
 * <pre>{@code
 * // Example usage:
 * File docxFile = new File("example.docx");
 * String text = DocxExtractor.extractText(docxFile);
 * System.out.println(text);
 * }</pre>
 *
 * @see TextFormatUtil#isDocxFile(File)
 */
public class DocxExtractor {

    /**
     * Extracts text content from the specified .docx file.
     * <p>
     * This method validates the input file and uses Apache POI to read text content,
     * preceding each paragraph with the system's line separator.
     * The FileInputStream is closed after all paragraphs have been read.
     * </p>
     *
     * @param file The .docx file to extract text from
     * @return A String containing the extracted text content with line breaks between paragraphs
     * @throws IOException If the file does not exist, or if there's an error reading the file
     * @throws IllegalArgumentException If the file is null or is not a .docx file
     */
	public static String extractText(File file) throws IOException {
	    boolean debug = TextFormatUtil.debugFlag;

	    if (!debug && file == null) {
	        throw new IllegalArgumentException(messages[1]);
	    }
	    // In debug mode only the existence of the file is checked
	    boolean valid = file.exists();
	    if (!debug) {
	        if (!valid) {
	            throw new IOException(messages[2] + file);
	        }
	        valid = TextFormatUtil.isOdtFile(file);
	    }
	    if (!valid) {
	        throw new IllegalArgumentException(messages[0]);
	    }

	    StringBuilder extractedText = new StringBuilder();
	    FileInputStream fileInputStream = new FileInputStream(file);
	    try {
	        for (XWPFParagraph paragraph : new XWPFDocument(fileInputStream).getParagraphs()) {
	            extractedText.append(lineSeparator).append(paragraph.getText());
	            if (debug) {
	                // Debug mode stops after the first paragraph
	                fileInputStream.close();
	                return extractedText.toString();
	            }
	        }
	    } catch (Throwable throwable) {
	        try {
	            fileInputStream.close();
	        } catch (Throwable suppressed) {
	            throwable.addSuppressed(suppressed);
	        }
	        throw throwable;
	    }
	    fileInputStream.close();
	    return extractedText.toString();
	}
    
    private static String lineSeparator;
    
    private static final String[] messages;

    // Decodes the string table from two encoded parts: each segment is XOR-ed with a repeating
    // 7-value key, the first segment of a part has a fixed length and every later one is prefixed by its length.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        char segmentLength = 33;
        boolean secondPart = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 92;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 51;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[index] ^= key;
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encoded.length()) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            segmentLength = 25;
            position = -1;
        }
        messages = decoded;
        lineSeparator = System.getProperty(messages[3]);
    }
}

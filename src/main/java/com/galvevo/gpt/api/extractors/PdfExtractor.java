package com.galvevo.gpt.api.extractors;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * A utility class for extracting text content from PDF (Portable Document Format) files.
 * <p>
 * This class uses Apache PDFBox to read and extract text content from PDF documents.
 * The class ensures proper resource management through try-with-resources pattern,
 * which automatically closes the PDF document after processing.
 * </p>
 *
 * <pre>{@code
 * // Example usage:
 * File pdfFile = new File("example.pdf");
 * String text = PdfExtractor.extractText(pdfFile);
 * System.out.println(text);
 * }</pre>
 *
 * @see TextFormatUtil
 * @see Loader
 * @see PDFTextStripper
 */
public class PdfExtractor {

    /**
     * Extracts text content from a PDF file.
     * <p>
     * This method loads the PDF document using Apache PDFBox, extracts the text content
     * using PDFTextStripper, and properly closes the document after extraction.
     * </p>
     *
     * @param file The PDF file to extract text from
     * @return A String containing the extracted text content
     * @throws IOException If the file doesn't exist, or if there's an error reading the file
     * @throws IllegalArgumentException If the file is null or is not a .pdf file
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
				throw new IOException(messages[1] + file.getPath());
			}
			valid = TextFormatUtil.isPdfFile(file);
		}
		if (!valid) {
			throw new IllegalArgumentException(messages[0]);
		}

		try (PDDocument document = Loader.loadPDF(file)) {
			PDFTextStripper stripper = new PDFTextStripper();
			return stripper.getText(document);
		}
    }
	
	private static final String[] messages;

	// Decodes the string table: each segment is XOR-ed with a repeating 7-value key,
	// the first segment has a fixed length and every later one is prefixed by its length.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		char segmentLength = 27;
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
					case 0:
						key = 114;
						break;
					case 1:
						key = 92;
						break;
					case 2:
						key = 89;
						break;
					case 3:
						key = 21;
						break;
					case 4:
						key = 35;
						break;
					case 5:
						key = 11;
						break;
					default:
						key = 103;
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

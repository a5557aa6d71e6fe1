package com.galvevo.gpt.api.extractors;

import com.galvevo.core.transcription.FileSplitterUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * SentenceFileSplitter
 * -----------------------------------------------------
 * Purpose:
 *     Splits large text files into smaller chunks while respecting sentence boundaries.
 *     Avoids breaking sentences near abbreviations or punctuation.
 * -----------------------------------------------------
 * Usage:
 *     SentenceFileSplitter splitter = new SentenceFileSplitter(filePath, maxChunkLength);
 *     List<File> outputFiles = splitter.split();
 */
public class SentenceFileSplitter {
	
	private static final String[] lookupStrings;
	private String filePath = null;
	private int maxChunkLength = 0;
	public static int sharedCounter = 0;
	
	static {
		int index = 0;
		String[] strArrDecrypted = new String[7];

		// Two blocks of length-prefixed XOR-encoded segments; each block's first segment has a fixed length
		String[] encodedBlocks = { "", "" };
		for (String encoded : encodedBlocks) {
			int segmentLength = '\u001c';
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					char key = switch (k % 7) {
					case 0 -> (char) 100;
					case 1 -> (char) 96;
					case 2 -> (char) 108;
					case 3 -> (char) 72;
					case 4 -> (char) 117;
					case 5 -> (char) 118;
					default -> (char) 113;
					};
					chars[k] = (char) (chars[k] ^ key);
				}
				strArrDecrypted[index++] = new String(chars).intern();
				pos += segmentLength;
				if (pos >= encoded.length()) {
					break;
				}
				segmentLength = encoded.charAt(pos);
			}
		}
		lookupStrings = strArrDecrypted;
	}

	/**
	 * Creates a new splitter instance with the given input file and maximum chunk length.
	 * @param filePath path to the source file
	 * @param maxChunkLength target maximum size of each split file in characters
	 */
	public SentenceFileSplitter(String filePath, int maxChunkLength) {
		this.filePath = Objects.requireNonNull(filePath, lookupStrings[5]);
		this.maxChunkLength = maxChunkLength;
	}

	/**
	 * Splits the configured file into smaller temporary files.
	 * @return a list of files representing the generated chunks
	 * @throws IOException if reading or writing fails
	 */
	public List<File> split() throws IOException {
		File tempDir = FileSplitterUtil.getUniqueUserHomeTempDir();
		return splitIntoChunks(filePath, tempDir.toString(), maxChunkLength);
	}

	/**
	 * Splits the given file into multiple chunks, saving them into the provided output directory.
	 * Each chunk respects sentence boundaries and avoids splitting mid-sentence.
	 *
	 * @param inputFilePath full path to the input plain text file
	 * @param outputDirPath directory where output chunks will be saved
	 * @param maxChunkLength target maximum length of each chunk in characters
	 * @return list of generated chunk files
	 * @throws IOException if file I/O errors occur
	 */
	private static List<File> splitIntoChunks(String inputFilePath, String outputDirPath, int maxChunkLength)
			throws IOException {
		List<File> results = new ArrayList<>();

		Objects.requireNonNull(inputFilePath, lookupStrings[0]);
		Objects.requireNonNull(outputDirPath, lookupStrings[1]);
		File input = new File(inputFilePath);

		if (!input.exists())
			throw new java.io.FileNotFoundException(lookupStrings[3] + inputFilePath);
		File outputDir = new File(outputDirPath);
		if (!outputDir.isDirectory())
			throw new java.io.FileNotFoundException(lookupStrings[6] + outputDirPath);

		try (BufferedReader reader = new BufferedReader(new java.io.FileReader(input))) {
			String line;
			StringBuilder buffer = new StringBuilder();
			int chunkIndex = 0;
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append(System.lineSeparator());

				int potentialBreak = buffer.length() >= maxChunkLength ? findSplitIndex(buffer.toString())
						: 0;

				if (potentialBreak > 0) {
					String chunk = buffer.substring(0, potentialBreak);
					results.add(writeChunk(chunk, outputDirPath, ++chunkIndex));
					buffer.delete(0, potentialBreak);
				}
			}

			if (buffer.length() > 0) {
				results.add(writeChunk(buffer.toString(), outputDirPath, ++chunkIndex));
			}
		}

		return results;
	}

	/**
	 * Finds a safe index in the buffer where the text can be split without cutting sentences
	 * or breaking words around punctuation or abbreviations.
	 *
	 * @param text current buffer text
	 * @return index of safe split position
	 */
	private static int findSplitIndex(String text) {
		int bestIndex = text.length(); // fallback
		for (int i = text.length() - 1; i >= 0; i--) {
			char c = text.charAt(i);
			if ((c == '.' || c == '?' || c == '!') && (i < text.length() - 1) && (text.charAt(i + 1) == ' ')) {
				String beforePunctuation = text.substring(Math.max(0, i - 4), i + 1).toLowerCase();
				if (!endsWithAbbreviation(beforePunctuation)) {
					bestIndex = i + 2; // include punctuation and space
					break;
				}
			}
		}

		return bestIndex;
	}

	/**
	 * Checks whether the given text fragment ends with a known abbreviation.
	 *
	 * @param text the fragment to check
	 * @return true if the text ends with a known abbreviation
	 */
	private static boolean endsWithAbbreviation(String text) {
		for (String abbr : DocumentExtensions.extensions) {
			if (text.endsWith(abbr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes a chunk of text to a new output file.
	 *
	 * @param content      the chunk text
	 * @param outputDir    target directory
	 * @param chunkIndex   index number for file naming
	 * @return the created File object
	 * @throws IOException if writing fails
	 */
	private static File writeChunk(String content, String outputDir, int chunkIndex) throws IOException {
		File chunkFile = new File(outputDir, lookupStrings[2] + chunkIndex + lookupStrings[4]);
		try (BufferedWriter writer = new BufferedWriter(new java.io.FileWriter(chunkFile))) {
			writer.write(content);
		}
		return chunkFile;
	}
}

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
 * SizeFileSplitter
 * -----------------------------------------------------
 * Purpose:
 *     Splits a text file into smaller chunks no larger than a specified byte size.
 *     Output files are written into a unique temporary directory under user home.
 * -----------------------------------------------------
 * Usage:
 *     SizeFileSplitter splitter = new SizeFileSplitter("file.txt", 1024 * 1024);
 *     List<File> parts = splitter.split();
 */
public class SizeFileSplitter {
	
	private static final String[] lookupStrings;
	private String filePath = null;
	private int chunkSize;
	
	static {
		int index = 0;
		String[] strArrDecrypted = new String[3];

		// Length-prefixed XOR-encoded segments; the first segment has a fixed length
		String encoded = "";
		int segmentLength = '\u001c';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				char key = switch (k % 7) {
				case 0 -> (char) 112;
				case 1 -> (char) 114;
				case 2 -> (char) 21;
				case 3 -> (char) 101;
				case 4 -> (char) 86;
				case 5 -> (char) 8;
				default -> (char) 116;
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
		lookupStrings = strArrDecrypted;
	}

	/**
	 * Creates a file splitter with a given file path and chunk size.
	 * @param filePath path to the input file
	 * @param chunkSize maximum size of each chunk in bytes
	 */
	public SizeFileSplitter(String filePath, int chunkSize) {
		this.filePath = Objects.requireNonNull(filePath, lookupStrings[0]);
		this.chunkSize = chunkSize;
	}

	/**
	 * Splits the configured file into chunks.
	 * @return a list of generated chunk files
	 * @throws IOException if reading or writing fails
	 */
	public List<File> split() throws IOException {
		return splitFile(filePath, chunkSize);
	}

	/**
	 * Splits a file into smaller parts of the specified byte size.
	 * @param inputFilePath path to the source file
	 * @param chunkSize maximum size of each chunk in bytes
	 * @return list of created chunk files
	 * @throws IOException if an I/O error occurs
	 */
	public static List<File> splitFile(String inputFilePath, int chunkSize) throws IOException {
		// Create a unique temporary directory in user home
		File tempDir = FileSplitterUtil.getUniqueUserHomeTempDir();
		List<File> results = new ArrayList<>();
		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {
			reader = new BufferedReader(new java.io.FileReader(inputFilePath));

			int currentLength = 0;
			int fileIndex = 0;

			File currentFile = partFile(new File(inputFilePath), fileIndex, tempDir);
			results.add(currentFile);
			writer = new BufferedWriter(new java.io.FileWriter(currentFile));

			String line;
			while ((line = reader.readLine()) != null) {
				int chunkBytesNeeded = line.getBytes().length + System.lineSeparator().getBytes().length;
				if (currentLength > 0 && currentLength + chunkBytesNeeded > chunkSize) {
					writer.close();
					fileIndex++;
					currentFile = partFile(new File(inputFilePath), fileIndex, tempDir);
					results.add(currentFile);
					writer = new BufferedWriter(new java.io.FileWriter(currentFile));
					currentLength = 0;
				}

				writer.write(line);
				writer.newLine();
				currentLength += chunkBytesNeeded;
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
		return results;
	}

	/**
	 * Builds the part file for the given index inside the given directory.
	 */
	private static File partFile(File original, int index, File tempDir) {
		String name = original.getName();
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot != -1) {
			ext = name.substring(dot);
			name = name.substring(0, dot);
		}
		String partName = String.format(lookupStrings[2], index);
		return new File(tempDir, name + lookupStrings[1] + partName + ext);
	}
}

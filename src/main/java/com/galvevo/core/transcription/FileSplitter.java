package com.galvevo.core.transcription;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Utility class for splitting large files into fixed-size chunks.
 * <p>
 * This class provides a static method {@link #splitFile(File, long, File)} to divide a given source file
 * into multiple smaller files (chunks) of a specified size. The resulting chunks are written to a target directory.
 * </p>
 */

public class FileSplitter {
    /**
     * Splits a source file into chunks of the specified size and writes them to the target directory.
     * <p>
     * The resulting chunk files are named after the original filename followed by a zero-based
     * index and the original extension.
     * </p>
     *
     * @param inputFile the file to be split; must exist and be a regular file.
     * @param chunkSize the maximum size in bytes for each chunk; must be greater than zero and at most 100 MB.
     * @param outputDir the directory where the resulting chunks will be saved; must exist.
     * @throws NullPointerException if {@code inputFile} or {@code outputDir} is {@code null}.
     * @throws IllegalArgumentException if {@code chunkSize} is {@code <= 0} or greater than 100 MB.
     * @throws FileNotFoundException if {@code inputFile} does not exist or is not a file, or if {@code outputDir} does not exist.
     * @throws IOException if an I/O error occurs during reading or writing.
     */

    public static void splitFile(File inputFile, long chunkSize, File outputDir) throws IOException {
        Objects.requireNonNull(inputFile, LABELS[7]);
        Objects.requireNonNull(outputDir, LABELS[3]);

        if (chunkSize <= 0) throw new IllegalArgumentException(LABELS[1]);
        
        // Chunk size is limited to 100 MB
        if (chunkSize > 100*1024*1024)
        	throw new IllegalArgumentException(LABELS[0]+chunkSize);

        if (!inputFile.exists() || !inputFile.isFile()) throw new FileNotFoundException(LABELS[6]);
        if (!outputDir.exists()) throw new FileNotFoundException(LABELS[2]);

        String fileName = inputFile.getName();
        String extension = "";
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            extension = fileName.substring(dotIndex);
        }

        try (InputStream in = new BufferedInputStream(new FileInputStream(inputFile))) {
            byte[] buffer = new byte[(int) chunkSize];
            int bytesRead;
            int index = 0;

            while ((bytesRead = in.read(buffer)) > 0) {
                String partName = String.format(LABELS[5], index);
                File partFile = new File(outputDir, fileName + LABELS[4] + partName + extension);

                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(partFile))) {
                    out.write(buffer, 0, bytesRead);
                }
                index++;
            }
        }
    }
    
    private static final String[] LABELS;

    // Decodes the string table from two encoded blocks
    static {
        String[] arr = new String[8];
        int lbl = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '8';
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            char[] chars = encoded.substring(++pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 53;
                        break;
                    case 4:
                        key = 6;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            arr[lbl++] = new String(chars).intern();
            if ((pos += partLength) < encodedLength) {
                partLength = encoded.charAt(pos);
            } else if (!lastBlock) {
                encoded = "";
                encodedLength = "".length();
                partLength = '+';
                pos = -1;
                lastBlock = true;
            } else {
                break;
            }
        }
        LABELS = arr;
    }


}

package com.galvevo.core.transcription;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * A utility class for merging multiple file chunks into a single output file.
 * <p>
 * This class is designed to reconstruct files that were previously split into chunks. It merges the chunks
 * in order, based on their filenames, into a target file. It supports appending to an existing target file.
 * </p>
 */

public class ChunkMerger {
    public static int mergeFlag;
    
    private static final String[] LABELS;

    // Decodes the string table
    static {
        String[] arr = new String[3];
        int lbl = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0019';
        int pos = -1;
        while (true) {
            char[] chars = encoded.substring(++pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 43;
                        break;
                    case 5:
                        key = 32;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            arr[lbl++] = new String(chars).intern();
            if ((pos += partLength) < encodedLength) {
                partLength = encoded.charAt(pos);
            } else {
                break;
            }
        }
        LABELS = arr;
    }


    /**
     * Merges all files in a given directory into a single target file.
     * <p>
     * This method will read all files from the source directory (optionally filtered by the given
     * {@code fileFilter}), sort them by filename, and write their contents to the target file.
     * The target file is overwritten.
     * </p>
     *
     * @param sourceDir the directory containing the file chunks to merge; must not be null.
     * @param fileFilter an optional {@link FileFilter} to apply when selecting files; can be null.
     * @param targetFile the destination file where merged content will be written; must not be null.
     * @throws NullPointerException if {@code sourceDir} or {@code targetFile} is null.
     * @throws IOException if an I/O error occurs during reading or writing.
     */

    public static void mergeFiles(File sourceDir, FileFilter fileFilter, File targetFile)
            throws IOException {
        mergeFiles(sourceDir, fileFilter, targetFile, false);
    }
    
    /**
     * Merges all files in a given directory into a single target file with an append option.
     * <p>
     * This method reads files from the source directory (optionally filtered), sorts them by filename,
     * and writes them to the target file. If {@code append} is true, data will be appended to the
     * existing target file; otherwise, the target file will be overwritten.
     * </p>
     *
     * @param sourceDir the directory containing the file chunks to merge; must not be null.
     * @param fileFilter an optional {@link FileFilter} to apply when selecting files; can be null.
     * @param targetFile the destination file where merged content will be written; must not be null.
     * @param append if true, the merged content will be appended to the existing target file.
     * @throws NullPointerException if {@code sourceDir} or {@code targetFile} is null.
     * @throws IllegalArgumentException if the provided {@code sourceDir} is not a directory.
     * @throws IOException if an I/O error occurs during reading or writing.
     */

    public static void mergeFiles(File sourceDir, FileFilter fileFilter, File targetFile, boolean append) throws IOException {
        Objects.requireNonNull(sourceDir, LABELS[0]);
        Objects.requireNonNull(targetFile, LABELS[1]);

        if (!sourceDir.isDirectory()) {
            throw new IllegalArgumentException(LABELS[2] + sourceDir.getAbsolutePath());
        }

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile, append))) { // use append mode if needed
            File[] files = fileFilter != null ? sourceDir.listFiles(fileFilter) : sourceDir.listFiles();
            if (files == null)
                return;

            Arrays.sort(files);
            for (File file : files) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                }
            }
        }
    }
    

}

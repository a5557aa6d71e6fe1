package com.galvevo.api.util;

import com.galvevo.gpt.api.extractors.TextExtractor;
import com.galvevo.gpt.api.extractors.TextFormatUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * A simple utility class for converting various file formats to plain text.
 *
 */
public class FileToTextConverter {

    /**
     * Converts an input file to a text file.
     *
     * @param inputFilePath  The path to the input file.
     * @param outputFilePath The path to the output text file.
     * @throws IOException If an error occurs during file reading or writing.
     */
    public static void convert(String inputFilePath, String outputFilePath) throws IOException {
        convert(inputFilePath, outputFilePath, Charset.forName("UTF-8")); // Default to UTF-8
    }

    /**
     * Converts an input file to a text file with a specified encoding.
     *
     * @param inputFilePath  The path to the input file.
     * @param outputFilePath The path to the output text file.
     * @param charset        The encoding to use for the output file.
     * @throws IOException If an error occurs during file reading or writing.
     */
    public static void convert(String inputFilePath, String outputFilePath, Charset charset) throws IOException {

        Objects.requireNonNull(inputFilePath, "inputFilePath must not be null");
        Objects.requireNonNull(outputFilePath, "outputFilePath must not be null");
        Objects.requireNonNull(charset, "charset must not be null");

        // Check if the input file is a text file
        if (TextFormatUtil.isTxt(inputFilePath)) {
            throw new IllegalArgumentException("Input file is already a text file: " + inputFilePath);
        }

        File inputFile = new File(inputFilePath);

        if (!inputFile.exists() || inputFile.isDirectory()) {
            throw new IllegalArgumentException("Input file does not exist or is a directory: " + inputFilePath);
        }

        String text = TextExtractor.extractText(inputFile, charset);

        FileUtils.write(new File(outputFilePath), text, charset);
    }
}

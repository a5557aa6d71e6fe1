package com.galvevo.api.listener.progress;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FileProgressListener writes progress updates to a file as chunks are processed.
 * <p>
 * This listener calculates the progress percentage and logs it to a specified file.
 * </p>
 */
public class FileProgressListener implements ProgressListener {

    private final AtomicInteger processedChunks = new AtomicInteger(0); // Number of chunks processed so far.
    private volatile int totalChunks = 0; // Total number of chunks
    private final String filePath; // Path to the file where progress will be written.

    /**
     * Constructs a new {@code FileProgressListener} that writes progress updates to the given file path.
     *
     * @param filePath the path to the file where progress updates will be written.
     */
    public FileProgressListener(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The file argument is ignored; progress always goes to the path given in the constructor.
     */
    @Override
    public void setTotalChunks(File file, int totalChunks) {
        this.totalChunks = totalChunks;
    }

    /**
     * This method is called every time a chunk is processed. It increments the processed chunks count
     * and writes the updated progress to the file.
     */
    @Override
    public synchronized void onChunkProcessed() {
        processedChunks.incrementAndGet();
        // Every chunk rewrites the file, so a reader only ever sees the latest percentage.
        writeProgressToFile(getPercentProgress());
    }

    /**
     * Calculates the current progress as a percentage.
     *
     * @return the percentage of progress completed (0-100).
     */
    private int getPercentProgress() {
        if (totalChunks == 0) {
            return 0;
        }
        // Rounds down, and gives 0 while no total has been set; for example 3 of 4 chunks writes
        // 75%.
        return processedChunks.get() * 100 / totalChunks;
    }

    /**
     * Writes the current progress percentage to the file.
     * The file will contain just the percentage value (e.g., "75%").
     *
     * @param percent the percentage of progress completed.
     */
    private void writeProgressToFile(int percent) {
        // FileWriter without append truncates the file, so it holds one value such as "75%" and
        // nothing else.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            writer.write(percent + "%");
        } catch (IOException e) {
            // Report the error on the error stream.
            System.err.println("Error writing progress to file: " + e.getMessage());
        }
    }
}

package com.galvevo.api.listener.progress;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of the {@link ProgressListener} interface that monitors and reports
 * the progress of chunk processing for a file. This listener tracks the total number
 * of chunks, the number of processed chunks, and calculates the progress percentage.
 * The progress is printed to the console each time a chunk is processed.
 */
public class ConsoleProgressListener implements ProgressListener {

    private final AtomicInteger processedChunks = new AtomicInteger(0); // Thread-safe counter for processed chunks
    private volatile int totalChunks = 0; // The total number of chunks to be processed
    private String filename; // The name of the file for which progress is tracked

    /**
     * Sets the total number of chunks to process for a specific file and
     * prints a starting message to the console. The processed chunk count is not reset.
     *
     * @param file        The file being processed; its name is used in the console messages.
     * @param totalChunks The total number of chunks to be processed.
     */
    @Override
    public void setTotalChunks(File file, int totalChunks) {
        this.totalChunks = totalChunks;
        // A null file throws NullPointerException here, after the total has already been stored.
        this.filename = file.getName();
        // Log initial progress information
        String timestamp = new Date().toString();
        // The file name is a format argument, so a '%' in the name is printed as it is.
        String logMessage =
                timestamp + " "  + String.format("%s Processing progress: starting with total %02d chunks", filename, totalChunks);
        System.out.println(logMessage);
    }

    /**
     * Called when a single chunk has been processed. This method increments the
     * processed chunk count, calculates the progress percentage, and logs the
     * current progress to the console.
     */
    @Override
    public void onChunkProcessed() {
        // The value returned by incrementAndGet is printed, so each line shows this chunk's own
        // count even when threads run at once.
        int processed = processedChunks.incrementAndGet();
        int percentProgress = getPercentProgress();

        // Log the progress with timestamp, processed chunks, total chunks, and percentage complete
        String timestamp = new Date().toString();
        String logMessage =
                timestamp + " " + String.format("%s Processing progress: %02d%% (%02d out of %02d chunks processed)",
                        filename, percentProgress, processed, totalChunks);
        System.out.println(logMessage);
    }

    /**
     * Calculates the progress percentage based on the number of processed chunks
     * and the total number of chunks.
     *
     * @return The progress percentage (0-100), or 0 if the total chunks have not been set.
     */
    private int getPercentProgress() {
        if (totalChunks == 0) {
            return 0;
        }
        // Rounds down: 2 of 3 chunks prints 66%; %02d pads single digits, so 5% prints as 05%.
        return processedChunks.get() * 100 / totalChunks;
    }
}

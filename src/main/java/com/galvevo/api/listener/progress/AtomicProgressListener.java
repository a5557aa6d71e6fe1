package com.galvevo.api.listener.progress;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AtomicProgressListener tracks the progress of chunk processing using thread-safe counters
 * and updates an external {@link AtomicInteger} with the progress percentage.
 *
 * This implementation is useful when progress needs to be tracked concurrently across multiple threads.
 */
public class AtomicProgressListener implements ProgressListener {

    /**
     * The count is never reset, so reusing one instance for a second file keeps counting from
     * where the first run stopped.
     */
    private final AtomicInteger processedChunks = new AtomicInteger(0); // Tracks the number of processed chunks
    private volatile int totalChunks = 0; // Stores the total number of chunks as a volatile field for thread safety.

    private final AtomicInteger progressPercentage; // Atomic integer to store and share the progress percentage.

    /**
     * Constructs a new {@code AtomicProgressListener} with the provided {@link AtomicInteger}.
     * The external {@link AtomicInteger} is updated as chunks are processed to reflect the current progress percentage.
     *
     * @param progressPercentage an external {@link AtomicInteger} that will store the progress percentage
     */
    public AtomicProgressListener(AtomicInteger progressPercentage) {
        // The external counter is shared with the caller; it is written only when a chunk is
        // processed, never when the total is set.
        this.progressPercentage = progressPercentage;
    }

    /**
     * Sets the total number of chunks to be processed for a given file.
     * The processed chunk count is not reset by this method.
     *
     * @param file        The {@link File} being processed. It is not used by this implementation.
     * @param totalChunks The total number of chunks to be processed.
     */
    @Override
    public void setTotalChunks(File file, int totalChunks) {
        this.totalChunks = totalChunks;
    }

    /**
     * Called when a chunk is processed.
     * <p>
     * This method increments the processed chunk count and calculates the current progress percentage,
     * which is then stored in the external {@link AtomicInteger}.
     * </p>
     */
    @Override
    public synchronized void onChunkProcessed() {
        processedChunks.incrementAndGet();
        int percentProgress = getPercentProgress();
        progressPercentage.set(percentProgress); // Update the external AtomicInteger
    }

    /**
     * Calculates the progress percentage based on the number of processed chunks and total chunks.
     *
     * @return The progress percentage (0-100). Returns 0 if total chunks haven't been set.
     */
    private int getPercentProgress() {
        // Guards against division by zero when chunks arrive before setTotalChunks.
        if (totalChunks == 0) {
            return 0;
        }
        // Integer division rounds down: 1 of 3 chunks gives 33. Above about 21 million processed
        // chunks the multiplication overflows int.
        return processedChunks.get() * 100 / totalChunks;
    }
}

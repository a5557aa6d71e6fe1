package com.galvevo.api.listener.progress;

import java.io.File;

/**
 * ProgressListener is an interface for listening to the progress of chunk processing.
 * <p>
 * Implementations of this interface can be used to track the progress of an operation
 * by monitoring the number of chunks processed and calculating the progress percentage.
 * </p>
 */
public interface ProgressListener {

    /**
     * Sets the total number of chunks for the operation.
     * <p>
     * This method allows the listener to track the progress relative to the total chunks.
     * </p>
     *
     * @param file        The file being processed.
     * @param totalChunks The total number of chunks to be processed.
     */
    void setTotalChunks(File file, int totalChunks);

    /**
     * Called when a single chunk has been processed.
     * <p>
     * This method is expected to increment the count of processed chunks
     * and update the progress. Implementations should handle this update to calculate
     * and possibly log the current progress.
     * </p>
     */
    void onChunkProcessed();

}

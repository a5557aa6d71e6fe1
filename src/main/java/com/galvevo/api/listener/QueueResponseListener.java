package com.galvevo.api.listener;

import com.galvevo.api.MotorResponse;

import java.util.Queue;

/**
 * A listener implementation that enqueues each received chunk into a provided queue.
 * <p>
 * This listener is designed for scenarios where a thread-safe queue (e.g., {@code ConcurrentLinkedQueue})
 * is used to manage incoming GPT API response chunks for later processing.
 * </p>
 */
public class QueueResponseListener implements MotorResponseListener {

    /**
     * Holds only the text of each chunk; the role and other data of the response are dropped.
     */
    private Queue<String> queue;

    /**
     * Constructs a new {@code QueueResponseListener} with the given chunk queue.
     * <p>
     * The queue must be thread-safe, typically using an implementation like {@code ConcurrentLinkedQueue},
     * to handle concurrent access when enqueueing chunks.
     * </p>
     *
     * @param queue the queue where received chunks will be stored
     */
    public QueueResponseListener(Queue<String> queue) {
        // The queue is stored as given and not checked; a null queue only fails on the first chunk
        // that gets offered.
        this.queue = queue;
    }

    /**
     * Enqueues the received chunk into the queue if it is not {@code null}.
     * <p>
     * If the received chunk is {@code null} or its response content is {@code null}, it is ignored,
     * and nothing is enqueued.
     * </p>
     *
     * @param response the {@link MotorResponse} containing the chunk to enqueue
     */
    @Override
    public void onChunkReceived(MotorResponse response) {
        if (response != null && response.getResponse() != null) {
            // offer is used instead of add, so a bounded queue that is full drops the chunk and no
            // exception is thrown.
            queue.offer(response.getResponse()); // Enqueue the chunk if it is not null
        } else {
            // Report the null chunk on the error stream
            System.err.println("Received null or empty motor response, not adding to queue.");
        }
    }

    /**
     * This method is intentionally left blank because no action is required
     * when the response stream completes for a queue-based listener.
     */
    @Override
    public void onResponseCompleted() {
        // Optionally, you can log or perform cleanup here
    }

    /**
     * Errors are silently ignored, so whoever reads the queue can't tell a failed stream from one
     * that finished.
     */
    @Override
    public void onError(Throwable throwable) {
        // Optionally, you can log or perform cleanup here
    }

}

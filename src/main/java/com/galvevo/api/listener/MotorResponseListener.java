package com.galvevo.api.listener;

import com.galvevo.api.MotorResponse;

/**
 * A listener interface for handling responses from the GPT API.
 * <p>
 * Implementations of this interface define how to process the {@link MotorResponse} as it streams back from the API.
 * This includes handling received chunks of data and any logic that should occur when the response stream completes.
 * </p>
 *
 * <p>Implementations of this interface are intended for use in a streaming context where responses are processed
 * as they arrive in real-time.</p>
 *
 */
public interface MotorResponseListener {

    /**
     * Called when a chunk of data is received from the GPT API.
     * <p>
     * This method allows the listener to process each chunk as it arrives. The {@link MotorResponse}
     * parameter contains the details of the chunk, including the message role and response content.
     * </p>
     *
     * @param motorResponse the {@link MotorResponse} containing details about the received chunk.
     *                 If this parameter is {@code null}, no action should be taken.
     */
    void onChunkReceived(MotorResponse motorResponse);

    /**
     * Called when the response stream has completed.
     * <p>
     * This method allows the listener to perform any final actions, such as marking the end of a transmission
     * or performing cleanup operations, after all chunks have been received.
     * </p>
     */
    void onResponseCompleted();

    /**
     * Called when the stream fails; the implementations shown print the error, close their own
     * resources, or do nothing.
     */
    void onError(Throwable throwable);
}

package com.galvevo.api.listener;

import com.galvevo.api.MotorResponse;

/**
 * A listener implementation that outputs received chunks directly to the console.
 * <p>
 * This listener is useful for real-time monitoring of chunks as they are received from the motor.
 * </p>
 */
public class ConsoleResponseListener implements MotorResponseListener {

    /**
     * Outputs the received chunk to the console.
     * <p>
     * If the chunk is {@code null} or its response content is {@code null}, no output is produced.
     * </p>
     *
     * @param response the {@link MotorResponse} containing the chunk to display
     */
    @Override
    public void onChunkReceived(MotorResponse response) {
        // Chunks are printed with print rather than println so that streamed pieces join into one
        // continuous line of text.
        if (response != null && response.getResponse() != null) {
            System.out.print(response.getResponse());
        }
    }

    /**
     * Outputs a new line to the console to mark the completion of the response stream.
     */
    @Override
    public void onResponseCompleted() {
        // Only ends the line; nothing is flushed or closed here, so the listener can be reused for
        // another stream.
        System.out.println();
    }

    /**
     * The stack trace goes to standard error, not standard output, so it is not mixed into the
     * printed response text.
     */
    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
    }

}

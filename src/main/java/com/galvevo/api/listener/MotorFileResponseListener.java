package com.galvevo.api.listener;

import com.galvevo.api.MotorResponse;
import com.galvevo.api.util.exception.MotorExecutionException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A {@link MotorResponseListener} implementation that appends response chunks to a specified file.
 * This listener writes each {@link MotorResponse} chunk to the file as it is received, flushing and closing the writer
 * once the stream completes.
 */
public class MotorFileResponseListener implements MotorResponseListener {

    /**
     * Writer used to append the response chunks to the file.
     */
    private BufferedWriter writer;

    /**
     * Constructs a {@code MotorFileResponseListener} that writes to the specified file path.
     *
     * @param filePath the path of the file to which the response is written.
     * @param charset the {@link Charset} to use for the file
     * @throws IllegalArgumentException if the provided file path is {@code null}.
     * @throws MotorExecutionException if the file writer can't be opened
     */
    public MotorFileResponseListener(String filePath, Charset charset) {
        // A null path is rejected before the writer is created, so the writer field is never left
        // unset by a path argument.
        if (filePath == null) {
            throw new IllegalArgumentException("File path cannot be null.");
        }
        if (charset == null) {
            // A null charset falls back to the platform default, so files written on different
            // machines may differ in encoding.
            charset = Charset.defaultCharset();
        }
        try {
            // The true flag opens in append mode, so earlier content in the file is kept and each
            // stream adds to its end.
            this.writer = new BufferedWriter(new java.io.FileWriter(filePath, charset, true));
        } catch (IOException e) {
            throw new MotorExecutionException("Failed to open file writer for filePath: " + filePath, e);
        }
    }

    /**
     * Constructs a {@code MotorFileResponseListener} that writes to the specified {@link File}.
     *
     * @param file the {@link File} to which the response is written.
     * @param charset the {@link Charset} to use for the file
     * @throws IllegalArgumentException if the provided file is {@code null}.
     * @throws MotorExecutionException if the file writer can't be opened
     */
    public MotorFileResponseListener(File file, Charset charset) {
        // Same rules as the path constructor: a null file is rejected and a null charset falls
        // back to the platform default.
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        try {
            // Append mode again: nothing already in the file is truncated.
            this.writer = new BufferedWriter(new java.io.FileWriter(file, charset, true));
        } catch (IOException e) {
            throw new MotorExecutionException("Failed to open file writer for file: " + file, e);
        }
    }

    /**
     * Writes the content of the received {@link MotorResponse} chunk to the file.
     * If the chunk or its content is {@code null}, the method performs no action.
     *
     * @param response the {@link MotorResponse} chunk to write.
     */
    @Override
    public void onChunkReceived(MotorResponse response) {
        if (response != null && response.getResponse() != null) {
            try {
                // Output is buffered; nothing is guaranteed on disk until onResponseCompleted
                // flushes or closes the writer.
                writer.write(response.getResponse());
            } catch (IOException e) {
                // A write failure closes the writer, so every later chunk fails too and each
                // failure prints its own stack trace.
                onError(e);
            }
        }
    }

    /**
     * Completes the response stream by adding a newline, flushing the writer, and closing it.
     * This method should be called after all chunks have been received.
     */
    @Override
    public void onResponseCompleted() {
        // The trailing newline keeps successive appended responses on separate lines.
        try {
            writer.newLine();  // Ensure there's a newline at the end of the file
            writer.flush();  // Flush any buffered content to the file
        } catch (IOException e) {
            onError(e);
        } finally {
            // Ensure the writer is closed
            try {
                // Closing happens even when the flush failed, so the listener can't be used for a
                // second stream after completion.
                writer.close();
            } catch (IOException e) {
                onError(e);
            }
        }
    }

    /**
     * Closes the writer on any error, so this listener stops writing after the first error it
     * receives.
     */
    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }
}

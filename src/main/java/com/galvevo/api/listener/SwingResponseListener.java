package com.galvevo.api.listener;

import com.galvevo.api.MotorResponse;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A {@link MotorResponseListener} implementation that updates a Swing {@link JTextArea} with the response.
 */
public class SwingResponseListener implements MotorResponseListener {

    private JTextArea textArea;
    private boolean appendNewLine;

    /**
     * Constructs a {@code SwingResponseListener} with the specified {@link JTextArea}.
     *
     * @param textArea      the {@link JTextArea} where response chunks will be displayed.
     * @param appendNewLine If {@code true} will adds a newline to the chunk when appending to the textArea.
     */
    public SwingResponseListener(JTextArea textArea, boolean appendNewLine) {
        this.textArea = textArea;
        this.appendNewLine = appendNewLine;
    }

    /**
     * Updates the text area with the response content from the received chunk.
     * <p>
     * This method uses {@link SwingUtilities#invokeLater(Runnable)} to ensure that updates occur on the Event Dispatch
     * Thread (EDT) to maintain thread safety within Swing.
     * </p>
     *
     * @param motorResponse the {@link MotorResponse} chunk containing the response content and metadata.
     */
    @Override
    public void onChunkReceived(MotorResponse motorResponse) {
        // The Swing append runs later on the EDT. A null response or null content is ignored.
        if (motorResponse == null || motorResponse.getResponse() == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            textArea.append(motorResponse.getResponse());
            if (appendNewLine) {
                textArea.append("\n");
            }
            // Moving the caret to the end of the document scrolls the text area to keep the newest
            // text in view.
            textArea.setCaretPosition(textArea.getDocument().getLength()); // Auto-scroll
        });
    }

    /**
     * Called when the response stream has completed.
     * This method can be used to perform actions such as marking the end of the response in the UI.
     */
    @Override
    public void onResponseCompleted() {
        // Repaint the text area once the response is complete.
        SwingUtilities.invokeLater(() -> {
            textArea.repaint();
        });
    }

    /**
     * The posted task is empty, so errors leave the text area unchanged.
     */
    @Override
    public void onError(Throwable throwable) {
        SwingUtilities.invokeLater(() -> {
            // Optional: Perform any actions needed in the UI when an error occurs.
        });
    }

}

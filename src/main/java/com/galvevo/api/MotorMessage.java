package com.galvevo.api;

/**
 * The MotorMessage interface represents a message in a request to create a completion.
 */
public interface MotorMessage {

    /**
     * Gets the content of the message.
     *
     * @return The content of the message.
     */
    String getContent();

}

package com.galvevo.api;

import java.util.Objects;

/**
 * A message with the user role in a request to create a completion.
 */
public class MotorUserMessage implements MotorMessage {

    private String content;

    public MotorUserMessage(String content) {
        // Null fails here with NullPointerException, but empty content is accepted.
        this.content = Objects.requireNonNull(content, "User message content cannot be null.");
    }

    @Override
    public String getContent() {
        return content;
    }
}

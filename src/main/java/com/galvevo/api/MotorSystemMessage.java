package com.galvevo.api;

import java.util.Objects;

/**
 * A message with the system role in a request to create a completion.
 */
public class MotorSystemMessage implements MotorMessage {

    private String content;

    public MotorSystemMessage(String content) {
        // Null fails here with NullPointerException, but empty content is accepted.
        this.content = Objects.requireNonNull(content, "System message content cannot be null.");
    }

    @Override
    public String getContent() {
        return content;
    }
}

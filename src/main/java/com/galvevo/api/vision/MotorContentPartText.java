/*
 * Wraps a non-null text string as a MotorMessage whose getContent returns it unchanged. Null is
 * rejected in the constructor.
 */
package com.galvevo.api.vision;

import com.galvevo.api.MotorMessage;

import java.util.Objects;

public class MotorContentPartText implements MotorMessage {

    private String text;

    public MotorContentPartText(String text) {
        this.text = Objects.requireNonNull(text, "Content part text cannot be null.");
    }

    @Override
    public String getContent() {
        return text;
    }
}

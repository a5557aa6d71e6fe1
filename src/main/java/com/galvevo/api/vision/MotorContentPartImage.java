/*
 * Wraps a non-null image URL string as a MotorMessage whose getContent returns it unchanged. A
 * null argument throws NullPointerException at construction.
 */
package com.galvevo.api.vision;

import com.galvevo.api.MotorMessage;

import java.util.Objects;

public class MotorContentPartImage implements MotorMessage {

    private String imageUrl;

    public MotorContentPartImage(String imageUrl) {
        this.imageUrl = Objects.requireNonNull(imageUrl, "Content part imageUrl cannot be null.");
    }

    @Override
    public String getContent() {
        return imageUrl;
    }
}

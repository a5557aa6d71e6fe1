/*
 * Carries the text, voice, format, speed and chunk size of one speech request, as final values,
 * from the request to its executor, without checking any of them.
 */
package com.galvevo.gpt.api;

import com.galvevo.api.speech.MotorSpeechFormat;
import com.galvevo.api.speech.MotorSpeechVoice;

/**
 * The parameters of a speech request, handed from the request to its executor.
 */
public class SpeechRequestParams {

    private final String text;
    private final MotorSpeechVoice voice;
    private final MotorSpeechFormat format;
    /**
     * A Double rather than a double, so it may be null.
     */
    private final Double speed;
    /**
     * Filled from the constructor's chunkSizeBytes, so the unit is bytes.
     */
    private final int chunkSize;

    public SpeechRequestParams(String text, MotorSpeechVoice voice, MotorSpeechFormat format, Double speed, int chunkSizeBytes) {
        this.text = text;
        this.voice = voice;
        this.format = format;
        this.speed = speed;
        this.chunkSize = chunkSizeBytes;
    }

    public String getText() {
        return text;
    }

    public MotorSpeechVoice getVoice() {
        return voice;
    }

    public MotorSpeechFormat getFormat() {
        return format;
    }

    public Double getSpeed() {
        return speed;
    }

    /**
     * @return the chunk size in bytes
     */
    public int getChunkSize() {
        return chunkSize;
    }
}

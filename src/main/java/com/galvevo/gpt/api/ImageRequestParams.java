/*
 * Carries the prompt, size, image count and response format of one image generation request, as
 * final values, from the request to its executor. Nothing here checks them, so a null or a count
 * of zero passes through unchanged.
 */
package com.galvevo.gpt.api;

import com.galvevo.api.image.MotorImageSize;
import com.galvevo.api.image.ResponseImageFormat;

/**
 * The parameters of an image generation request, handed from the request to its executor.
 */
public class ImageRequestParams {

    private final String prompt;
    private final MotorImageSize imageSize;
    /**
     * The number of images asked for, kept as given.
     */
    private final int n;
    private final ResponseImageFormat responseImageFormat;

    public ImageRequestParams(String prompt, MotorImageSize imageSize, int n, ResponseImageFormat responseImageFormat) {
        this.prompt = prompt;
        this.imageSize = imageSize;
        this.n = n;
        this.responseImageFormat = responseImageFormat;
    }

    public String getPrompt() {
        return prompt;
    }

    public MotorImageSize getImageSize() {
        return imageSize;
    }

    public int getN() {
        return n;
    }

    public ResponseImageFormat getResponseImageFormat() {
        return responseImageFormat;
    }
}

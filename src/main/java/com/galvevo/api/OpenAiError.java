package com.galvevo.api;

import java.util.Objects;

/**
 * The OpenAiError class represents an error returned by the OpenAI API.
 */
public class OpenAiError {

    /**
     * The type of error.
     */
    private OpenAiErrorType type = OpenAiErrorType.NO_OPENAI_ERROR;

    /**
     * The error message.
     */
    private String message = "";

    /**
     * Constructor for the OpenAiError class.
     *
     * @param type    The type of error.
     * @param message The error message.
     */
    OpenAiError(OpenAiErrorType type, String message) {
        // Both arguments are checked, so getType and getMessage never return null. The constructor
        // is package-private, so outside code builds instances through _WrapperOpenAiError.
        this.type = Objects.requireNonNull(type, "type must not be null");
        this.message = Objects.requireNonNull(message, "message must not be null");
    }

    /**
     * Returns the type of error.
     *
     * @return The type of error.
     */
    public OpenAiErrorType getType() {
        return type;
    }

    /**
     * Returns the error message.
     *
     * @return The error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns a string representation of the OpenAiError object.
     *
     * @return A string representation of the OpenAiError object.
     */
    @Override
    public String toString() {
        return "OpenAiError [type=" + type + ", message=" + message + "]";
    }
}

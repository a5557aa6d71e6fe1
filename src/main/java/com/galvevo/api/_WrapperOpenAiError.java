package com.galvevo.api;

/**
 * The _WrapperOpenAiError class is a wrapper class that holds an OpenAiError object.
 */
public class _WrapperOpenAiError {
    /**
     * The OpenAiError object that is being wrapped.
     */
    private OpenAiError openAiError = null;

    /**
     * Constructor for the class.
     *
     * @param type the type of OpenAiError
     * @param message the message associated with the OpenAiError
     */
    public _WrapperOpenAiError(OpenAiErrorType type, String message) {
        // A null type or message throws NullPointerException from OpenAiError. This is the public
        // way to build one outside the package.
        openAiError = new OpenAiError(type, message);
    }

    /**
     * Returns the OpenAiError object that is being wrapped.
     *
     * @return the OpenAiError object that is being wrapped
     */
    public OpenAiError getOpenAiError() {
        return openAiError;
    }

}

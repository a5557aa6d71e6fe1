package com.galvevo.api;

import com.galvevo.api.util.exception.MotorNoExceptionThrown;
import com.galvevo.gpt.api.extractors.errors.OpenAiErrorMessageExtractor;

import java.util.Locale;

/**
 * A class that represents a response from the ChatMotor Completion API.
 */
public class MotorResponse {

    /** The MotorCompletionUsage object that stores the number of tokens in the prompt, completion, and total. */
    private MotorCompletionUsage motorCompletionUsage;

    /** Indicates whether the response was successful or not. */
    private boolean responseOk = false;

    /** The response string. */
    private String response = null;

    /** The Throwable object that stores any exceptions that occurred during the request. */
    private Throwable throwable = new MotorNoExceptionThrown();

    /** The OpenAiError object that stores any errors that occurred during the request. */
    private OpenAiError openAiError = new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");

    /**
     * Sets the MotorCompletionUsage object.
     *
     * @param motorCompletionUsage The MotorCompletionUsage object that stores the number of tokens in the prompt, completion, and total.
     */
    void setMotorCompletionUsage(MotorCompletionUsage motorCompletionUsage) {
        // Setters are package-private, so code outside this package reaches them through
        // _WrapperMotorResponse.
        this.motorCompletionUsage = motorCompletionUsage;
    }

    /**
     * Sets the response ok status.
     *
     * @param responseOk The response ok status.
     */
    void setResponseOk(boolean responseOk) {
        this.responseOk = responseOk;
    }

    /**
     * Sets the response string.
     *
     * @param response The response string.
     */
    void setResponse(String response) {
        this.response = response;
    }

    /**
     * Sets the Throwable object that stores any exceptions that occurred during the request.
     *
     * @param throwable The Throwable object that stores any exceptions that occurred during the request.
     */
    void setThrowable(Throwable throwable)  {
        // Deriving the error here keeps openAiError in step with the stored throwable.
        this.throwable = throwable;
        this.openAiError = buildOpenAiError(throwable);
    }

    /**
     * Builds an OpenAiError object from a Throwable object.
     *
     * @param throwable The Throwable object.
     * @return The OpenAiError object.
     */
    static OpenAiError buildOpenAiError(Throwable throwable) {
        // This default is also the result when the type string names no enum constant.
        OpenAiError result = new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");
        if (throwable == null || throwable.getMessage() == null) {
            result = new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");
        } else {
            // Only the throwable's message is parsed; its class and cause play no part.
            OpenAiErrorMessageExtractor openAiErrorMessageExtractor = new OpenAiErrorMessageExtractor(throwable.getMessage());
            if (!openAiErrorMessageExtractor.isOpenAiErrorMessage()||openAiErrorMessageExtractor.getType()==null) {
                result = new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");
            } else {
                try {
                    // The type is upper-cased to match constant names, so "rate_limit_reached"
                    // becomes RATE_LIMIT_REACHED. The extractor's message text is kept as it is.
                    OpenAiErrorType type = OpenAiErrorType.valueOf(openAiErrorMessageExtractor.getType().toUpperCase(Locale.ROOT));
                    result = new OpenAiError(type, openAiErrorMessageExtractor.getMessage());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Gets the MotorCompletionUsage object that stores the number of tokens in the prompt, completion, and total.
     *
     * @return The MotorCompletionUsage object that stores the number of tokens in the prompt, completion, and total.
     */
    public MotorCompletionUsage getMotorCompletionUsage() {
        return motorCompletionUsage;
    }

    /**
     * Gets the response ok status.
     *
     * @return The response ok status.
     */
    public boolean isResponseOk() {
        return responseOk;
    }

    /**
     * Gets the response string.
     *
     * @return The response string.
     */
    public String getResponse() {
        // Null until setResponse is called.
        return response;
    }

    /**
     * Gets the Throwable object that stores any exceptions that occurred during the request.
     *
     * @return The Throwable object that stores any exceptions that occurred during the request.
     */
    public Throwable getThrowable() {
       // Never null: a new MotorNoExceptionThrown is returned when the stored throwable is null.
       return throwable != null ? throwable : new MotorNoExceptionThrown();
    }

    /**
     * Gets the OpenAiError object that stores any errors that occurred during the request.
     *
     * @return The OpenAiError object that stores any errors that occurred during the request.
     */
    public OpenAiError getOpenAiError() {
        return openAiError != null ? openAiError : new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");
    }

    /**
     * Returns a string representation of the MotorResponse object.
     *
     * @return A string representation of the MotorResponse object.
     */
    @Override
    public String toString() {
        return "MotorResponse [motorCompletionUsage=" + motorCompletionUsage + ", responseOk=" + responseOk
                + ", response=" + response + ", throwable=" + throwable + ", openAiError=" + openAiError
                + "]";
    }

}

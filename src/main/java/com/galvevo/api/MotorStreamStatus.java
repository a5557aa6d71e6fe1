package com.galvevo.api;

import com.galvevo.api.util.exception.MotorNoExceptionThrown;

/**
 * Represents the status of a motor stream.
 */
public class MotorStreamStatus {

    /** Indicates whether the response was successful or not. */
    private final boolean responseOk;

    /** The MotorCompletionUsage object that stores the usage details of the response. */
    private MotorCompletionUsage motorCompletionUsage = null;

    /** The Throwable object that stores any exceptions that occurred during the response. */
    private Throwable throwable = new MotorNoExceptionThrown();

    /** The OpenAiError object that stores any errors that occurred during the response. */
    private OpenAiError openAiError = new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");

    /**
     * Constructs a MotorStreamStatus object with the specified MotorCompletionUsage object.
     *
     * @param motorCompletionUsage The MotorCompletionUsage object that stores the usage details of the response.
     */
    MotorStreamStatus(MotorCompletionUsage motorCompletionUsage) {
        // Success status: the throwable and the error keep their no-error defaults.
        this.responseOk = true;
        this.motorCompletionUsage = motorCompletionUsage;
    }

    /**
     * Constructs a MotorStreamStatus object with the specified Throwable object.
     *
     * @param throwable The Throwable object that stores any exceptions that occurred during the response.
     */
    MotorStreamStatus(Throwable throwable) {
        // Failure status: usage stays null unless it is set later through setMotorCompletionUsage.
        this.responseOk = false;
        // A null throwable is accepted; getThrowable then returns MotorNoExceptionThrown and the
        // error type is NO_OPENAI_ERROR.
        this.throwable = throwable;
        // Uses the same mapping as MotorResponse, so MotorRequest.executeAsStream can test the
        // type for quota and rate limit errors.
        this.openAiError = MotorResponse.buildOpenAiError(throwable);
    }

    /**
     * Sets the MotorCompletionUsage object that stores the usage details of the response.
     *
     * @param motorCompletionUsage The MotorCompletionUsage object that stores the usage details of the response.
     */
    void setMotorCompletionUsage(MotorCompletionUsage motorCompletionUsage) {
        // Only usage can change after construction; status and error are set once.
        this.motorCompletionUsage = motorCompletionUsage;
    }

    /**
     * Checks whether the response was successful or not.
     *
     * @return true if the response was successful, false otherwise.
     */
    public boolean isResponseOk() {
        // Fixed by the constructor that was used.
        return responseOk;
    }

    /**
     * Returns the Throwable object that stores any exceptions that occurred during the response.
     *
     * @return The Throwable object that stores any exceptions that occurred during the response.
     */
    public Throwable getThrowable() {
        return throwable != null ? throwable : new MotorNoExceptionThrown();
    }

    /**
     * Returns the MotorCompletionUsage object that stores the usage details of the response.
     *
     * @return The MotorCompletionUsage object that stores the usage details of the response.
     */
    public MotorCompletionUsage getMotorCompletionUsage() {
        return motorCompletionUsage;
    }

    /**
     * Returns the OpenAiError object that stores any errors that occurred during the response.
     *
     * @return The OpenAiError object that stores any errors that occurred during the response.
     */
    public OpenAiError getOpenAiError() {
        // Never null, as with getThrowable.
        return openAiError != null ? openAiError : new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");
    }

    /**
     * Returns a string representation of the MotorStreamStatus object.
     *
     * @return A string representation of the MotorStreamStatus object.
     */
    @Override
    public String toString() {
        return "MotorStreamStatus [responseOk=" + responseOk + ", motorCompletionUsage="
                + motorCompletionUsage + ", throwable=" + throwable + ", openAiError=" + openAiError + "]";
    }

}

package com.galvevo.api;

/**
 * The _WrapperMotorResponse class is a wrapper for the MotorResponse class.
 */
public class _WrapperMotorResponse {
    /** The MotorResponse instance. */
    private MotorResponse motorResponse =  new MotorResponse();

    /** 
     * Constructor for _WrapperMotorResponse class.
     */
    public _WrapperMotorResponse() { }

    /**
     * Sets the response ok status.
     * @param responseOk The response ok status.
     */
    public void setResponseOk(boolean responseOk) {
        // Forwards to a package-private setter, which is why this public wrapper exists.
        motorResponse.setResponseOk(responseOk);
    }

    /**
     * Sets the Throwable instance that caused the error.
     * @param throwable The Throwable instance that caused the error.
     */
    public void setThrowable(Throwable throwable)  {
        // Also sets the OpenAiError derived from the throwable's message.
        motorResponse.setThrowable(throwable);
    }

    /**
     * Sets the MotorCompletionUsage instance.
     * @param motorCompletionUsage The MotorCompletionUsage instance.
     */
    public void setMotorCompletionUsage(MotorCompletionUsage motorCompletionUsage) {
        motorResponse.setMotorCompletionUsage(motorCompletionUsage);
    }

    /**
     * Sets the response.
     * @param response The response.
     */
    public void setResponse( String response ) {
        motorResponse.setResponse(response);
    }

    /**
     * Returns the MotorResponse instance.
     * @return The MotorResponse instance.
     */
    public MotorResponse getMotorResponse() {
        // Always the same instance, so setters called after this still change the object the
        // caller holds.
        return motorResponse;
    }
}

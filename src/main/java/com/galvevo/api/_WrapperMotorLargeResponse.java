/*
 * Lets code outside this package fill one MotorLargeResponse through its package-private setters,
 * then hand it out via getMotorLargeResponse; each setter writes straight into that same instance.
 */
package com.galvevo.api;

import java.io.File;

public class _WrapperMotorLargeResponse {
    private MotorLargeResponse motorLargeResponse =  new MotorLargeResponse();

    public _WrapperMotorLargeResponse() { }

    public void setResponseOk(boolean responseOk) {
        motorLargeResponse.setResponseOk(responseOk);
    }

    public void setThrowable(Throwable throwable)  {
        // Also replaces the stored OpenAiError with one built from the throwable's message.
        motorLargeResponse.setThrowable(throwable);
    }

    public void setMotorCompletionUsage(MotorCompletionUsage motorCompletionUsage) {
        motorLargeResponse.setMotorCompletionUsage(motorCompletionUsage);
    }

    public void setResponseFile(File responseFile) {
        motorLargeResponse.setResponseFile(responseFile);
    }

    public MotorLargeResponse getMotorLargeResponse() {
        return motorLargeResponse;
    }
}

/*
 * Unchecked exception type with three constructors that hand a message, a cause or both straight
 * to RuntimeException.
 */
package com.galvevo.api.util.exception;

public class MotorTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MotorTimeoutException(String message) {
        super(message);
    }

    public MotorTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public MotorTimeoutException(Throwable cause) {
        super(cause);
    }
}

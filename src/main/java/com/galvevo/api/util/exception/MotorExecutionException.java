/*
 * Unchecked exception type whose three constructors pass a message, a message with a cause, or a
 * cause alone to RuntimeException.
 */
package com.galvevo.api.util.exception;

public class MotorExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MotorExecutionException(String message) {
        super(message);
    }

    public MotorExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public MotorExecutionException(Throwable cause) {
        super(cause);
    }
}

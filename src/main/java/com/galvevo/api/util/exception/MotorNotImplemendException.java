/*
 * Unchecked exception type whose three constructors forward a message, a message with a cause, or
 * only a cause to RuntimeException.
 */
package com.galvevo.api.util.exception;

public class MotorNotImplemendException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MotorNotImplemendException(String message) {
        super(message);
    }

    public MotorNotImplemendException(String message, Throwable cause) {
        super(message, cause);
    }

    public MotorNotImplemendException(Throwable cause) {
        super(cause);
    }
}

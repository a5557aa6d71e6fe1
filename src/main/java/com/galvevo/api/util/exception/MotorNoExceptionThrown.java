/*
 * Checked exception whose only constructor sets a fixed message.
 */
package com.galvevo.api.util.exception;

public class MotorNoExceptionThrown extends Exception {

    private static final long serialVersionUID = 1L;

    public MotorNoExceptionThrown() {
        super("No exception was thrown.");
    }
}

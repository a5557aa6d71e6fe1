package com.galvevo.api;

/**
 * The class `_WrappedMotorCompletionUsage` is a wrapper class for the `MotorCompletionUsage` class.
 * This class is used to wrap the prompt tokens, completion tokens, and total tokens into a single object.
 */
public class _WrappedMotorCompletionUsage {
    private MotorCompletionUsage motorCompletionUsage;

    /**
     * Creates a new `MotorCompletionUsage` instance with the specified number of prompt tokens, completion tokens, and total tokens.
     *
     * @param promptTokens the number of prompt tokens
     * @param completionTokens the number of completion tokens
     * @param totalTokens the total number of tokens
     */
    public _WrappedMotorCompletionUsage(int promptTokens, int completionTokens, int totalTokens)  {
        // Values are passed through unchecked. Nothing enforces that the total equals prompt plus
        // completion, as in 10, 5 and 15.
        motorCompletionUsage = new MotorCompletionUsage(promptTokens, completionTokens, totalTokens);
    }

    /**
     * Returns the wrapped `MotorCompletionUsage` instance.
     *
     * @return the wrapped `MotorCompletionUsage` instance
     */
    public MotorCompletionUsage getMotorCompletionUsage ()  {
        // Returns the same instance on every call.
        return motorCompletionUsage;
    }
    
}

package com.galvevo.api;

/**
 * The options of a request to the AI. Request builders create it with {@code builder().build()}
 * and hand it on to the executors.
 */
public class MotorAiOptions {

    /**
     * Keeps nothing from the builder, which has no settings, so every instance is alike.
     */
    private MotorAiOptions(Builder builder) {
    }

    /**
     * Creates a new Builder instance.
     *
     * @return A new Builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder class for creating MotorAiOptions instances.
     */
    public static class Builder {

        /**
         * Builds the MotorAiOptions instance.
         *
         * @return The MotorAiOptions instance
         */
        public MotorAiOptions build() {
            return new MotorAiOptions(this);
        }
    }
}

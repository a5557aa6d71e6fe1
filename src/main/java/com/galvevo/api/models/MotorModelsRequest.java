package com.galvevo.api.models;

import com.galvevo.api.ChatMotor;
import com.galvevo.core.executor.MotorModelExecutor;

/**
 * Represents a request to fetch the list of models from the AI service.
 * <p>
 * This request includes an AI motor instance.
 *
 */
public class MotorModelsRequest {

    private final ChatMotor chatMotor;

    /**
     * Private constructor to enforce the use of the {@link Builder}.
     *
     * @param builder The builder instance to configure the MotorModelsRequest.
     */
    private MotorModelsRequest(Builder builder) {
        // The builder has already checked that the motor is not null.
        this.chatMotor = builder.chatMotor;
    }

    /**
     * Returns the {@link ChatMotor} associated with this request.
     *
     * @return The {@link ChatMotor} instance.
     */
    public ChatMotor chatMotor() {
        return chatMotor;
    }

    /**
     * Builder class for constructing a {@link MotorModelsRequest}.
     * <p>
     * This class facilitates the creation of a {@link MotorModelsRequest} with necessary configurations,
     * ensuring required parameters are set.
     */
    public static class Builder {

        private ChatMotor chatMotor;

        /**
         * Sets the AI motor service instance.
         *
         * @param chatMotor The AI motor service instance. Must not be null.
         * @return The builder instance for chaining.
         */
        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }

        /**
         * Builds the {@link MotorModelsRequest} instance.
         * Validates that the AI motor is provided.
         *
         * @return A new instance of {@link MotorModelsRequest}.
         * @throws IllegalArgumentException If any required field is missing.
         */
        public MotorModelsRequest build() {
            if (chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            return new MotorModelsRequest(this);
        }
    }

    /**
     * Creates a new {@link Builder} instance for constructing a {@link MotorModelsRequest}.
     *
     * @return A new {@link Builder} instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * List all available models
     * @return {@link MotorModelResponse}
     */
    public MotorModelResponse getModels() {
        // Each call builds a new executor and blocks until the listing returns.
        return new MotorModelExecutor(chatMotor).executeAsBlocking();
    }

    /**
     * Retrieve a model
     * @param model the id of the model to retrieve
     * @return {@link MotorModelResponse}
     */
    public MotorModelResponse getModel(String model) {
        return new MotorModelExecutor(chatMotor, model).executeAsBlocking();
    }

    /**
     * Delete a model
     * @param model the id of the model to delete
     * @return {@link MotorModelResponse}
     */
    public MotorModelResponse deleteModel(String model) {
        // Deletion goes through the same executor class, built with the model id, and uses its
        // delete call.
        return new MotorModelExecutor(chatMotor, model).delete();
    }

}

package com.galvevo.api.speech;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.ChunkSize;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.core.executor.MotorSpeechExecutor;
import com.galvevo.gpt.api.SpeechRequestParams;

/**
 * Represents a request to generate speech using the AI service.
 * This class encapsulates all necessary parameters for the request, such as the input text,
 * the selected voice and format, as well as the AI motor and model.
 * <p>
 * This request can be customized with different models, voices, and formats to suit
 * various use cases, such as different languages or accents.
 *
 */
public class MotorSpeechRequest {

    private final ChatMotor chatMotor;
    private final String aiModel; // Must be a TTS model
    private final String input; // The text to be converted to speech
    private final MotorSpeechVoice motorSpeechVoice; // The selected voice for the speech synthesis
    private final MotorSpeechFormat motorSpeechFormat; // The desired audio format (e.g., MP3, WAV)
    private final Double speechSpeed; // The speed of the speech synthesis
    /**
     * Zero or below in the builder means "use the motor maximum"; build always stores a positive
     * value or the explicit one.
     */
    private final int inputChunkSizeBytes;  // The chunk size of text which the speech is generated

    /**
     * Private constructor that builds the request from the given {@link Builder}.
     *
     * @param builder The builder instance used to configure the request parameters.
     */
    private MotorSpeechRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiModel = builder.aiModel;
        this.input = builder.input;
        this.motorSpeechVoice = builder.motorSpeechVoice;
        this.motorSpeechFormat = builder.motorSpeechFormat;
        this.speechSpeed = builder.speechSpeed;
        this.inputChunkSizeBytes = builder.inputChunkSizeBytes;
    }

    /**
     * Retrieves the {@link ChatMotor} associated with this speech request.
     *
     * @return The {@link ChatMotor} instance.
     */
    public ChatMotor chatMotor() {
        return chatMotor;
    }

    /**
     * Retrieves the AI model used for the speech request.
     *
     * @return The AI model identifier.
     */
    public String aiModel() {
        return aiModel;
    }

    /**
     * Retrieves the input text for the Speech from AI service.
     *
     * @return The input text for the Speech from AI service.
     */
    public String getInput() {
        return input;
    }

    /**
     * Retrieves the {@link MotorSpeechVoice} selected for the speech synthesis.
     *
     * @return The selected {@link MotorSpeechVoice}.
     */
    public MotorSpeechVoice getMotorSpeechVoice() {
        return motorSpeechVoice;
    }

    /**
     * Retrieves the {@link MotorSpeechFormat} in which the speech should be generated.
     *
     * @return The desired {@link MotorSpeechFormat}.
     */
    public MotorSpeechFormat getMotorSpeechFormat() {
        return motorSpeechFormat;
    }

    /**
     * Retrieves the speech speed that should be applied to the speech synthesis
     *
     * @return The desired {@link Double} speech speed
     */
    public Double getSpeechSpeed() {
        return speechSpeed;
    }

    /**
     * Retrieves the {@link ChunkSize} calculated from the input text chunk size.
     *
     * @return The {@link ChunkSize} object representing the chunk size in bytes.
     */
    public ChunkSize inputChunkSize() {
        // Turns the stored byte count back into a ChunkSize each time it is called.
        return ChunkSize.ofBytes(inputChunkSizeBytes);
    }

    /**
     * Creates a new {@link Builder} instance for constructing a {@link MotorSpeechRequest}.
     *
     * @return A new {@link Builder} instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder class for constructing {@link MotorSpeechRequest} objects.
     * Allows setting various request parameters like AI motor, model, input text, speech parameters, etc.
     */
    public static class Builder {

        private ChatMotor chatMotor;
        private String aiModel;
        private String input;
        private MotorSpeechVoice motorSpeechVoice;
        private MotorSpeechFormat motorSpeechFormat = MotorSpeechFormat.MP3; // Default format
        private Double speechSpeed = 1.0; // Default speed
        /**
         * Zero acts as a sentinel: build replaces any value of zero or below with the motor's
         * maximum chunk input size.
         */
        private int inputChunkSizeBytes = 0;  // Default input chunk size value

        /**
         * The builder constructor defaults the aiModel to environment variable `MOTOR_SPEECH_MODEL` or to "tts-1"
         */
        public Builder() {
            // Retrieve the model from the environment variable
            this.aiModel = System.getenv("MOTOR_SPEECH_MODEL");
            // The environment variable is read once when the builder is created; a later aiModel
            // call overrides it, and a null passed there is kept.
            if (this.aiModel == null) {
                this.aiModel = "tts-1";
            }
        }

        /**
         * Sets the AI motor service instance for the builder.
         *
         * @param chatMotor The AI motor service instance. Must not be null.
         * @return The builder instance for chaining.
         */
        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }

        /**
         * Sets the AI model for the builder. If not specified, the default model from the environment would be used.
         *
         * @param aiModel The AI model to use for the speech request.
         * @return The builder instance for chaining.
         */
        public Builder aiModel(String aiModel) {
            // A null argument isn't rejected and replaces the default from the environment.
            this.aiModel = aiModel;
            return this;
        }

        /**
         * Sets the input text that will be synthesized into speech.
         *
         * @param input The input text for speech synthesis.
         * @return The builder instance for chaining.
         */
        public Builder input(String input) {
            this.input = input;
            return this;
        }

        /**
         * Sets the {@link MotorSpeechVoice} for the speech synthesis.
         *
         * @param motorSpeechVoice The selected {@link MotorSpeechVoice}.
         * @return The builder instance for chaining.
         */
        public Builder motorSpeechVoice(MotorSpeechVoice motorSpeechVoice) {
            this.motorSpeechVoice = motorSpeechVoice;
            return this;
        }

        /**
         * Sets the {@link MotorSpeechFormat} for the generated speech. The default format is MP3.
         *
         * @param motorSpeechFormat The desired {@link MotorSpeechFormat}.
         * @return The builder instance for chaining.
         */
        public Builder motorSpeechFormat(MotorSpeechFormat motorSpeechFormat) {
            this.motorSpeechFormat = motorSpeechFormat;
            return this;
        }

        /**
         * Sets the speed of the speech synthesis. The default value is 1.0 (normal speed).
         *
         * @param speechSpeed The speed of the speech synthesis.
         * @return The builder instance for chaining.
         */
        public Builder speechSpeed(Double speechSpeed) {
            // Null isn't rejected, and the value isn't range-checked here.
            this.speechSpeed = speechSpeed;
            return this;
        }

        /**
         * Sets the chunk size of the input text that should be processed to generate speech at a time.
         * <p>
         * If not set, the maximum chunk input size of the {@link ChatMotor} is used.
         *
         * @param chunkSize The {@link ChunkSize} input size.
         * @return The builder instance for chaining.
         */
        public Builder inputChunkSize(ChunkSize chunkSize) {
            // A null chunk size throws NullPointerException. A size of zero or below falls back to
            // the maximum when build runs.
            this.inputChunkSizeBytes = chunkSize.toBytes();
            return this;
        }


        /**
         * Builds and returns a new {@link MotorSpeechRequest} with the configured parameters.
         *
         * @return A new {@link MotorSpeechRequest} instance.
         * @throws IllegalArgumentException If required parameters like AI motor, input text, or voice are missing.
         */
        public MotorSpeechRequest build() {
            if (chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            if (input == null) {
                throw new IllegalArgumentException("input is required and must be provided.");
            }
            if (motorSpeechVoice == null) {
                throw new IllegalArgumentException("motorSpeechVoice is required and must be provided.");
            }
            // Set the default input chunk size if not specified
            if (inputChunkSizeBytes <= 0) {
                // The default is applied before the upper bound is checked, so the default always
                // passes that check.
                this.inputChunkSizeBytes = chatMotor.maxChunkInputSize().toBytes();
            }
            // Check if inputChunkSizeBytes exceeds the maximum allowed
            if (inputChunkSizeBytes > chatMotor.maxChunkInputSize().toBytes()) {
                throw new IllegalArgumentException("inputChunkSize must be less than or equal to " + chatMotor.maxChunkInputSize() + ".");
            }
            return new MotorSpeechRequest(this);
        }
    }

    /**
     * Generate speech out of a text.
     *
     * @return an {@link MotorLargeResponse} representing the result of the speech generation.
     */
    public MotorLargeResponse execute() {
        // The chunk size is passed as raw bytes to the parameters; the model goes to the executor
        // on its own.
        SpeechRequestParams speechRequestParams = new  SpeechRequestParams(input, motorSpeechVoice, motorSpeechFormat, speechSpeed, inputChunkSizeBytes);
        return new MotorSpeechExecutor(chatMotor, aiModel, speechRequestParams).execute();
    }

}

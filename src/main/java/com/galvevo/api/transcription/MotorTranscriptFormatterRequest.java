/*
 * Formats a transcript text file by sending it through a chat model together with a fixed system
 * prompt taken from PromptLibrary. The builder supplies default AI options and a model name.
 * build() checks the inputs and settles the chunk size against the ChatMotor's maximum. execute()
 * passes everything to a MotorLargeRequestText and returns its response unchanged. Each execute()
 * call loads the prompt again and builds a new request.
 */
package com.galvevo.api.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.ChunkSize;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorLargeRequestText;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;

/** MotorTranscriptFormatterRequest.java
 * Class representing a request to format a transcription file.
 */
public class MotorTranscriptFormatterRequest {

    /**
     * Read once when the class loads; debug() prints only if FrameworkDebug has this class
     * switched on.
     */
    private final static boolean DEBUG = FrameworkDebug.isSet(MotorTranscriptFormatterRequest.class);
    private final ChatMotor chatMotor;
    private final MotorAiOptions aiOptions;
    private final String aiModel;
    private final String filePath;

    /**
     * After build() this holds either the ChatMotor's maximum or a positive value no larger than
     * it, because build() replaces or rejects anything else.
     */
    private final int inputChunkSizeBytes;

    private MotorTranscriptFormatterRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiOptions = builder.aiOptions;
        this.aiModel = builder.aiModel;
        this.filePath = builder.filePath;
        this.inputChunkSizeBytes = builder.inputChunkSizeBytes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ChatMotor chatMotor() {
        return chatMotor;
    }

    public MotorAiOptions aiOptions() {
        return aiOptions;
    }

    public String aiModel() {
        return aiModel;
    }

    public String filePath() {
        return filePath;
    }

    public ChunkSize inputChunkSize(){
        return ChunkSize.ofBytes(inputChunkSizeBytes);
    }

    /**
     * Builder class for creating instances of MotorTranscriptFormatterRequest.
     */
    public static class Builder {
        private ChatMotor chatMotor;
        private MotorAiOptions aiOptions;
        private String aiModel;
        private String filePath;

        /**
         * 0 stands for "not set"; build() replaces it with the ChatMotor's maximum.
         */
        private int inputChunkSizeBytes = 0;

        public Builder() {
            // The defaults come from an empty MotorAiOptions builder. motorAiOptions(...) replaces
            // the whole object rather than merging into it.
            this.aiOptions = MotorAiOptions.builder().build();
            // The model name is read from MOTOR_CHAT_MODEL when the builder is created, falling
            // back to "gpt-4o" when it is unset; aiModel(...) overrides either.
            this.aiModel = System.getenv("MOTOR_CHAT_MODEL");
            if(this.aiModel == null){
                this.aiModel = "gpt-4o";
            }
        }
        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }
        public Builder motorAiOptions(MotorAiOptions aiOptions) {
            this.aiOptions = aiOptions;
            return this;
        }
        public Builder aiModel(String aiModel) {
            this.aiModel = aiModel;
            return this;
        }
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }
        public Builder inputChunkSize(ChunkSize size){
            // Converted to bytes at once; it is checked against the ChatMotor's limit only in
            // build().
            this.inputChunkSizeBytes = size.toBytes();
            return this;
        }

        public MotorTranscriptFormatterRequest build() {

            // This check must come before the chunk-size steps, because those call
            // chatMotor.maxChunkInputSize().
            if(chatMotor == null){
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }

            if(filePath == null){
                throw new IllegalArgumentException("filePath is required and must be provided.");
            }

            if(!new File(filePath).exists()){
                throw new IllegalArgumentException("File does not exist: " + filePath);
            }

            // A zero or negative size is not rejected but replaced. For example, never calling
            // inputChunkSize gives the ChatMotor's maximum, while asking for more than that
            // maximum throws on the next check.
            if(inputChunkSizeBytes <= 0){
                this.inputChunkSizeBytes = chatMotor.maxChunkInputSize().toBytes();
            }
            if(inputChunkSizeBytes > chatMotor.maxChunkInputSize().toBytes()){
                throw new IllegalArgumentException("inputChunkSize must be less than or equal to " + chatMotor.maxChunkInputSize() + ".");
            }




            return new MotorTranscriptFormatterRequest(this);
        }
    }

    /**
     * Executes the transcription formatting request.
     * Loads the format transcript system prompt and devises a MotorLargeRequestText
     * to process the file for formatting.
     *
     * @return MotorLargeResponse instance containing the formatted transcript.
     */
    public MotorLargeResponse execute() {
        // A new PromptLibrary is created on every call, so the system prompt is loaded each time
        // execute() runs.
        String formatTranscriptSystemPrompt = new PromptLibrary().getFormatTranscriptSystemPrompt();
        MotorSystemMessage systemMessage = new MotorSystemMessage(formatTranscriptSystemPrompt);

        // Passes every setting through unchanged; filePath is the transcript to format, and the
        // chunk size is the value build() settled.
        MotorLargeRequestText request = MotorLargeRequestText.builder()
                .chatMotor(chatMotor)
                .motorAiOptions(aiOptions)
                .aiModel(aiModel)
                .inputChunkSize(ChunkSize.ofBytes(inputChunkSizeBytes))
                .systemMessage(systemMessage)
                .filePath(filePath).build();

        return request.execute();
    }

    /**
     * Prints debug information if DEBUG is set.
     *
     * @param message the debug message
     */
    protected void debug(String message) {
        // Prints a timestamped line with the runtime class name only when DEBUG is set; otherwise
        // the message is dropped.
        if (DEBUG) {
            System.out.println(new java.util.Date() + " " + this.getClass().getSimpleName() + " " + message);
        }
    }
}

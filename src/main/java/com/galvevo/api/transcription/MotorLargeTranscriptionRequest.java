/*
 * Collects the settings for transcribing one audio file, which may be large, and checks them once
 * in the builder. Nothing runs until execute() is called; it then hands the settings to
 * MotorTranscriptionRequestExecutor. The builder starts with defaults (a model name from the
 * environment, a 4 MB chunk size and a progress listener counting from zero), setters override
 * them, and build() rejects missing or out-of-range values. The built request never changes.
 * execute() copies every field into a ChunkTranscriptionTreaterParmsHolder and returns whatever
 * the executor produces.
 */
package com.galvevo.api.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.ChunkSize;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.listener.progress.AtomicProgressListener;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.transcription.ChunkTranscriptionTreaterParmsHolder;
import com.galvevo.core.transcription.MotorTranscriptionRequestExecutor;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class MotorLargeTranscriptionRequest {
    /**
     * Read once when the class loads, so debug() prints only if FrameworkDebug has this class
     * switched on.
     */
    private final static boolean DEBUG = FrameworkDebug.isSet(MotorLargeTranscriptionRequest.class);

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes. It is the chunk size when the caller never calls
     * inputChunkSize, and it lies inside the range build() accepts.
     */
    private final static int DEFAULT_AUDIO_CHUNK_SIZE_IN_BYTES = 4 * 1024 * 1024;


    private final ChatMotor chatMotor;
    private final String aiModel;
    private final String filePath;

    private final boolean timestampTranscript;
    /**
     * Kept as a raw byte count; inputChunkSize() wraps it in a new ChunkSize on each call.
     */
    private final int inputChunkSizeBytes;

    private final ProgressListener progressListener;
    private MotorLargeTranscriptionRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiModel = builder.aiModel;
        this.filePath = builder.filePath;
        this.timestampTranscript = builder.timestampTranscript;
        this.inputChunkSizeBytes = builder.inputChunkSizeBytes;
        this.progressListener = builder.progressListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ChatMotor chatMotor() {
        return chatMotor;
    }

    public String aiModel() {
        return aiModel;
    }

    public String filePath() {
        return filePath;
    }

    public boolean timestampTranscript() {
        return timestampTranscript;
    }

    public ChunkSize inputChunkSize() {
        return ChunkSize.ofBytes(inputChunkSizeBytes);
    }

    public ProgressListener progressListener() {
        return progressListener;
    }

    public static class Builder {
        private ChatMotor chatMotor;
        private String aiModel;
        private String filePath;
        /**
         * Package-private, unlike the other builder fields, and false unless timestamp(true) is
         * called.
         */
        boolean timestampTranscript = false;

        private int inputChunkSizeBytes = DEFAULT_AUDIO_CHUNK_SIZE_IN_BYTES;

        /**
         * Each builder gets its own listener over a fresh counter at 0, so a request has a
         * listener even if the caller never sets one.
         */
        private ProgressListener progressListener = new AtomicProgressListener(new AtomicInteger(0));

        public Builder() {
            // The model name is read from MOTOR_WHISPER_MODEL when the builder is created, falling
            // back to "whisper-1" when it is unset; a later aiModel(...) call overrides either.
            this.aiModel = System.getenv("MOTOR_WHISPER_MODEL");
            if(this.aiModel == null){
                this.aiModel = "whisper-1";
            }
        }

        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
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
        public Builder timestamp(boolean timestampTranscript) {
            this.timestampTranscript = timestampTranscript;
            return this;

        }

        public Builder inputChunkSize(ChunkSize size){
            // Converted to bytes at once; the range is checked only in build().
            this.inputChunkSizeBytes = size.toBytes();
            return this;
        }

        public Builder progressListener(ProgressListener progressListener){
            this.progressListener = progressListener;
            return this;
        }


        public MotorLargeTranscriptionRequest build() {

            // Checks run in order and stop at the first failure. The file's existence is tested
            // here only, so a file removed after build() is not caught by this class.
            if(chatMotor == null){
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }

            if(filePath == null){
                throw new IllegalArgumentException("filePath is required and must be provided.");
            }

            if(!new File(filePath).exists()){
                throw new IllegalArgumentException("File does not exist: " + filePath);
            }

            // The accepted range is 1 byte up to ChunkSize.ofMegabytes(10). The 4 MB default
            // passes, while 0, a negative size or anything above the 10 MB limit throws.
            if(inputChunkSizeBytes <= 0){
                throw new IllegalArgumentException("Invalid inputChunkSizeBytes. Must be greater than 0.");
            }

            if(inputChunkSizeBytes > ChunkSize.ofMegabytes(10).toBytes()){
                throw new IllegalArgumentException("Invalid inputChunkSizeBytes. Must be less than or equal to 10Mb.");
            }

            return new MotorLargeTranscriptionRequest(this);
        }

    }

    public MotorLargeResponse execute() {
        // Uses the timestamp flag fixed at build time; the private overload takes the flag as a
        // parameter.
        return execute(timestampTranscript);
    }

    private MotorLargeResponse execute(boolean timestamp) {
        try{

            // A fresh holder is filled on each call and carries every setting to the executor
            // unchanged.
            ChunkTranscriptionTreaterParmsHolder holder = new ChunkTranscriptionTreaterParmsHolder();
            holder.setAiModel(aiModel);
            holder.setFile(new File(filePath));
            holder.setProgressListener(progressListener);

            holder.setTimestampTranscript(timestamp);
            holder.setInputChunkSizeBytes(inputChunkSizeBytes);
            holder.setChatMotor(chatMotor);

            MotorTranscriptionRequestExecutor executor = new MotorTranscriptionRequestExecutor(holder);

            return executor.execute();

        }catch (Exception e){
            // Any exception from filling the holder or from the executor is rethrown wrapped in a
            // RuntimeException, so callers only ever see unchecked failures from this method.
            throw new RuntimeException(e);
        }

    }

    /**
     * Prints debug information to the console.
     *
     * @param message The message to be printed.
     */
    protected void debug(String message) {
        if (DEBUG) {
            System.out.println(new java.util.Date() + " " + this.getClass().getSimpleName() + " " + message);
        }
    }



}

package com.galvevo.api.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.util.exception.MotorNotImplemendException;
import com.galvevo.core.transcription.FileSplitterUtil;
import com.galvevo.core.transcription.SoundConverter;
import com.galvevo.gpt.api.AndroidUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;

/**
 * The MotorAudioFileConverter class is responsible for converting audio files
 * from one format to another. This class utilizes a ChatMotor instance to handle
 * the conversion of the input file specified by the inputFilePath parameter to
 * the target format specified by the conversionFormat parameter.
 *
 * To create an instance of MotorAudioFileConverter, use the Builder class
 * and call its build() method after setting appropriate values.
 *
 * Example usage:
 *
 * MotorAudioFileConverter converter = MotorAudioFileConverter.builder()
 *     .chatMotor(chatMotor)
 *     .inputFilePath("/path/to/input/audio/file.mp3")
 *     .conversionFormat("wav")
 *     .build();
 */
public class MotorAudioFileConverter {

    /**
     * Read once when the class loads, so changing the debug setting later has no effect on this
     * class.
     */
    private final static boolean DEBUG = FrameworkDebug.isSet(MotorAudioFileConverter.class);

    private final ChatMotor chatMotor;
    private final String inputFilePath;

    private final String conversionFormat;

    /**
     * Only build() calls this, so every instance has a non-null motor, path and format, and the
     * file existed when build() ran.
     */
    private MotorAudioFileConverter(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.inputFilePath = builder.inputFilePath;
        this.conversionFormat = builder.conversionFormat;
    }

    /**
     * Returns a new instance of the Builder class for constructing a MotorAudioFileConverter.
     *
     * @return A new Builder instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the ChatMotor instance associated with this object.
     *
     * @return The ChatMotor instance.
     */
    public ChatMotor chatMotor() {
        return chatMotor;
    }

    /**
     * Returns the input file path for the audio file to be converted.
     *
     * @return The input file path.
     */
    public String inputFilePath() {
        return inputFilePath;
    }

    /**
     * Returns the conversion format for the audio file conversion request.
     *
     * @return The conversion format as a string.
     */
    public String conversionFormat() {
        return conversionFormat;
    }

    /**
     * The `Builder` class is responsible for building a `MotorAudioFileConverter` object.
     */
    public static class Builder {
        private ChatMotor chatMotor;
        private String inputFilePath;
        private String conversionFormat;

        /**
         * Sets the ChatMotor instance to be used for the audio file conversion.
         *
         * @param chatMotor The ChatMotor instance.
         * @return The Builder instance, for method chaining.
         */
        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }

        /**
         * Sets the input file path for the audio file to be converted.
         *
         * @param inputFilePath The input file path.
         * @return The Builder instance, for method chaining.
         */
        public Builder inputFilePath(String inputFilePath) {
            this.inputFilePath = inputFilePath;
            return this;
        }

        /**
         * Sets the conversion format for the audio file conversion request.
         *
         * @param conversionFormat The conversion format as a string.
         * @return The Builder instance, for method chaining.
         */
        public Builder conversionFormat(String conversionFormat) {
            this.conversionFormat = conversionFormat;
            return this;
        }

        /**
         * Builds a `MotorAudioFileConverter` object.
         *
         * @return A MotorAudioFileConverter object initialized with the provided parameters.
         * @throws IllegalArgumentException If chatMotor, inputFilePath, or conversionFormat is null,
         *                                 or if the file specified by inputFilePath does not exist.
         * @throws MotorNotImplemendException If running on an Android platform.
         */
        public MotorAudioFileConverter build() {
            if (chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }

            if (inputFilePath == null) {
                throw new IllegalArgumentException("inputFilePath is required and must be provided.");
            }

            // Existence is checked only at build time. If the file is removed before execute(),
            // the failure is reported inside the response rather than thrown.
            if (!new java.io.File(inputFilePath).exists()) {
                throw new IllegalArgumentException("File does not exist: " + inputFilePath);
            }
            if (conversionFormat == null) {
                throw new IllegalArgumentException("conversionFormat is required and must be provided.");
            }

            // The platform check comes after the argument checks, so on Android a missing argument
            // still raises IllegalArgumentException first.
            if (AndroidUtil.isAndroid()) {
                throw new MotorNotImplemendException("MotorAudioFileConverter is not implemented for Android");
            }

            return new MotorAudioFileConverter(this);
        }

    }

    /**
     * Executes the audio file conversion request.
     *
     * @return The response of the audio file conversion.
     */
    public MotorLargeResponse execute() {
        _WrapperMotorLargeResponse response = new _WrapperMotorLargeResponse();
        // execute() never throws. Any Throwable, including Errors, is caught and returned in the
        // response with the ok flag set to false.
        try{
            File destinationDirectory = FileSplitterUtil.getUniqueUserHomeTempDir();
            // The output name ends in "." plus the format, so "wav" gives a name ending in ".wav".
            // The file is created here, before conversion starts.
            File outputFile = File.createTempFile(inputFilePath, "."+conversionFormat, destinationDirectory);

            SoundConverter soundConverter = new SoundConverter(new File(inputFilePath), outputFile);
            soundConverter.convert(this.chatMotor.chatMotorHome());
            // The ok flag and the output file are set only after convert() returns normally. A
            // failed conversion therefore never returns a file.
            response.setResponseOk(true);
            response.setResponseFile(outputFile);
        }catch (Throwable e) {
            response.setResponseOk(false);
            response.setThrowable(e);
        }
        return response.getMotorLargeResponse();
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

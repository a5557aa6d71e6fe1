/*
 * Builds and runs a one-shot request that asks a chat model which language a plain-text file is
 * written in. A nested Builder collects the ChatMotor, model name, AI options and file path. Its
 * build() checks that the motor and path are present, that the file exists and that it is a text
 * format, and only then creates the request. execute() reads the file with the motor's charset,
 * hands the text to GptLanguageGuesser inside a MotorSession, and packs either the model's answer
 * with token usage or the failure into a MotorResponse instead of throwing it.
 */
package com.galvevo.api.functional;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorResponse;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.core.functional.GptLanguageGuesser;
import com.galvevo.gpt.api.MotorSession;
import com.galvevo.gpt.api.extractors.TextExtractor;
import com.galvevo.gpt.api.extractors.TextFormatUtil;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.gpt.api.tokens.TokenAggregator;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;

/**
 * Guesses the language of a text file accessible from the given file path.
 * The accuracy of the language guess depends on the content of the file.
 * <p>
 * This class is a request for the GPT model to guess the language of a text file.
 * To construct a request, use the {@link Builder} class or {@link #builder()} method.
 * AIModel and MotorAiOptions are optional parameters.
 * AIModel default is the MOTOR_CHAT_MODEL environment variable, or "gpt-4o" if not set,
 * and MotorAiOptions default is all default values.
 */
public class MotorLanguageGuesserRequest {
    /**
     * Evaluated once when the class loads; when false, debug() prints nothing.
     */
    private static final boolean DEBUG = FrameworkDebug.isSet(MotorLanguageGuesserRequest.class);
    private final ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
    private final String aiModel;
    private final String filePath;

    private MotorLanguageGuesserRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiModel = builder.aiModel;
        this.aiOptions = builder.aiOptions;
        this.filePath = builder.filePath;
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

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for MotorLanguageGuesserRequest
     */
    public static class Builder {
        private ChatMotor chatMotor;
        /**
         * Each builder starts from its own default options object, so calling motorAiOptions() is
         * optional.
         */
        private MotorAiOptions aiOptions = MotorAiOptions.builder().build();
        private String aiModel;
        private String filePath;

        public Builder() {
            aiModel = System.getenv("MOTOR_CHAT_MODEL");
            if (aiModel == null) {
                aiModel = "gpt-4o";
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

        /**
         * Checks stop at the first failure, so a null path is reported before any file-system
         * lookup. Existence and format are checked only here; a file removed or changed after
         * build() is noticed only when execute() reads it.
         */
        public MotorLanguageGuesserRequest build() {
            if (chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            if (filePath == null) {
                throw new IllegalArgumentException("filePath is required and must be provided.");
            }
            if (!(new File(filePath)).exists()) {
                throw new IllegalArgumentException("File does not exist: " + filePath);
            }
            if (!TextFormatUtil.isTxt(filePath)) {
                throw new IllegalArgumentException("Only text format is supported in this edition: " + filePath);
            }
            return new MotorLanguageGuesserRequest(this);
        }
    }

    /**
     * Every outcome handled here ends in a MotorResponse: ok with the guesser's chat response and
     * merged token usage, not ok with the guesser's own throwable, or not ok with whatever was
     * thrown while opening the session, reading the file or running the guesser.
     */
    public MotorResponse execute() {
        _WrapperMotorResponse wrapperMotorResponse = new _WrapperMotorResponse();
        MotorCompletionUsage usage = null;
        try {
            // A new session object is created on each call, so repeated execute() calls do not
            // share one.
            MotorSession session = new MotorSession(chatMotor, aiModel, aiOptions);
            //extract text from file
            String text = TextExtractor.extractText(new File(filePath), chatMotor.charset());
            PromptLibrary promptLibrary = new PromptLibrary();
            GptLanguageGuesser gptLanguageGuesser = new GptLanguageGuesser(session, promptLibrary, text);
            gptLanguageGuesser.execute();
            // The guesser reports its outcome through isResponseOk() rather than by throwing, so
            // its throwable has to be copied into the response here.
            if (gptLanguageGuesser.isResponseOk()) {
                // The guesser hands back a collection of completion usages, and TokenAggregator
                // folds them into the single usage attached to the response.
                usage = TokenAggregator.computeUniqueMotorCompletionUsage(gptLanguageGuesser.getMotorCompletionUsages());
                wrapperMotorResponse.setResponseOk(true);
                wrapperMotorResponse.setResponse(gptLanguageGuesser.getChatResponse());
                wrapperMotorResponse.setMotorCompletionUsage(usage);
                return wrapperMotorResponse.getMotorResponse();
            } else {
                wrapperMotorResponse.setResponseOk(false);
                wrapperMotorResponse.setThrowable(gptLanguageGuesser.getThrowable());
                return wrapperMotorResponse.getMotorResponse();
            }
        } catch (Throwable t) {
            wrapperMotorResponse.setResponseOk(false);
            wrapperMotorResponse.setThrowable(t);
            return wrapperMotorResponse.getMotorResponse();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //system "protected" section
    ///////////////////////////////////////////////////////////////////////////////
    protected void debug(final String msg) {
        // Prefixes each message with the current date and the runtime class's simple name, so a
        // subclass logs under its own name.
        if (DEBUG) System.out.println((new Date()) + " " + this.getClass().getSimpleName() + " " + msg);
    }
}

/*
 * Asks a chat model for a strategic summary of a plain-text file, written in the language named by
 * a two-letter ISO code. The Builder collects the ChatMotor, model, options, path and language.
 * Its build() rejects a missing motor or path, a missing or non-text file and an unknown language
 * code. execute() reads the whole file and joins the strategic summary prompt for that language
 * with the one-chunk completion text from GptSummaryMaker, replacing ${0} with the language code.
 * It then sends the prompt as a system message and the file text as the user message in one
 * blocking call, returning any failure as a not-ok MotorResponse.
 */
package com.galvevo.api.functional;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.core.executor.MotorRequestBaseExecutor;
import com.galvevo.core.functional.GptSummaryMaker;
import com.galvevo.gpt.api.extractors.TextExtractor;
import com.galvevo.gpt.api.extractors.TextFormatUtil;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Makes summary of a file using a file accessible from the given file path.
 * The summary uses the strategic summary prompt.
 * <p>
 * This class is a request for the GPT model to make a summary of a text file.
 * To construct a request, use the {@link Builder} class or {@link #builder()} method.
 * AIModel and MotorAiOptions are optional parameters.
 * AIModel default is the MOTOR_CHAT_MODEL environment variable, or "gpt-4o" if not set,
 * and MotorAiOptions default is all default values.
 */
public class MotorStrategicSummaryRequest {
    private static final boolean DEBUG = FrameworkDebug.isSet(MotorStrategicSummaryRequest.class);
    private final ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
    private final String aiModel;
    private final String filePath;
    private final String languageCode;

    private MotorStrategicSummaryRequest(MotorStrategicSummaryRequest.Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiOptions = builder.aiOptions;
        this.aiModel = builder.aiModel;
        this.filePath = builder.filePath;
        this.languageCode = builder.languageCode;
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

    public String languageCode() {
        return languageCode;
    }

    public static MotorStrategicSummaryRequest.Builder builder() {
        return new MotorStrategicSummaryRequest.Builder();
    }

    /**
     * Builder for MotorStrategicSummaryRequest
     */
    public static class Builder {
        private ChatMotor chatMotor;
        private MotorAiOptions aiOptions = MotorAiOptions.builder().build();
        /**
         * The environment variable is read in the field initializer, which runs before the
         * constructor body, so the constructor only has to replace a null with the fallback model.
         */
        private String aiModel = System.getenv("MOTOR_CHAT_MODEL");
        private String filePath;
        private String languageCode;
        /**
         * Shared by all builders of this class and filled from Locale.getISOLanguages() by the
         * first language check; it is a separate list from the one kept by the translation
         * request's builder.
         */
        private static List<String> LANGUAGES = new ArrayList<>();

        public Builder() {
            if (aiModel == null) {
                aiModel = "gpt-4o";
            }
        }

        public MotorStrategicSummaryRequest.Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }

        public MotorStrategicSummaryRequest.Builder motorAiOptions(MotorAiOptions aiOptions) {
            this.aiOptions = aiOptions;
            return this;
        }

        public MotorStrategicSummaryRequest.Builder aiModel(String aiModel) {
            this.aiModel = aiModel;
            return this;
        }

        public MotorStrategicSummaryRequest.Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public MotorStrategicSummaryRequest.Builder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        /**
         * Only plain text passes the format check, and language validation runs last, after all
         * file checks have succeeded.
         */
        public MotorStrategicSummaryRequest build() {
            if (chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            if (filePath == null) {
                throw new IllegalArgumentException("filePath is required and must be provided.");
            }
            if (!(new File(filePath).exists())) {
                throw new IllegalArgumentException("File does not exist: " + filePath);
            }
            if (!TextFormatUtil.isTxt(filePath)) {
                throw new IllegalArgumentException("Only text format is supported in this edition: " + filePath);
            }
            this.checkLanguage();
            return new MotorStrategicSummaryRequest(this);
        }

        /**
         * Example: "de" passes; null fails the first check, "deu" fails the length check, and "DE"
         * fails the lookup because the JDK codes are lower case and contains() is case-sensitive.
         */
        private void checkLanguage() throws IllegalArgumentException {
            if (languageCode == null) {
                throw new IllegalArgumentException("Language code is required and must be provided.");
            }
            if (languageCode.length() != 2) {
                throw new IllegalArgumentException("Language code must be 2 characters.");
            }
            if (LANGUAGES.isEmpty()) {
                String[] isoLanguages = Locale.getISOLanguages();
                LANGUAGES = Arrays.asList(isoLanguages);
            }
            Set<String> languageSet = new HashSet<>(LANGUAGES);
            if (!languageSet.contains(languageCode)) {
                throw new IllegalArgumentException("Language code is not valid.");
            }
        }
    }

    /**
     * The whole file goes into one user message; this method does no chunking of its own.
     */
    public MotorResponse execute() {
        _WrapperMotorResponse wrapperMotorResponse = new _WrapperMotorResponse();
        try {
            PromptLibrary promptLibrary = new PromptLibrary();
            //extract text from file
            debug("extracting text from file: " + this.filePath + "...");
            // Passes null as the charset, unlike the language guesser, which passes the motor's
            // charset.
            String text = TextExtractor.extractText(new File(this.filePath), null);
            // The one-chunk completion text is appended after the language-specific prompt, so its
            // instructions come last in the system message.
            String prompt = promptLibrary.getHtmlStrategicSummaryPrompt(languageCode)
                    + GptSummaryMaker.completePromptOneChunkForAction();
            // Every ${0} in the combined prompt, from either part, is replaced with the language
            // code; for "es", each ${0} becomes "es".
            prompt = prompt.replace("${0}", languageCode);
            debug("__prompt: ------------------------------------------------------------------------------------------------");
            debug(prompt);
            debug("__text  : ------------------------------------------------------------------------------------------------");
            debug(text);
            debug("----------------------------------------------------------------------------------------------------------");
            // The raw List holds the system prompt first and the file text second, and the
            // executor receives them in that order.
            List messageList = new ArrayList<>();
            var promptPart = new MotorSystemMessage(prompt);
            var textPart = new MotorUserMessage(text);
            messageList.add(promptPart);
            messageList.add(textPart);
            MotorRequestBaseExecutor requestBaseExecutor =
                    new MotorRequestBaseExecutor(chatMotor, aiOptions, aiModel, messageList);
            // The executor's response is returned as is, so the wrapper is used only when
            // something throws.
            return requestBaseExecutor.executeAsBlocking();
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
        // Prints only when debugging is enabled for this class; execute() logs the full prompt and
        // file text through it, which can be long for large files.
        if (DEBUG) System.out.println((new Date()) + " " + this.getClass().getSimpleName() + " " + msg);
    }
}

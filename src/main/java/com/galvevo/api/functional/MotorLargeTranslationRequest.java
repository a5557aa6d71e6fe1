/*
 * Translates a text or HTML file into a target language given as a two-letter ISO code. It offers
 * either a blocking call that may split the file into chunks or a stream limited to small text
 * files. The Builder gathers the ChatMotor, model, options, path, language, chunk size, streaming
 * flag and progress listener. Its build() validates them, fills in the chunk size from the motor's
 * maximum when none was given, and verifies the license in the motor's home. execute() copies
 * every setting into a MotorLargeTranslationHolder and picks one of three executors by file size
 * and format, while executeAsStream() sends the whole file as a system prompt plus user text and
 * reports failures through the returned stream status.
 */
package com.galvevo.api.functional;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.ChunkSize;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorStreamStatus;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorStreamStatus;
import com.galvevo.api.listener.MotorResponseListener;
import com.galvevo.api.listener.progress.AtomicProgressListener;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.core.executor.LicenseVerifier;
import com.galvevo.core.executor.MotorRequestBaseExecutor;
import com.galvevo.core.executor.MotorSingleChunkTranslationRequestExecutor;
import com.galvevo.core.executor.translation.MotorLargeTranslationHolder;
import com.galvevo.core.executor.translation.MotorLargeTranslationRequestExecutor;
import com.galvevo.core.executor.translation.MotorLargeTranslationStreamExecutor;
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
import java.util.concurrent.atomic.AtomicInteger;

public class MotorLargeTranslationRequest {
    private static final boolean DEBUG = FrameworkDebug.isSet(MotorLargeTranslationRequest.class);
    private final ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
    private final String aiModel;
    private final String filePath;
    private final String languageCode;
    /**
     * After build() this holds the caller's size or, when none was set, the motor's maximum;
     * execute() compares the file length against it to choose single-chunk or chunked translation.
     */
    private final int inputChunkSizeBytes;
    private final boolean useInputStreaming;
    private final ProgressListener progressListener;

    private MotorLargeTranslationRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiOptions = builder.aiOptions;
        this.aiModel = builder.aiModel;
        this.filePath = builder.filePath;
        this.languageCode = builder.languageCode;
        this.inputChunkSizeBytes = builder.inputChunkSizeBytes;
        this.useInputStreaming = builder.useInputStreaming;
        this.progressListener = builder.progressListener;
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

    /**
     * Rebuilds a ChunkSize from the stored byte count, so it reflects the default that build()
     * filled in when the caller gave none.
     */
    public ChunkSize inputChunkSize() {
        return ChunkSize.ofBytes(this.inputChunkSizeBytes);
    }

    public boolean useInputStreaming() {
        return useInputStreaming;
    }

    public ProgressListener progressListener() {
        return progressListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ChatMotor chatMotor;
        private MotorAiOptions aiOptions = MotorAiOptions.builder().build();
        private String aiModel;
        private String filePath;
        private String languageCode;
        private int inputChunkSizeBytes = 0; //zero means not set; so set to maxChunkInputSize
        private boolean useInputStreaming = false;
        /**
         * Each builder gets its own listener whose counter starts at zero, so requests built
         * without an explicit listener do not share progress.
         */
        private ProgressListener progressListener = new AtomicProgressListener(new AtomicInteger(0));
        /**
         * Shared by all builders of this class; it starts empty, is filled from
         * Locale.getISOLanguages() by the first checkLanguage() call, and is then reused.
         */
        private static List<String> LANGUAGES = new ArrayList<>();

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

        public Builder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        /**
         * The size is turned into bytes at once, so a null argument throws here rather than in
         * build().
         */
        public Builder inputChunkSize(ChunkSize size) {
            this.inputChunkSizeBytes = size.toBytes();
            return this;
        }

        public Builder useInputStreaming(boolean useInputStreaming) {
            this.useInputStreaming = useInputStreaming;
            return this;
        }

        public Builder progressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /**
         * The language check and the chunk-size default run before the maximum check, and the
         * license is verified last, so a request with bad arguments is rejected before the license
         * file is read.
         */
        public MotorLargeTranslationRequest build() {
            if (chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            if (filePath == null) {
                throw new IllegalArgumentException("filePath is required and must be provided.");
            }
            if (!(new File(filePath)).exists()) {
                throw new IllegalArgumentException("File does not exist: " + filePath);
            }
            if (!TextFormatUtil.isHtmlOrTxt(filePath)) {
                throw new IllegalArgumentException("Only text and html format is supported in this edition: " + filePath);
            }
            this.checkLanguage();
            // Example: with a motor maximum of 50000 bytes and no size set, the 0 becomes 50000;
            // an explicit 60000 would fail the next check, while 20000 passes.
            if (this.inputChunkSizeBytes == 0) {
                this.inputChunkSizeBytes = this.chatMotor.maxChunkInputSize().toBytes();
            }

            if (this.inputChunkSizeBytes > chatMotor.maxChunkInputSize().toBytes()) {
                throw new IllegalArgumentException("inputChunkSize must be less than or equal to " + chatMotor.maxChunkInputSize() + ".");
            }
            verifyLicense(chatMotor.chatMotorHome());
            return new MotorLargeTranslationRequest(this);
        }


        /**
         * verifyLicense verifies the license found in the given ChatMotor home.
         *
         * @throws IllegalArgumentException if license is invalid
         */
        private static void verifyLicense(final String chatMotorHome) throws IllegalArgumentException {
            LicenseVerifier verifier = new LicenseVerifier();
            // LicenseVerifier signals a valid license with 1; any other value is rejected, and the
            // verifier's error message goes into the exception.
            if (verifier.verifyLicense(chatMotorHome) != 1) {
                throw new IllegalArgumentException("Invalid license file. Reason: " + verifier.getErrorMsg());
            }
        }

        /**
         * Codes are matched case-sensitively against the JDK's two-letter ISO 639 codes, which
         * Locale returns in lower case, so "fr" passes while "FR" fails and "fra" fails the length
         * check.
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
            // A HashSet is rebuilt from the shared list on each call and used only for this
            // membership test.
            Set<String> languageSet = new HashSet<>(LANGUAGES);
            if (!languageSet.contains(languageCode)) {
                throw new IllegalArgumentException("Language code is not valid.");
            }
        }
    }

    /**
     * The holder is filled with every setting before any branch is taken, so whichever executor is
     * chosen receives the same configuration.
     */
    public MotorLargeResponse execute() throws MotorExecutionException {
        File file = new File(filePath);
        MotorLargeTranslationHolder holder = new MotorLargeTranslationHolder();
        holder.setAiModel(aiModel);
        holder.setAiOptions(aiOptions);
        holder.setChatMotor(chatMotor);
        holder.setFile(file);
        holder.setLanguageCode(languageCode);
        holder.setUseStreaming(useInputStreaming);
        holder.setInputChunkSizeBytes(inputChunkSizeBytes);
        holder.setProgressListener(progressListener);

        // Example: with a 50000-byte chunk size, a 120000-byte file takes the chunked path, while
        // a file of exactly 50000 bytes is not larger and goes to the single-chunk executor.
        if (file.length() > inputChunkSizeBytes) {
            //large file translation
            if (!MotorLargeTranslationRequestExecutor.isText(file) && this.useInputStreaming) {
                return new MotorLargeTranslationStreamExecutor(holder).execute();
            } else {
                return new MotorLargeTranslationRequestExecutor(holder).execute();
            }
        } else {
            //small file translation
            return new MotorSingleChunkTranslationRequestExecutor(holder).execute();
        }
    }

    /**
     * Unlike execute(), this never splits the file: the limit is the motor's maximum chunk size
     * rather than the configured inputChunkSizeBytes, and only plain text is accepted although
     * build() also allows HTML. Every failure, including these checks, is caught and returned as a
     * stream status.
     */
    public MotorStreamStatus executeAsStream(MotorResponseListener listener) {
        try {
            if ((new File(this.filePath)).length() > this.chatMotor.maxChunkInputSize().toBytes()) {
                throw new MotorExecutionException("Streaming for translation is not supported for files larger than " + this.chatMotor.maxChunkInputSize());
            }
            PromptLibrary promptLibrary = new PromptLibrary();
            // Both placeholders are overwritten in the only branch that does not throw, so neither
            // reaches the model.
            String prompt = "Cannot translate this file";
            String text = "Cannot extract text from this file";
            if (TextFormatUtil.isTxt(filePath)) {
                debug("filePath: " + filePath);
                text = TextExtractor.extractText(new File(filePath), this.chatMotor.charset());
                prompt = promptLibrary.getTranslateForTextPrompt(languageCode);
            } else {
                throw new IllegalArgumentException("File format is not supported. File must be text (.txt or .text or .csv extension).");
            }
            debug("__prompt: " + prompt);
            debug("__text  : " + text);
            // The system message carries the translation prompt and the user message the file
            // text, in that order.
            List messageList = new ArrayList<>();
            var promptPart = new MotorSystemMessage(prompt);
            var textPart = new MotorUserMessage(text);
            messageList.add(promptPart);
            messageList.add(textPart);
            MotorRequestBaseExecutor motorStreamExecutor =
                    new MotorRequestBaseExecutor(chatMotor, aiOptions, aiModel, messageList);
            return motorStreamExecutor.executeAsStream(listener);
        } catch (Throwable t) {
            return new _WrapperMotorStreamStatus(t).getMotorStreamStatus();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //system "protected" section
    ///////////////////////////////////////////////////////////////////////////////
    protected void debug(final String msg) {
        // Writes to standard output with a timestamp and the runtime class name, only when
        // debugging is enabled for this class.
        if (DEBUG) System.out.println((new Date()) + " " + this.getClass().getSimpleName() + " " + msg);
    }
}

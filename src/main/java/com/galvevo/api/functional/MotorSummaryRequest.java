/*
 * Builds and runs a request that asks a chat model to summarize a plain-text file in a chosen
 * language. The nested Builder collects the motor, options, model name, file path and two-letter
 * language code, and build() checks them before creating the request. execute() or
 * executeAsStream() then reads the file, builds a system prompt for that language, pairs it with
 * the file text, and hands both to a MotorRequestBaseExecutor, which either blocks for the whole
 * answer or streams it to a listener. Both methods return a failed result instead of throwing.
 */
package com.galvevo.api.functional;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorStreamStatus;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.api._WrapperMotorStreamStatus;
import com.galvevo.api.listener.MotorResponseListener;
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
 * This class represents a request to summarize a text file.
 */
public class MotorSummaryRequest {

	private static final boolean DEBUG = FrameworkDebug.isSet(MotorSummaryRequest.class);
	
	/**
	 * Copied from the Builder, which has already checked that the motor, file path and language
	 * code are present and valid.
	 */
	private final ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
	private final String aiModel;
	private final String filePath;
	private final String languageCode;

	/**
	 * Private, so instances only come from Builder.build() after its checks pass.
	 */
	private MotorSummaryRequest(Builder builder) {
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

	
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Validates the fields in build() and throws an IllegalArgumentException to fail fast.
	 */
	public static class Builder {
		private ChatMotor chatMotor;
        /**
         * Built from an untouched MotorAiOptions builder, so callers that never call
         * motorAiOptions() still pass options to the executor.
         */
        private MotorAiOptions aiOptions = MotorAiOptions.builder().build();
		/**
		 * Field initializers run before the constructor body, so the constructor sees the
		 * MOTOR_CHAT_MODEL value and substitutes its built-in default only when the variable is
		 * unset.
		 */
		private String aiModel = System.getenv("MOTOR_CHAT_MODEL");
		private String filePath;
		private String languageCode;

		/**
		 * Shared by all builders and filled by checkLanguage() on first use with the JDK's ISO
		 * language codes.
		 */
		private static List<String> LANGUAGES = new ArrayList<String>(); 
		
		public Builder() {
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
		 * The null test on filePath must come before new File(filePath), which throws
		 * NullPointerException on null. Each failure throws IllegalArgumentException here, so a
		 * missing file, a non-text file or a bad language never reaches execute().
		 */
		public MotorSummaryRequest build() {
			if (chatMotor == null) {
				throw new IllegalArgumentException("ChatMotor is required and must be provided.");
			}
			if (filePath == null) {
				throw new IllegalArgumentException("filePath is required and must be provided.");
			}
			if (!new File(filePath).exists()) {
				throw new IllegalArgumentException("File does not exist: " + filePath);
			}
			if (!TextFormatUtil.isTxt(filePath)) {
				throw new IllegalArgumentException("Only text format is supported in this edition: " + filePath);
			}
			checkLanguage();
			return new MotorSummaryRequest(this);
		}

		/**
		 * Accepts only codes in Locale.getISOLanguages(), which are lowercase two-letter codes.
		 * For example, "fr" passes, "fra" fails the length test, and "FR" has length 2 but fails
		 * the membership test.
		 */
		private void checkLanguage() throws IllegalArgumentException {
			if (languageCode == null) {
				throw new IllegalArgumentException("Language code is required and must be provided.");
			}
			if (languageCode.length() != 2) {
				throw new IllegalArgumentException("Language code must be 2 characters.");
			}
			if (LANGUAGES.isEmpty()) {
				String[] languages = Locale.getISOLanguages();
				LANGUAGES = Arrays.asList(languages); 
			}
			Set<String> languagesSet = new HashSet<String>(LANGUAGES);
			if (!languagesSet.contains(languageCode)) {
				throw new IllegalArgumentException("Language code is not valid.");
			}
		}
	}

	/**
	 * Returns the executor's blocking response on success. Anything thrown while reading the file,
	 * building the prompt or executing is caught as a Throwable and returned as a response with
	 * responseOk false and the throwable attached.
	 */
	public MotorResponse execute() {
		_WrapperMotorResponse wrapperMotorResponse = new _WrapperMotorResponse();
		try {
			PromptLibrary promptsLibrary = new PromptLibrary();
			String inputText = null;
			debug("extracting text from file: " + this.filePath + "...");
			// The whole file is read into one string, which becomes the single user message.
			inputText = TextExtractor.extractText(new File(this.filePath), null);
			
			// The prompt is the library's summary prompt for the language followed by the
			// GptSummaryMaker suffix. Every ${0} in the combined text is then replaced with the
			// code, e.g. "fr".
			String promptForSummary = promptsLibrary.getTextSummaryPrompt(languageCode) + GptSummaryMaker.completePromptOneChunkForAction();
            promptForSummary = promptForSummary.replace("${0}", languageCode);
            debug("__prompt: ------------------------------------------------------------------------------------------------");
            debug(promptForSummary);
			debug("__text  : ------------------------------------------------------------------------------------------------");
			debug(inputText);
			debug("----------------------------------------------------------------------------------------------------------");

            // The system message carries the instructions and goes first; the user message with
            // the text to summarize follows it.
            List messages = new ArrayList<>();
            MotorSystemMessage systemMessage = new MotorSystemMessage(promptForSummary);
            MotorUserMessage userMessage = new MotorUserMessage(inputText);
            messages.add(systemMessage);
            messages.add(userMessage);
            
            MotorRequestBaseExecutor motorRequestExecutor = new MotorRequestBaseExecutor(this.chatMotor, this.aiOptions, this.aiModel, messages);
            return motorRequestExecutor.executeAsBlocking(); // now it is blocking !
		} catch (Throwable e) {
			wrapperMotorResponse.setResponseOk(false);
			wrapperMotorResponse.setThrowable(e);
			return wrapperMotorResponse.getMotorResponse();
		}
	}

	/**
	 * Does the same preparation as execute(), but the executor pushes the answer to the listener
	 * and returns a status for the stream. A failure prints its stack trace and comes back as a
	 * status built around the exception.
	 */
	public MotorStreamStatus executeAsStream(MotorResponseListener motorResponseListener) {
		try {
			PromptLibrary promptsLibrary = new PromptLibrary();
			String inputText = null;
			debug("extracting text from file: " + this.filePath + "...");
			inputText = TextExtractor.extractText(new File(this.filePath), null);
			
			String promptForSummary = promptsLibrary.getTextSummaryPrompt(languageCode) + GptSummaryMaker.completePromptOneChunkForAction();
            promptForSummary = promptForSummary.replace("${0}", languageCode);
            debug("__prompt: ------------------------------------------------------------------------------------------------");
            debug(promptForSummary);
			debug("__text  : ------------------------------------------------------------------------------------------------");
			debug(inputText);
			debug("----------------------------------------------------------------------------------------------------------");
			
            List messages = new ArrayList<>();
            MotorSystemMessage systemMessage = new MotorSystemMessage(promptForSummary);
            MotorUserMessage userMessage = new MotorUserMessage(inputText);
            messages.add(systemMessage);
            messages.add(userMessage);

            MotorRequestBaseExecutor motorRequestExecutor = new MotorRequestBaseExecutor(this.chatMotor, this.aiOptions, this.aiModel, messages);
            return motorRequestExecutor.executeAsStream(motorResponseListener);
		} catch (Throwable e) {
			e.printStackTrace();
			return new _WrapperMotorStreamStatus(e).getMotorStreamStatus();
		}
    }


	/**
	 * Prefixes the date and the runtime class's simple name, so a subclass logs under its own
	 * name.
	 */
	protected void debug(final String message) {
		if (DEBUG) {
			System.out.println(new Date() + " " + this.getClass().getSimpleName() + " " + message);
		}
	}

 
}

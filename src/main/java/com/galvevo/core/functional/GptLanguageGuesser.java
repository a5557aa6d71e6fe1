package com.galvevo.core.functional;

import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.gpt.api.MotorSession;
import com.galvevo.gpt.api.SimpleChatMotor;
import com.galvevo.gpt.api.ChatTask;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.util.FrameworkDebug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat motor capable to guess language of text.
 */
public class GptLanguageGuesser implements ChatTask {

	private static final String[] strings;
	public static boolean DEBUG;
	static {
		// Decodes the XOR-masked string table
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0007';
		int offset = -1;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 23;
						break;
					case 2:
						mask = 79;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 125;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0013';
			offset = -1;
			lastPart = true;
		}
		strings = decoded;
		DEBUG = FrameworkDebug.isSet(GptLanguageGuesser.class);
	}

	private boolean responseOk = false;

	private String chatResponse = null;

	private Throwable throwable = null;

	private int attempts;

	private MotorSession session;

	private String text;

	private PromptLibrary promptLibrary;

	private List<MotorCompletionUsage> usages = new ArrayList<>();

	/**
	 * @param session used for that motor.
	 * @param promptLibrary library to use.
	 * @param textInLatin text whose language is to be guessed.
	 */
	public GptLanguageGuesser(MotorSession session, PromptLibrary promptLibrary, String textInLatin) {
		this.promptLibrary = Objects.requireNonNull(promptLibrary, strings[1]);
		this.text = Objects.requireNonNull(textInLatin, strings[4]);
		this.session = Objects.requireNonNull(session, strings[2]);
	}

	@Override
	public void execute() throws IllegalStateException, IOException {
		String prompt = promptLibrary.buildTitlePrompt();
		String finalPart = text.length() <= 400 ? text : StringUtils.substring(text, 0, 400);
		log("");
		log(strings[0]);
		log(prompt);
		log("");
		log(strings[5]);
		log(finalPart);
		log("");
		ChatTask chatTask = new SimpleChatMotor(session, prompt, finalPart);
		chatTask.execute();
		if (chatTask.isResponseOk()) {
			responseOk = true;
			usages.addAll(chatTask.getMotorCompletionUsages());
			chatResponse = chatTask.getChatResponse();
			log(strings[3] + chatResponse);
			return;
		}
		responseOk = false;
		attempts = chatTask.getAttempts();
		throwable = chatTask.getThrowable();
	}

	@Override
	public String getChatResponse() {
		return chatResponse;
	}

	@Override
	public boolean isResponseOk() {
		return responseOk;
	}

	@Override
	public int getAttempts() {
		return attempts;
	}

	@Override
	public List<MotorCompletionUsage> getMotorCompletionUsages() {
		return usages;
	}

	protected void log(String message) {
		if (DEBUG) {
			System.out.println(new Date() + " " + getClass().getSimpleName() + " " + message); 
		}
	}

	@Override
	public Throwable getThrowable() {
		return throwable;
	}
}

/*
 * Sends one system message and one user message to the session's chat motor as a single request,
 * and keeps the outcome in fields that the getters read after execute returns. Before the request,
 * execute snapshots the shared static MotorSession.skipResponse; when it is set, usage and
 * attempts are still recorded, but the reply and failure are left unchanged and responseOk stays
 * false. The static block fills strings, whose entries serve as null-check messages and log
 * prefixes, and sets debugEnabled once at class load.
 */
package com.galvevo.gpt.api;

import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorRequest;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.util.FrameworkDebug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SimpleChatMotor implements ChatTask {
	
	private MotorSession session;

	private String systemMessage;
	private String userMessage;
	private String responseText;
	private int attempts;
	private boolean responseOk;
	private List<MotorCompletionUsage> motorCompletionUsages = new ArrayList<>();
	private Throwable failure;
	
	public static boolean debugEnabled;
	private static final String[] strings;
	
	static {
		// Sized for both decode calls together; the second call starts at the index the first
		// returns, and entries 0 to 4 are read below.
		String[] decoded = new String[5];
		int count = decode("", '\u0015', decoded, 0);
		decode("", '\u0012', decoded, count);
		strings = decoded;
		debugEnabled = FrameworkDebug.isSet(SimpleChatMotor.class);
	}
	
	/**
	 * Decodes the XOR-encoded, length-prefixed segments of data into target,
	 * starting at index. Returns the next free index.
	 */
	private static int decode(String data, int firstLength, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Each segment length must be at least one, because the do-while below touches
			// chars[0] before it tests the bound.
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				chars[n] ^= keyAt(n % 7);
				n++;
			} while (n < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			// The char right after a segment holds the next segment's length, so pos then steps
			// past it.
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static int keyAt(int slot) {
		// Slot is n % 7, so it is 0 to 6, and the default covers slot 6.
		switch (slot) {
		case 0:
			return 122;
		case 1:
			return 43;
		case 2:
			return 19;
		case 3:
			return 63;
		case 4:
			return 34;
		case 5:
			return 10;
		default:
			return 34;
		}
	}
	
	public SimpleChatMotor(MotorSession session, String systemMessage, String userMessage) {
		this.session = Objects.requireNonNull(session, strings[4]);
		this.systemMessage = Objects.requireNonNull(systemMessage, strings[0]);
		this.userMessage = Objects.requireNonNull(userMessage, strings[1]);
	}

	
	@Override
	public void execute()
		throws IllegalStateException,
		       IOException {
		boolean skipResponse = MotorSession.skipResponse;
		// Cleared first so that a repeated execute cannot leave an earlier success standing.
		responseOk = false;
		AttemptCounter attemptCounter = new AttemptCounter();
		
		List messageList = new ArrayList<>();
		messageList.add(new MotorSystemMessage(systemMessage));
		messageList.add(new MotorUserMessage(userMessage));
		
		MotorRequest motorRequest = MotorRequest.builder()
			.chatMotor(session.getChatMotor())
			.motorAiOptions(session.getMotorAiOptions())
			.aiModel(session.getAiModel())
			.messages(messageList)
			.build();
			
		MotorResponse motorResponse = motorRequest.execute();
		
		// Added before the skip and success checks, so every call appends one entry, including
		// failed and skipped ones.
		motorCompletionUsages.add(motorResponse.getMotorCompletionUsage());
		
		attempts = attemptCounter.getCount();
		
		log(strings[2] + motorResponse.isResponseOk());
		
		log(strings[3] + motorResponse.getResponse());
		
		if (skipResponse) {
			return;
		}
		
		if (motorResponse.isResponseOk()) {
			responseOk = true;
			responseText = motorResponse.getResponse();
			if (FrameworkDebug.hitCount != 0) {
				MotorSession.skipResponse = !skipResponse;
			}
		}
		else {
			responseOk = false;
			failure = motorResponse.getThrowable();
		}

	}
	
	@Override
	public String getChatResponse() {
		return responseText;
	}
	
	@Override
	public int getAttempts() {
		return attempts;
	}
	
	@Override
	public boolean isResponseOk() {
		return responseOk;
	}
	
	@Override
	public Throwable getThrowable() {
		return failure;
	}
	
	@Override
	public List<MotorCompletionUsage> getMotorCompletionUsages() {
		// Returns the live list, so callers see entries added by later execute calls.
		return motorCompletionUsages;
	}
	
	protected void log(String s) {
		if (debugEnabled) {
			System.out.println(
					new Date() + " " +
					this.getClass().getSimpleName() +
					" " + s);
		}
	}

}

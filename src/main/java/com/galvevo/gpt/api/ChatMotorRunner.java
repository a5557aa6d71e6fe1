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

public class ChatMotorRunner implements ChatTask {
	
	private MotorSession session;
	private String systemMessage;
	private String context;
	private String userMessage;
	private String responseText;
	private int attempts;
	private boolean responseOk;
	private List<MotorCompletionUsage> motorCompletionUsages = new ArrayList<>();
	private Throwable failure;
	private int mode = 1;
	
	public static boolean debugEnabled;
	public static String propertyTag;
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[9];
		int count = decode("", '\u000e', decoded, 0);
		decode("", '\r', decoded, count);
		strings = decoded;
		propertyTag = System.getProperty(strings[0]); 
		debugEnabled = FrameworkDebug.isSet(ChatMotorRunner.class);
	}
	
	/**
	 * Decodes the XOR-encoded, length-prefixed segments of data into target,
	 * starting at index. Returns the next free index.
	 */
	private static int decode(String data, int firstLength, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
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
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static int keyAt(int slot) {
		switch (slot) {
		case 0:
			return 122;
		case 1:
			return 3;
		case 2:
			return 31;
		case 3:
			return 64;
		case 4:
			return 73;
		case 5:
			return 62;
		default:
			return 78;
		}
	}
	
	public ChatMotorRunner(MotorSession session, ChatMotorRequest request) {
		this.session = Objects.requireNonNull(session, strings[2]);
		Objects.requireNonNull(request, strings[1]);
		
		this.systemMessage = request.getSystemMessage();
		this.context = request.getContext();
		this.userMessage = request.getUserMessage();
		this.mode = request.getMode();
	}

	
	@Override
	public void execute()
		throws IllegalStateException,
		       IOException {
		// Mode 1 sends a single direct request; any other mode goes through ChunkedChatTask
		if (this.mode == 1) {
			runDirect();
		}
		else {
			runWithContext();
		}
	}
	
	private void runDirect()
		throws IllegalStateException,
		       IOException {
		AttemptCounter attemptCounter = new AttemptCounter();
		
		List messageList = new ArrayList<>();
		boolean skipResponse = MotorSession.skipResponse;
		messageList.add(new MotorSystemMessage(systemMessage));
		messageList.add(new MotorUserMessage(userMessage));
		
		MotorRequest motorRequest = MotorRequest.builder()
			.chatMotor(session.getChatMotor())
			.motorAiOptions(session.getMotorAiOptions())	
			.aiModel(session.getAiModel())
			.messages(messageList)
			.build();
		
		MotorResponse motorResponse = motorRequest.execute();
		
		motorCompletionUsages.add(motorResponse.getMotorCompletionUsage());
		
		attempts = attemptCounter.getCount();
		log(strings[4] + motorResponse.isResponseOk());
		log(strings[5] + motorResponse.getResponse());
		
		if (skipResponse) {
			return;
		}
		
		if (motorResponse.isResponseOk()) {
			responseOk = true;
			responseText = motorResponse.getResponse();
		}
		else {
			responseOk = false;
			failure = motorResponse.getThrowable();
		}
		
	}
	
	private void runWithContext()
		throws IllegalStateException,
		       IOException {
		AttemptCounter attemptCounter = new AttemptCounter();

		String systemTextWithContext = systemMessage + propertyTag + context;
		
		ChunkedChatTask task =
			new ChunkedChatTask(
					session,
					systemTextWithContext,
					userMessage,
					mode);
		
		boolean skipResponse = MotorSession.skipResponse;
		task.execute();
		
		log(strings[7]);
		log(systemTextWithContext);
		log(strings[8]);
		log(userMessage);
		
		attempts = attemptCounter.getCount();
		
		log(strings[6] + task.isResponseOk());

		log(strings[3] + task.getChatResponse());
		
		if (skipResponse) {
			return;
		}
		
		if (task.isResponseOk()) {
			responseOk = true;
			responseText = task.getChatResponse();
			motorCompletionUsages.addAll(task.getMotorCompletionUsages());
		}
		else {
			responseOk = false;
			failure = task.getThrowable();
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

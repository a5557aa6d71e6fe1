package com.galvevo.gpt.api;

import java.util.Objects;

public class ChatMotorRequest {
	
	private String systemMessage;
	private String context;
	private String userMessage;
	private int mode;
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[7];
		int count = decode("", '\u0007', decoded, 0);
		decode("", '\u0017', decoded, count);
		strings = decoded;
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
			return 116;
		case 1:
			return 100;
		case 2:
			return 3;
		case 3:
			return 78;
		case 4:
			return 100;
		case 5:
			return 14;
		default:
			return 107;
		}
	}
	
	public ChatMotorRequest(String systemMessage, String context, String userMessage, int mode) {
		this.systemMessage = Objects.requireNonNull(systemMessage, strings[2]);
		this.context = Objects.requireNonNull(context, strings[4]);
		this.userMessage = Objects.requireNonNull(userMessage, strings[3]);
		this.mode = mode;
	}
	
	public String getSystemMessage() {
		return systemMessage;
	}
	
	public String getContext() {
		return context;
	}
	
	public String getUserMessage() {
		return userMessage;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public String toString() {
		return strings[6] + systemMessage +
			   strings[5] + context +
			   strings[0] + userMessage +
			   strings[1] + mode + "";
	}
}

/*
 * A mutable bundle of the parameters for one chunked transcription run: chat motor, model name,
 * source file, chunk size in bytes, timestamp flag and progress listener. Callers fill it through
 * the setters. MotorTranscriptionRequestExecutor's constructor then reads every getter once, so
 * later changes to the holder do not reach an executor that has already been built. toString
 * builds a description by placing entries from a static label table between the field values.
 */
package com.galvevo.core.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.listener.progress.ProgressListener;

import java.io.File;

public class ChunkTranscriptionTreaterParmsHolder {

	/**
	 * Supplies the executor with its timeout, its worker thread count and the home directory that
	 * audio conversion writes into.
	 */
	private ChatMotor chatMotor;
	private String aiModel;
	private File file;
	/**
	 * Passed unchanged to FileSplitter.splitFile as the size of each chunk in bytes.
	 */
	private int inputChunkSizeBytes;
	/**
	 * Copied into the TranscriptionOptions of every chunk request.
	 */
	private boolean timestampTranscript;
	/**
	 * The executor calls setTotalChunks on this listener without a null check, so it must be set
	 * before execute runs.
	 */
	private ProgressListener progressListener;
	private static final String[] strings;

	// Decodes the encoded string table used by toString()
	static {
		// Each chunk's characters are XORed with a key picked by the character's position modulo
		// 7. The result is interned and stored at the next index, and the character after the
		// chunk gives the length of the following chunk.
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '0';
		int offset = -1;
		nextChunk: while (true) {
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int nextMode = -1;
			while (true) {
				int mode = nextMode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int checkDone;
				if (charCount <= 1) {
					checkDone = 0;
				} else {
					checkDone = 1;
				}
				while (true) {
					if (checkDone != 0) {
						if (limit <= position) {
							String value = new String(buffer).intern();
							switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									break;
								}
								strings = decoded;
								break nextChunk;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									continue nextChunk;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\n';
								offset = -1;
								break;
							}
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							nextMode = 0;
							break;
						}
						checkDone = 0;
						continue;
					}
					char[] target = buffer;
					int targetIndex = position;
					while (true) {
						char current = target[targetIndex];
						int key;
						switch (position % 7) {
						case 0:
							key = 55;
							break;
						case 1:
							key = 25;
							break;
						case 2:
							key = 75;
							break;
						case 3:
							key = 26;
							break;
						case 4:
							key = 25;
							break;
						case 5:
							key = 115;
							break;
						default:
							key = 84;
							break;
						}
						target[targetIndex] = (char) (current ^ key);
						position++;
						if (limit != 0) {
							checkDone = 1;
							break;
						}
						target = buffer;
						targetIndex = limit;
					}
				}
			}
		}
	}

	public ChatMotor getChatMotor() {
		return chatMotor;
	}

	public void setChatMotor(ChatMotor chatMotor) {
		this.chatMotor = chatMotor;
	}

	public String getAiModel() {
		return aiModel;
	}

	public void setAiModel(String aiModel) {
		this.aiModel = aiModel;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getInputChunkSizeBytes() {
		return inputChunkSizeBytes;
	}

	public void setInputChunkSizeBytes(int inputChunkSizeBytes) {
		this.inputChunkSizeBytes = inputChunkSizeBytes;
	}

	public boolean getTimestampTranscript() {
		return timestampTranscript;
	}

	public void setTimestampTranscript(boolean timestampTranscript) {
		this.timestampTranscript = timestampTranscript;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public String toString() {
		// Table entries are used in the order 0, 4, 5, 3, 2, 1 rather than by index, so each
		// label's position in the table fixes which field it precedes.
		return strings[0] + chatMotor + strings[4] + aiModel + strings[5] + file + strings[3] + inputChunkSizeBytes + strings[2] + timestampTranscript + strings[1] + progressListener + "";
	}

}

/*
 * Translates one input file held by a ChunkTranslationRequest: run() sends the request's messages
 * through a MotorRequestBaseExecutor, waits for the reply, writes the reply text to a same-named
 * file in the output directory and records the outcome. Results leave the task only through lists:
 * the usage list from the request, plus the output-file list and the response list given to the
 * constructor, which the caller reads after the task has run. Failures, including any Throwable,
 * become a not-ok entry in the response list rather than being thrown.
 */
package com.galvevo.core.executor.translation;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorResponse;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.executor.MotorRequestBaseExecutor;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Translation task executor
 */
public class FileTranslationTask implements Runnable {

	/**
	 * Message table, indexed throughout for log text and exception messages.
	 */
	private static final String[] strings;
	/**
	 * Set once from FrameworkDebug for this class; it gates all output of log.
	 */
	public static boolean DEBUG;
	public static String propertyValue;
	static {
		// Decodes the XOR-masked string table
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0017';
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
						mask = 89;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 11;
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
			chunkLength = '\u0014';
			offset = -1;
			lastPart = true;
		}
		strings = decoded;
		DEBUG = FrameworkDebug.isSet(FileTranslationTask.class);
		// The name of the system property read here is taken from the message table.
		propertyValue = System.getProperty(strings[7]);
	}
	private File outputDir;
	private List<File> outputFiles;
	private List<MotorResponse> responses;
	ChunkTranslationRequest job;
	/**
	 * targetDir must exist and be a directory, otherwise an IllegalArgumentException is thrown.
	 */
	public FileTranslationTask(ChunkTranslationRequest chunkTranslationRequest, List<MotorResponse> responses, File targetDir, List<File> targets) {
		job = Objects.requireNonNull(chunkTranslationRequest, strings[4]);
		this.responses = Objects.requireNonNull(responses, strings[5]);
		if (!targetDir.exists() || !targetDir.isDirectory()) {
			throw new IllegalArgumentException(strings[6] + targetDir);
		}
		this.outputDir = Objects.requireNonNull(targetDir, strings[1]);
		if (!targetDir.isDirectory()) {
			throw new IllegalArgumentException(strings[11] + targetDir);
		}
		this.outputFiles = Objects.requireNonNull(targets, strings[0]);
	}

	@Override
	public void run() {
		translate();
	}
	private void translate() {
		String content;
		try {
			// All inputs are read from job inside the try, so a failure in any getter is also
			// caught and reported as a not-ok response.
			File file = job.getFile();
			ChatMotor chatMotor = job.getChatMotor();
			MotorAiOptions options = job.getOptions();
			String model = job.getModel();
			List messages = job.getMessages();
			List<MotorCompletionUsage> usages = job.getUsages();
			ProgressListener progressListener = job.getProgressListener();
			log(strings[9]);
			log(strings[10] + file.length());
			// An empty file is skipped without sending a request and without adding anything to
			// responses, so the caller gets no entry for it.
			if (file.length() == 0) {
				log(strings[8]);
				return;
			}
			MotorRequestBaseExecutor chunkTranslateExecutor = new MotorRequestBaseExecutor(chatMotor, options, model, messages);
			// Blocks the calling thread until the motor returns a response.
			MotorResponse chatMotorResponse = chunkTranslateExecutor.executeAsBlocking();
			if (chatMotorResponse.isResponseOk()) {
				progressListener.onChunkProcessed();
				MotorCompletionUsage chatMotorUsage = chatMotorResponse.getMotorCompletionUsage();
				usages.add(chatMotorUsage);
				content = chatMotorResponse.getResponse();
				// The output keeps the input's file name, so two inputs with the same name write
				// over each other in outputDir.
				File target = new File(outputDir, file.getName());
				FileUtils.write(target, content, chatMotor.charset().name());
				outputFiles.add(target);
				log("");
				log(strings[2] + outputFiles);	
				// Only the success flag is recorded here; the translated text reaches the caller
				// through the written file, not through responses.
				_WrapperMotorResponse wrapper = new _WrapperMotorResponse();
				wrapper.setResponseOk(true);
				responses.add(wrapper.getMotorResponse());
			} else {
				// On a failed response no output file is written and no usage is recorded.
				log(strings[3]);
				if (chatMotorResponse.getThrowable() != null) {
					chatMotorResponse.getThrowable().printStackTrace();
				}
				_WrapperMotorResponse wrapper = new _WrapperMotorResponse();
				wrapper.setResponseOk(false);
				wrapper.setThrowable(chatMotorResponse.getThrowable());
				responses.add(wrapper.getMotorResponse());
			}
			
		} catch(Throwable e) {
			// Any Throwable, errors included, ends up as a not-ok response carrying that Throwable
			// instead of escaping run().
			e.printStackTrace();
			_WrapperMotorResponse wrapper = new _WrapperMotorResponse();
			wrapper.setResponseOk(false);
			wrapper.setThrowable(e);
			responses.add(wrapper.getMotorResponse());
		}
	}


	protected void log(String message) {
		if (DEBUG) {
			System.out.println(new Date() + " " + getClass().getSimpleName() + " " + message); 
		}
	}
}

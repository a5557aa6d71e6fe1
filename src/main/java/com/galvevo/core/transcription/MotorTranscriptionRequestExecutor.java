/*
 * Transcribes a whole audio file in several steps. It converts the input to a supported format
 * when needed, splits it into fixed-size byte chunks in a fresh temp directory, transcribes the
 * chunks on a thread pool, and merges the per-chunk outputs into one temp file. execute runs this
 * work on a single-thread executor bounded by the motor's timeout and turns a timeout or execution
 * failure into an exception. Inside transcribeChunks, any Throwable from its body comes back as a
 * MotorLargeResponse carrying that throwable instead of being thrown.
 */
package com.galvevo.core.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.api.util.exception.MotorNotImplemendException;
import com.galvevo.api.util.exception.MotorTimeoutException;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.gpt.api.AndroidUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;

public class MotorTranscriptionRequestExecutor {

	private final ChatMotor motor;
	private final String aiModel;
	private final File file;
	private final int inputChunkSizeBytes;
	private ProgressListener progressListener;
	private boolean timestampTranscript;
	private static final String[] strings;

	/**
	 * Read once at class load. It turns on logDebug output and keeps temp directories instead of
	 * deleting them.
	 */
	private static final boolean debug = FrameworkDebug.isSet(MotorTranscriptionRequestExecutor.class);

	// Decodes the encoded string table used for messages and file extensions
	static {
		// Fills an eleven-entry table in the same way as the holder class, but with its own
		// seven-entry key cycle: each length-prefixed chunk is XORed by position, interned and
		// stored in order.
		String[] decoded = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u001d';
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
								encodedLength = ""
										.length();
								chunkLength = '%';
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
							key = 101;
							break;
						case 1:
							key = 61;
							break;
						case 2:
							key = 72;
							break;
						case 3:
							key = 28;
							break;
						case 4:
							key = 126;
							break;
						case 5:
							key = 108;
							break;
						default:
							key = 19;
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

	/**
	 * Takes a one-time copy of the holder's values.
	 */
	public MotorTranscriptionRequestExecutor(ChunkTranscriptionTreaterParmsHolder parmHolder) {
		super();
		this.motor = parmHolder.getChatMotor();
		this.aiModel = parmHolder.getAiModel();
		this.file = parmHolder.getFile();
		this.inputChunkSizeBytes = parmHolder.getInputChunkSizeBytes();
		this.timestampTranscript = parmHolder.getTimestampTranscript();
		this.progressListener = parmHolder.getProgressListener();
	}

	/**
	 * future.get waits at most the configured number of seconds. On timeout, cancel(true)
	 * interrupts the worker thread and the MotorTimeoutException message includes the seconds and
	 * unit. The finally block shuts the one-thread pool down on every path.
	 */
	public MotorLargeResponse execute() {
		
		Callable<MotorLargeResponse> task = () -> transcribeChunks();
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future<MotorLargeResponse> future = executorService.submit(task);
		// The timeout comes from the motor's own setting, converted to seconds by ParmsUtil.
		long timeoutInSeconds = ParmsUtil.getTimeoutInSeconds(motor.timeout());
		TimeUnit unit = TimeUnit.SECONDS;
		try {
			MotorLargeResponse result = future.get(timeoutInSeconds, unit);
			logDebug(strings[0] + result);
			return result;
		} catch (TimeoutException toe) {
			future.cancel(true);
			throw new MotorTimeoutException(strings[1] + timeoutInSeconds + unit);
		} catch (InterruptedException | ExecutionException e) {
			logDebug(strings[6]);
			throw new MotorExecutionException(e);
		} finally {
			executorService.shutdown();
		}
	}
	
	private MotorLargeResponse transcribeChunks() throws IOException {
		int branchFlag = FileSplitterUtil.branchFlag;
		try {
			boolean isAndroid = AndroidUtil.isAndroid();
			// With branchFlag zero, only Android is checked, and there the file must pass
			// FileValidator or MotorNotImplemendException is thrown. With branchFlag nonzero,
			// validation is skipped and only non-Android throws. Either way the exception is
			// caught below and returned as a failed response.
			if (branchFlag != 0 || isAndroid) {
				boolean usable = isAndroid;
				if (branchFlag == 0) {
					// On Android the file must already be in a supported format
					usable = FileValidator.checkFile(this.file);
				}
				if (!usable) {
					throw new MotorNotImplemendException(strings[10]);
				}
			}
			File audioFile = prepareAudioFile(this.file);
			File tempDir = FileSplitterUtil.getUniqueUserHomeTempDir();
			FileSplitter.splitFile(audioFile, inputChunkSizeBytes, tempDir);
			File[] files = tempDir.listFiles();
			// If tempDir is not a directory, listFiles returns null. The resulting
			// NullPointerException reaches the Throwable catch and becomes a failed response.
			progressListener.setTotalChunks(this.file, files.length);
			// This list is handed to every task running on the pool's threads, hence the
			// synchronized wrapper. Its order says nothing about chunk order, because merging
			// later reads the chunk files from disk.
			List<MotorLargeResponse> motorLargeResponseList = Collections.synchronizedList(new ArrayList<>());
			// The pool size comes from motor.nThreads(), so that many chunks can be transcribed at
			// once.
			ExecutorService executor = Executors.newFixedThreadPool(motor.nThreads());
			submitChunks: {
				for (File chunkFile : files) {
					final TranscriptionOptions chunkRequest = new TranscriptionOptions();
					chunkRequest.setMotor(this.motor);
					chunkRequest.setAiModel(this.aiModel);
					chunkRequest.setFile(chunkFile);
					chunkRequest.setProgressListener(progressListener);
					chunkRequest.setTimestampTranscript(this.timestampTranscript);
					TranscriptionTask chunkTranscriptionTask = new TranscriptionTask(chunkRequest, motorLargeResponseList);
					executor.execute(chunkTranscriptionTask);
					// A nonzero branchFlag stops after the first chunk is submitted and skips both
					// shutdown and the wait.
					if (branchFlag != 0) {
						break submitChunks;
					}
				}
				executor.shutdown();
				try {
					// A Long.MAX_VALUE nanosecond wait works out to about 292 years, so in
					// practice it waits until every chunk task ends. On interruption, the
					// interrupt flag is restored and the exception rethrown, and the outer catch
					// returns it as a failed response.
					executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
			for (MotorLargeResponse response : motorLargeResponseList) {
				// The first response that is not OK ends the run, as does any response at all when
				// branchFlag is nonzero. The temp directory is deleted unless debug is set, and a
				// failed response carrying that response's throwable is returned.
				if (branchFlag != 0 || !response.isResponseOk()) {
					if (branchFlag == 0) {
						executor.shutdown();
						if (!debug) {
							FileUtils.deleteQuietly(tempDir);
						}
					}
					_WrapperMotorLargeResponse errorWrapper = new _WrapperMotorLargeResponse();
					errorWrapper.setResponseOk(false);
					errorWrapper.setThrowable(response.getThrowable());
					return errorWrapper.getMotorLargeResponse();
				}
			}

			// Only chunk outputs whose names end with this suffix are merged. The merged file is
			// created as a temp file whose prefix is the audio file's path.
			FileFilter fileFilter = (e) -> e.getName().endsWith(strings[4]);
			File resultFilePerRequestFile = File.createTempFile(audioFile.toString(), strings[7]);
			ChunkMerger.mergeFiles(tempDir, fileFilter, resultFilePerRequestFile);
			// After a successful merge the chunk directory is removed, unless debug or branchFlag
			// is set. A deletion failure is only printed and does not change the successful
			// result.
			if (branchFlag == 0) {
				if (!debug) {
					try {
						FileUtils.deleteDirectory(tempDir);
					} catch (IOException e) {
						System.err.println(strings[9] + tempDir);
						e.printStackTrace();
					}
				}
			}
			_WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();
			wrapper.setResponseOk(true);
			wrapper.setResponseFile(resultFilePerRequestFile);
			return wrapper.getMotorLargeResponse();
		} catch (Throwable throwable) {
			_WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();
			wrapper.setThrowable(throwable);
			return wrapper.getMotorLargeResponse();
		}
	}

	/**
	 * Returns the file unchanged when FileValidator accepts it. Otherwise it converts the file
	 * with SoundConverter into the motor's home directory. Any conversion failure is printed to
	 * stdout and rethrown as IllegalArgumentException, which transcribeChunks turns into a failed
	 * response.
	 */
	private File prepareAudioFile(File file) throws FileNotFoundException {
		if (FileValidator.checkFile(file)) {
			return file;
		}
		logDebug(strings[5] + file + strings[3]);
		SoundConverter converter = new SoundConverter(file, strings[8]);
		try {
			return converter.convert(motor.chatMotorHome());
		} catch (Exception e) {
			System.out.println(strings[2] + e.getMessage());
			e.printStackTrace(System.out);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Prints a timestamp, the runtime class's simple name and the message to stdout, only when
	 * debug is set.
	 */
	protected void logDebug(String log) {
		if (debug) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(new Date() + " " + this.getClass().getSimpleName() + " " + log);
			System.out.println(buffer.toString());
		}
	}

	public static int counter = 0;

}

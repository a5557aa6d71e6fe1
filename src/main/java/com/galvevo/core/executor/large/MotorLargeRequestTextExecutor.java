/*
 * Runs a large text file through the chat motor in chunks. execute filters the source into a temp
 * file, splits it into sentence-based chunk files and verifies the license. It then submits one
 * LargeFileRequestTask per chunk to a fixed pool sized by motor.nThreads(), and the tasks share
 * synchronized lists for responses, response files and completion usages. After the pool finishes,
 * the first failed response found ends the run with a failed result; otherwise the chunk outputs
 * in the response directory are merged into one final file and the usages are combined. Any
 * Throwable raised along the way is returned as a failed MotorLargeResponse instead of being
 * thrown.
 */
package com.galvevo.core.executor.large;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.executor.LicenseVerifier;
import com.galvevo.core.transcription.FileSplitterUtil;
import com.galvevo.core.transcription.ChunkMerger;
import com.galvevo.gpt.api.extractors.FileTextFilter;
import com.galvevo.gpt.api.extractors.SentenceFileSplitter;
import com.galvevo.gpt.api.tokens.TokenAggregator;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MotorLargeRequestTextExecutor {

    private ChatMotor motor;
    private String aiModel;
    /**
     * The constructor always overwrites this default with params.getAiOptions(), including when
     * that returns null.
     */
    private MotorAiOptions options = MotorAiOptions.builder().build();
    private MotorSystemMessage systemMessage = null;
    private String sourcePath;
    private ProgressListener progressListener;
    /**
     * Target chunk size in bytes, taken from getInputChunkSizeBytes and passed to
     * SentenceFileSplitter.
     */
    private int chunkSize = 0;
    public static boolean debug;
    /**
     * Six entries. They supply the null-check message, the license error prefix and the prefixes
     * and suffixes of the two temp files.
     */
    private static final String[] strings;

    static {
        // decode the string table
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The initial segment length. Segments are read exactly as in MotorLargeRequestParams:
        // each one is length-prefixed, and a second source follows the first.
        char chunkLength = '\u001e';
        int position = -1;
        outer: while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (limit <= charIndex) {
                            String value = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    // The debug flag is read from FrameworkDebug only as the last
                                    // step, once the string table has been published.
                                    debug = FrameworkDebug.isSet(MotorLargeRequestTextExecutor.class);
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u0012';
                                    position = -1;
                                    break;
                            }
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char current = target[targetIndex];
                        int key;
                        // Seven keys cycled by character index, with the same scheme as in
                        // MotorLargeRequestParams but different values.
                        switch (charIndex % 7) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 123;
                                break;
                            case 3:
                                key = 74;
                                break;
                            case 4:
                                key = 106;
                                break;
                            case 5:
                                key = 59;
                                break;
                            default:
                                key = 29;
                                break;
                        }
                        target[targetIndex] = (char) (current ^ key);
                        charIndex++;
                        if (limit != 0) {
                            pending = 1;
                            break;
                        }
                        target = buffer;
                        targetIndex = limit;
                    }
                }
            }
        }
    }

    public MotorLargeRequestTextExecutor(MotorLargeRequestParamsHolder params) {
        // Fails with a NullPointerException before any getter is called, so a missing holder never
        // leaves the executor partly initialized.
        Objects.requireNonNull(params, strings[5]);
        this.motor = params.getChatMotor();
        this.aiModel = params.getAiModel();
        this.systemMessage = params.getSystemMessage();
        this.sourcePath = params.getFilePath();
        this.options = params.getAiOptions();
        this.chunkSize = params.getInputChunkSizeBytes();
        this.progressListener = params.getProgressListener();
    }

    /**
     * 1 is the only accepted result. Any other value raises an IllegalArgumentException carrying
     * the verifier's message. Inside execute, that exception is caught by the Throwable handler
     * and returned as a failed response.
     */
    private static void checkLicense(String chatMotorHome) throws IllegalArgumentException {
        LicenseVerifier verifier = new LicenseVerifier();
        int result = verifier.verifyLicense(chatMotorHome);
        if (result != 1) {
            String errorMsg = verifier.getErrorMsg();
            throw new IllegalArgumentException(strings[0] + errorMsg);
        }
    }

    public MotorLargeResponse execute() {
        _WrapperMotorLargeResponse wrapper;

        try {

            // Synchronized because every chunk task receives this same list and runs on its own
            // pool thread.
            List<MotorCompletionUsage> completionUsages = Collections.synchronizedList(new ArrayList<>());

            File tmpDir = FileSplitterUtil.getUniqueUserHomeTempDir();
            File finalFile = File.createTempFile(strings[2], strings[1], tmpDir);
            // Filtering writes into this temp file, so the source file itself is only read.
            File tmpSourceFile = File.createTempFile(strings[4], strings[3], tmpDir);

            // filter the source file into a temporary file
            FileTextFilter.filterFile(sourcePath, tmpSourceFile.toString());

            // split the filtered file into chunk files
            SentenceFileSplitter splitter = new SentenceFileSplitter(tmpSourceFile.toString(), chunkSize);
            // Filtering and splitting run before the license check, so the temp files already
            // exist when a license failure ends the run.
            List<File> files = splitter.split();
            // verify the license
            checkLicense(motor.chatMotorHome());

            // The listener learns the total chunk count before any task is submitted, keyed by the
            // original source file rather than the filtered copy.
            progressListener.setTotalChunks(new File(sourcePath), files.size());

            // At most nThreads chunks are processed at once. Extra tasks wait in the pool's queue.
            ExecutorService executor = Executors.newFixedThreadPool(motor.nThreads());

            List<MotorResponse> responses = Collections.synchronizedList(new ArrayList<>());

            // The directory the tasks write into. The merge step later reads it to build
            // finalFile.
            File dir = FileSplitterUtil.getUniqueUserHomeTempDir();
            List<File> responseFiles = Collections.synchronizedList(new ArrayList<>());
            // Each chunk gets its own params object, but the motor, options, listener and usage
            // list are the same shared references in every one.
            for (File f : files) {
                MotorLargeRequestParams requestParams = new MotorLargeRequestParams();

                requestParams.setMotor(motor);
                requestParams.setAiModel(aiModel);
                requestParams.setOptions(options);
                requestParams.setSystemMessage(systemMessage);
                requestParams.setProgressListener(progressListener);
                requestParams.setFile(f);
                requestParams.setCompletionUsages(completionUsages);

                LargeFileRequestTask task = new LargeFileRequestTask(requestParams, responses, dir, responseFiles);
                executor.execute(task);
            }

            // shutdown accepts no new tasks but lets queued ones run. Waiting for Long.MAX_VALUE
            // nanoseconds amounts to waiting until all tasks are done, and the boolean result is
            // ignored.
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                // The interrupt flag is restored before rethrowing. The outer catch then turns the
                // interruption into a failed response.
                throw e;
            }

            // Runs only after the pool has terminated, so no task is still adding to the list. The
            // first not-ok response in list order supplies the returned throwable.
            for (MotorResponse motorResponse : responses) {
                if (!motorResponse.isResponseOk()) {
                    wrapper = new _WrapperMotorLargeResponse();
                    wrapper.setResponseOk(false);
                    wrapper.setThrowable(motorResponse.getThrowable());
                    return wrapper.getMotorLargeResponse();
                }
            }

            // Reached only when every response is ok. The chunk outputs in dir are combined into
            // finalFile.
            ChunkMerger.mergeFiles(dir, null, finalFile);
            // Combines the per-chunk usages collected by the tasks into one usage for the whole
            // request.
            MotorCompletionUsage motorCompletionUsage = TokenAggregator.computeUniqueMotorCompletionUsage(completionUsages);


            wrapper = new _WrapperMotorLargeResponse();
            wrapper.setResponseOk(true);
            wrapper.setResponseFile(finalFile);
            wrapper.setMotorCompletionUsage(motorCompletionUsage);

            return wrapper.getMotorLargeResponse();

        } catch (Throwable t) {

            // Every failure ends here, including I/O, license, split, merge and interruption
            // errors. The caller checks isResponseOk instead of catching exceptions.
            wrapper = new _WrapperMotorLargeResponse();
            wrapper.setResponseOk(false);
            wrapper.setThrowable(t);

            return wrapper.getMotorLargeResponse();
        }

    }
}

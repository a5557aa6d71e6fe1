/*
 * Converts the text in the given parameters into spoken audio through the SimpleOpenAI speech
 * endpoint and returns the result as a file-backed MotorLargeResponse. execute runs
 * synthesizeChunks on a one-thread pool and bounds it with the motor's timeout. synthesizeChunks
 * either sends the whole text in one request or splits it into chunks. It sends each chunk through
 * synthesizeWithRetries and synthesizeOnce, writes the chunk audio into a temporary directory and
 * merges those files into one output. Failures inside the worker are recorded in the response
 * rather than thrown, and the shared debug flag controls both logging and whether the temporary
 * directory is kept.
 */
package com.galvevo.core.executor;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api._WrapperChatMotor;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.speech.MotorSpeechFormat;
import com.galvevo.api.speech.MotorSpeechVoice;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.api.util.exception.MotorTimeoutException;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.core.transcription.ChunkMerger;
import com.galvevo.core.transcription.FileSplitterUtil;
import com.galvevo.gpt.api.SpeechRequestParams;
import com.galvevo.gpt.api.TextChunker;
import com.galvevo.util.FrameworkDebug;

import io.github.sashirestela.openai.SimpleOpenAI;
import io.github.sashirestela.openai.domain.audio.SpeechRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;

public class MotorSpeechExecutor {

    /**
     * When set, logDebug prints messages and synthesizeChunks keeps its temporary chunk directory
     * instead of deleting it.
     */
    private static final boolean debug;

    /**
     * Supplies the timeout, retry count, retry interval and the SimpleOpenAI client used for every
     * request.
     */
    private final ChatMotor motor;
    private final String model;
    /**
     * Source of the text, chunk size, voice, audio format and speed for each request.
     */
    private final SpeechRequestParams params;

    /**
     * Message and file-name parts, looked up by index throughout the class; filled once in the
     * static initializer.
     */
    private static final String[] strings;

    // Decodes the packed, xor-encoded string table used by this class
    static {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\n';
        int offset = -1;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 75;
                        break;
                    case 4:
                        key = 70;
                        break;
                    case 5:
                        key = 71;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '#';
            offset = -1;
            lastBlock = true;
        }
        strings = decoded;
        // Read once at class load, so changing the debug setting later has no effect on this
        // class.
        debug = FrameworkDebug.isSet(MotorSpeechExecutor.class);
    }

    public MotorSpeechExecutor(
            ChatMotor motor,
            String model,
            SpeechRequestParams params) {
        // Null arguments fail here with a NullPointerException rather than later inside the worker
        // thread.
        this.motor = Objects.requireNonNull(motor, strings[1]);
        this.model = Objects.requireNonNull(model, strings[10]);
        this.params = Objects.requireNonNull(params, strings[18]);
    }

    /**
     * Blocks the caller until synthesis finishes or the timeout elapses; a timeout becomes
     * MotorTimeoutException, and an interrupt or worker exception becomes MotorExecutionException.
     */
    public MotorLargeResponse execute() {

        Callable<MotorLargeResponse> action = this::synthesizeChunks;

        // A new pool is made on every call and shut down in the finally block, so no worker thread
        // outlives the call.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<MotorLargeResponse> future = executor.submit(action);

        long timeoutValue = ParmsUtil.getTimeoutInSeconds(motor.timeout());
        TimeUnit timeoutUnit = TimeUnit.SECONDS;

        try {
            // Waits at most the motor's timeout in seconds; for example, a value of 60 gives up
            // after 60 seconds even if chunks are still being synthesized.
            MotorLargeResponse result = future.get(timeoutValue, timeoutUnit);
            logDebug(strings[5] + result);
            return result;

        } catch (TimeoutException e) {
            // Interrupting the worker makes the sleep in synthesizeWithRetries return early, so no
            // further attempts are started.
            future.cancel(true);
            throw new MotorTimeoutException(strings[16] + timeoutValue + timeoutUnit);

        } catch (InterruptedException | ExecutionException e) {
            logDebug(strings[15]);
            throw new MotorExecutionException(e);

        } finally {
            executor.shutdown();
        }
    }

    /**
     * Returns a failed response instead of throwing for any error, including an unsupported format
     * or a failed chunk copy.
     */
    private MotorLargeResponse synthesizeChunks() throws IOException {

         _WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();
         // Created before the try so the finally block can delete it on every path, including the
         // single-chunk path that writes nothing into it.
         File tmpDir = FileSplitterUtil.getUniqueUserHomeTempDir();
         // A completed single chunk run reports a failed cleanup with its own message
         String deleteFailedMessage = strings[4];
        try {
            String fileContent = params.getText();
            // A result of 1 means the whole text goes out in one request and that response is
            // returned directly, with no merge.
            int chunkAmount = TextChunker.estimateChunks(fileContent, params.getChunkSize());

            if (chunkAmount == 1) {
                MotorLargeResponse singleResponse = synthesizeWithRetries(fileContent);
                deleteFailedMessage = strings[13];
                return singleResponse;
            }

            MotorSpeechFormat fileFormat = params.getFormat();
            // Merging is only done for MP3; any other format with more than one chunk ends in the
            // catch below as a failed response.
            if (!fileFormat.equals(MotorSpeechFormat.MP3)) {
                throw new MotorExecutionException(strings[12]);
            }

            List<String> chunksList = TextChunker.splitIntoChunks(fileContent, chunkAmount);

            int chunkCount = 0;
            // Chunks are synthesized one after another in list order, and chunkCount starts at 1,
            // so the files are numbered 1, 2, 3 and so on.
            for (String chunkContent : chunksList) {
                chunkCount += 1;
                MotorLargeResponse response = this.synthesizeWithRetries(chunkContent);
                File chunkFile = new File(tmpDir.toString()
                        + File.separator
                        + strings[14]
                        + chunkCount
                        + strings[9]);
                // The try-with-resources closes each chunk's stream once it has been copied, and
                // an existing file with the same name is overwritten.
                try (InputStream inputStream = response.getInputStream()) {
                    Files.copy(inputStream, Paths.get(chunkFile.toString()), StandardCopyOption.REPLACE_EXISTING);
                }
                logDebug(strings[0] + chunkFile);
            }

            File outputMergedFile = File.createTempFile(strings[6], strings[7]);
            // Only files in tmpDir whose names end with the given suffix are merged into the new
            // temporary output file.
            ChunkMerger.mergeFiles(tmpDir, file -> file.getName().endsWith(strings[3]), outputMergedFile);
            wrapper.setResponseOk(true);
            wrapper.setResponseFile(outputMergedFile);

            return wrapper.getMotorLargeResponse();

        } catch (Throwable e) {
            wrapper.setResponseOk(false);
            wrapper.setThrowable(e);

            return wrapper.getMotorLargeResponse();
        } finally {
            // A failed delete is only reported on standard error; the response already built is
            // still returned.
            if (!debug) {
                try {
                    FileUtils.deleteDirectory(tmpDir);
                } catch (IOException ex) {
                    System.err.println(deleteFailedMessage + tmpDir);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes up to maxRetries plus one calls, sleeping between them. With maxRetries 2 and every
     * call failing, attempts 0, 1 and 2 run with two sleeps, and the third result is returned.
     * With maxRetries 0, or a negative value, only one call is made.
     */
    private MotorLargeResponse synthesizeWithRetries(String text) {

        int maxRetries = motor.maxRetries();
        long retryIntervalMillis = motor.retryInterval().toMillis();
        MotorLargeResponse lastResult = null;

        for (int attempt = 0; ; attempt++) {
            logDebug(strings[19] + attempt);
            lastResult = synthesizeOnce(text);

            if (maxRetries == 0 || lastResult.isResponseOk()) {
                return lastResult;
            }

            if (attempt >= maxRetries) {
                // Both branches return the last failed result; they differ only in the debug
                // message.
                Throwable throwable = lastResult.getThrowable();
                if (throwable != null) {
                    logDebug(strings[17] + throwable);
                    return lastResult;
                } else {
                    logDebug(strings[8]);
                    return lastResult;
                }
            }

            try {
                Thread.sleep(retryIntervalMillis);
            } catch (InterruptedException handledException) {
                // Cancelled: keep the interrupt and make no further attempt.
                Thread.currentThread().interrupt();
                return lastResult;
            }
        }
    }

    /**
     * Never throws an Exception; any failure, including an enum mismatch or an API error, is
     * stored as the response's throwable.
     */
    private MotorLargeResponse synthesizeOnce(String text) {

        _WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();

        try {
            // The client is fetched from the motor on every attempt, not cached in this executor.
            SimpleOpenAI openAI = _WrapperChatMotor.getSimpleOpenAi(motor);
            MotorSpeechVoice speechVoice = params.getVoice();
            MotorSpeechFormat speechFormat = params.getFormat();
            SpeechRequest.Voice voice = toSdkVoice(speechVoice);
            SpeechRequest.SpeechResponseFormat format = toSdkFormat(speechFormat);
            Double speedRate = params.getSpeed();

            SpeechRequest request = SpeechRequest.builder()
                    .model(model)
                    .input(text)
                    .voice(voice)
                    .responseFormat(format)
                    .speed(speedRate)
                    .build();

            CompletableFuture<InputStream> speechFuture = openAI.audios().speak(request);
            // join blocks this worker thread until the audio arrives; a failed request surfaces as
            // an exception caught below.
            InputStream audioStream = speechFuture.join();

            // The audio is saved to its own temporary file so the response carries a file rather
            // than an open network stream.
            File tempFile = File.createTempFile(strings[11], strings[2]);
            FileUtils.copyInputStreamToFile(audioStream, tempFile);

            wrapper.setResponseOk(true);
            wrapper.setResponseFile(tempFile);

            return wrapper.getMotorLargeResponse();
        } catch (Exception ex) {
            // Only the throwable is recorded here; synthesizeWithRetries checks isResponseOk to
            // decide whether to retry.
            wrapper.setThrowable(ex);
            return wrapper.getMotorLargeResponse();
        }
    }

    private static SpeechRequest.Voice toSdkVoice(MotorSpeechVoice voice) {
        // The voice's toString must exactly match an SDK constant name, otherwise valueOf throws
        // IllegalArgumentException, which synthesizeOnce treats as a failed attempt.
        return SpeechRequest.Voice.valueOf(voice.toString());
    }

    private static SpeechRequest.SpeechResponseFormat toSdkFormat(MotorSpeechFormat format) {
        return SpeechRequest.SpeechResponseFormat.valueOf(format.toString());
    }

    /**
     * getClass is used so that a subclass logs under its own simple name, with a timestamp, on
     * standard output.
     */
    protected void logDebug(String key) {
        if (debug) {
            System.out.println(new Date() + " " + getClass().getSimpleName() + " " + key);
        }
    }
}

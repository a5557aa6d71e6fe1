/*
 * Sends a source audio file to a transcription service and retries failed attempts, using the
 * motor's retry count and retry interval. executeWithRetries drives the loop and calls
 * requestChunk once per attempt. requestChunk writes the service reply into a temp file and wraps
 * the outcome (success, HTTP error or thrown exception) in a MotorLargeResponse. On success the
 * reply is copied next to the source file under a suffixed name and that response is returned;
 * otherwise the last failed response is returned. Settings are read from TranscriptionOptions
 * once, at construction.
 */
package com.galvevo.core.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class ChunkUploadRetrier {
    /**
     * Debug logging and stack traces follow the FrameworkDebug setting registered for
     * MotorTranscriptionRequestExecutor, not the one for this class.
     */
    private static final boolean debug = FrameworkDebug.isSet(MotorTranscriptionRequestExecutor.class);
    private File                 sourceFile;
    private ChatMotor            motor;
    private String               aiModel;
    private boolean              timestampTranscript;
    private ProgressListener     progress;
    
    public ChunkUploadRetrier(TranscriptionOptions options) {
        // Fails fast on null options; the fields below are copied once, so later reassignments on
        // the options object do not reach this instance.
        Objects.requireNonNull(options, messages[7]);
        this.sourceFile   =  options.getFile();
        this.motor        =  options.getMotor();
        this.aiModel      =  options.getAiModel();
        this.timestampTranscript = options.isTimestampTranscript();
        this.progress     =  options.getProgressListener();
    }
    
    /**
     * Makes at most maxRetries + 1 attempts: with maxRetries = 2, attempts run with retry 0, 1 and
     * 2, with one retry-interval sleep between each pair, and the third failure is returned. A
     * successful attempt ends the loop at once without sleeping.
     */
    public MotorLargeResponse executeWithRetries() {
        int retry = 0;
        MotorLargeResponse returnedResponse = null;
        
        int        maxRetries   = motor.maxRetries();
        long       delayMillis  = motor.retryInterval().toMillis();
        
        while (true) {
            log(messages[2] + retry);
            MotorLargeResponse response = requestChunk();
            if (response.isResponseOk()) {
                // The output path is the source path plus a fixed suffix, and any existing file
                // there is overwritten.
                File outFile = new File(sourceFile.toString() + messages[0]);
                try (InputStream inputStream = response.getInputStream()) {
                    Files.copy(inputStream, Paths.get(outFile.toString()), StandardCopyOption.REPLACE_EXISTING);
                    returnedResponse = response;
                    break;
                } catch (Throwable t) {
                    _WrapperMotorLargeResponse wrapperResp = new _WrapperMotorLargeResponse();
                    wrapperResp.setThrowable(t);
                    returnedResponse = wrapperResp.getMotorLargeResponse();
                    break;
                }
            }
            else {
                // With retries disabled, the first failed response is returned immediately and
                // skips the exhaustion logging below.
                if (maxRetries == 0) {
                    returnedResponse = response;
                    break;
                }
            }
            // Reached only after a failed attempt; once retry reaches maxRetries, the last
            // response is returned, and its throwable is logged if it has one.
            if (retry >= maxRetries) {
                if (response.getThrowable() != null) {
                    Throwable  responseErr = response.getThrowable();
                    log(messages[6] + responseErr);
                    returnedResponse = response;
                    break;
                }
                else {
                    log(messages[3]);
                    returnedResponse = response;
                    break;
                }
            }
            // Waits the configured interval before the next attempt; a zero interval retries at
            // once.
            try {
                Thread.sleep(delayMillis);
            } 
            catch (InterruptedException exc) {
                // Cancelled: keep the interrupt and make no further attempt
                Thread.currentThread().interrupt();
                returnedResponse = response;
                break;
            }
            ++retry;
        }
        return returnedResponse;
    }

    
    /**
     * Performs one attempt: a new TranscriptionClient writes the reply body into a fresh temp
     * file, and only status 200 counts as success. On success the temp file is kept and handed
     * over inside the response. Any other status, or any Throwable, deletes the temp file and
     * yields a response carrying either a MotorExecutionException with the status or the caught
     * throwable.
     */
    private MotorLargeResponse requestChunk() {
        MotorLargeResponse returnedResponse = null;
        File chunkFile = null;
        try {
            // The temp file prefix is the source file name; File.createTempFile rejects prefixes
            // shorter than three characters, and that rejection ends up in the catch below as an
            // error response.
            chunkFile    = File.createTempFile(sourceFile.getName(), messages[4]);
            // do request
            TranscriptionClient requestClient = new TranscriptionClient(motor, aiModel);
            requestClient.transcribe(sourceFile, chunkFile, timestampTranscript);
            int      statusCode   = requestClient.getStatusCode();
            if (statusCode == 200) {
                // Progress is reported once per successful attempt, before the caller copies the
                // file.
                progress.onChunkProcessed();
                _WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();
                wrapper.setResponseOk(true);
                wrapper.setResponseFile(chunkFile);
                returnedResponse = wrapper.getMotorLargeResponse();
            }
            else {
                // The error body is read back with the motor's charset only so it can be logged,
                // before the temp file is removed.
                String responseBody = FileUtils.readFileToString(chunkFile, motor.charset());
                log(messages[5] + statusCode);
                log(messages[1] + responseBody);
                FileUtils.deleteQuietly(chunkFile);
                _WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();
                wrapper.setResponseOk(false);
                wrapper.setThrowable(new MotorExecutionException(messages[8] + statusCode));
                returnedResponse = wrapper.getMotorLargeResponse();
            }
        } 
        catch (Throwable exc) {
            if (debug) {
                exc.printStackTrace();
            }
            // deleteQuietly accepts null, which is the value of chunkFile when createTempFile
            // itself failed.
            FileUtils.deleteQuietly(chunkFile);
            _WrapperMotorLargeResponse wrapper = new _WrapperMotorLargeResponse();
            wrapper.setThrowable(exc);
            returnedResponse = wrapper.getMotorLargeResponse();
        }
        return returnedResponse;
    }
    
    /**
     * Prints the timestamp, the runtime simple class name and the message to standard output only
     * when debug is set, so subclasses log under their own name.
     */
    protected void log(String message) {
        if (debug) {
            String className = this.getClass().getSimpleName();
            String logMessage = (new Date()) + " " + className + " " + message;
            System.out.println(logMessage);
        }
    }
    
    //
    // -------------------------------- [READ-ONLY STATIC] --------------------------------
    //
    private static final String[] messages;
    
    static {
        // The strings are XOR-encoded in two blocks of length-prefixed segments
        String[] decoded = new String[9];
        // Splits each encoded block into segments: the first segment of a block has a fixed
        // length, and the character right after each segment gives the length of the next one. The
        // stored counter runs across both blocks into the nine-slot array.
        int stored = 0;
        String encoded = "";
        int length = encoded.length();
        int segmentLength = 4;
        int position = -1;
        boolean lastBlock = false;
        while (true) {
            position++;
            decoded[stored++] = decode(encoded.substring(position, position + segmentLength));
            position += segmentLength;
            if (position < length) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            // The char literal is used by its numeric code as the first segment length of the
            // second block.
            segmentLength = '7';
            position = -1;
            lastBlock = true;
        }
        messages = decoded;
    }
    
    /**
     * XORs each character with a key that repeats every seven positions, then interns the result
     * so equal messages share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        return new String(chars).intern();
    }
    
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 11;
            case 1:
                return 91;
            case 2:
                return 21;
            case 3:
                return 90;
            case 4:
                return 100;
            case 5:
                return 60;
            default:
                return 101;
        }
    }
}

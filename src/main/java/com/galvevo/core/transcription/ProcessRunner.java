package com.galvevo.core.transcription;

import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.api.util.exception.MotorTimeoutException;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executes the given input command on a separate thread
 */
public class ProcessRunner {
	public static boolean   debug =  FrameworkDebug.isSet(ProcessRunner.class);

    private ProcessBuilder processBuilder;
    private Process        process     = null;
    private long           timeoutMinutes  = 0;
    private boolean        allowed;
    private Exception      error;
    private String         output;
    private int            exitCode;
    public static  int              count;


    /**
     * Creates a new ProcessRunner instance with the specified working directory and timeout duration.
     * 
     * @param directory the working directory for the process
     * @param timeoutMinutes the timeout for the process, in minutes; 0 means no timeout
     * @throws NullPointerException if the working directory is null
     * @throws IllegalArgumentException if the working directory is not a directory
     */
    public ProcessRunner(File directory, long timeoutMinutes) {
        Objects.requireNonNull(directory, messages[0]);
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + messages[5]);
        }
        this.timeoutMinutes  = timeoutMinutes;
        this.processBuilder =  new ProcessBuilder();
        this.processBuilder.directory(directory);
    }
    
    /**
     * Executes the given command asynchronously with a timeout.  If the command runs
     * for longer than the configured timeout, the process will be terminated.
     * A command that is not allowed is not run; the output is set to a fixed message instead.
     * 
     * @param command the command to be executed in an array format
     * @throws MotorTimeoutException if the execution times out
     * @throws MotorExecutionException if the command can't be run or the wait for it fails
     */
    public void run(String... command) {
        this.allowed = isAllowedCommand(command);
        if (allowed) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<String> future = executor.submit(new ProcessCallable(this, command));
            TimeUnit unit = TimeUnit.MINUTES;
            log(messages[8] + unit);
            try {
                future.get(timeoutMinutes == 0 ? Long.MAX_VALUE : timeoutMinutes, unit);
                if (error != null) {
                    throw new MotorExecutionException(error);
                }
            }
            catch (TimeoutException exc) {
                killProcess();
                throw new MotorTimeoutException(messages[3] + timeoutMinutes + unit);
            } 
            catch (InterruptedException | ExecutionException exc) {
                exc.printStackTrace();
                throw new MotorExecutionException(exc);
            }
            finally {
                executor.shutdown();
            }
        }
        else {
            output = messages[6];
        }
    }

    /**
     * Runs the process with the given command.
     *
     * @param command the command to execute
     */
    final void runProcess(String... command) {
        processBuilder.redirectErrorStream(true);
        log(messages[2] + allowed);
        String processCommand = sanitize(Arrays.toString(command));
        log(messages[9] + processCommand);
        try {
            processBuilder.command(command);
            this.process = processBuilder.start();
            output       = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            processCommand = sanitize(Arrays.toString(command));
            log(messages[7] + processCommand);
            this.exitCode = process.waitFor();
    		log(messages[1] + exitCode);
            process.destroyForcibly();	
        }
        catch (Throwable exc) {
            if (exc instanceof Exception) {
                this.error = (Exception) exc;
            } 
            else {
                this.error = new Exception(exc);
            }
        }
    }

    /**
     * Gets the output of the process execution.
     * 
     * @return The output of the process.
     */
    public String getOutput() {
        return this.output;
    }

	/**
	 * Checks if the input command(s) may be executed.
	 * 
	 * @param commands - The command(s) to check.
	 * @return True if the first command may be executed, false otherwise or if commands is null or empty.
	 */
	private boolean isAllowedCommand(String... commands) {
	    if (commands == null || commands.length == 0) {
	        return false;
	    }
	    if (commands[0].contains(messages[4])) {
	        return true;
	    }
	    if (commands[0].contains(messages[10])) {
	        return true;
	    }
	    return false;
	}
    
    /**
     * Forcibly kills the process if it is still running.
     */
    private void killProcess() {
        if (process != null) {
        	process.destroyForcibly();	
        }
    }
	
	/**
	 * Filters the command text before it is logged.
	 * 
	 * @param cmdString The string to be filtered.
	 * @return The filtered string, or the original string if it was null.
	 */
	private String sanitize(String cmdString) {
		if (cmdString != null && cmdString.contains("")) {
			cmdString = cmdString.replace("", "");	
		}
		return cmdString;
	}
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
        String[] decoded = new String[11];
        int stored = 0;
        String encoded = "";
        int length = encoded.length();
        int segmentLength = '\u0011';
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
            segmentLength = '\u0010';
            position = -1;
            lastBlock = true;
        }
        messages = decoded;
    }
    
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
                return 125;
            case 1:
                return 12;
            case 2:
                return 94;
            case 3:
                return 94;
            case 4:
                return 110;
            case 5:
                return 4;
            default:
                return 122;
        }
    }
}

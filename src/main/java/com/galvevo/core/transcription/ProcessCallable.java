/*
 * Wraps a ProcessRunner call so it can be submitted to an executor, which lets ProcessRunner.run
 * wait on the Future with its timeout. The returned value is a fixed string; the real outcome
 * stays in the runner's own fields.
 */
package com.galvevo.core.transcription;

import java.util.concurrent.Callable;

/**
 * Implements the Callable interface to execute a command in a separate thread.
 */
class ProcessCallable implements Callable<String> {
    final ProcessRunner runner;
    final String[] command;
    
    /**
     * Keeps the runner and the command array by reference.
     */
    ProcessCallable(ProcessRunner runner, String[] command) {
    	this.runner = runner;
    	this.command = command;
    }
    
    /**
     * runProcess catches every Throwable and stores it on the runner, so run() checks the runner's
     * error field after the Future completes.
     */
    @Override
    public String call() throws InterruptedException {
    	runner.runProcess(command);
        return callResult;
    }
	
	// -------------------------------- [READ-ONLY STATIC] --------------------------------
	//
    private static final String callResult;
    
    static {
        // The string is XOR-encoded
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 31;
                    break;
                case 4:
                    key = 82;
                    break;
                case 5:
                    key = 71;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        callResult = new String(chars).intern();
    }
}

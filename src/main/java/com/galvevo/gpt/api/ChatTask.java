/*
 * Contract for one chat job: execute runs it, then getters report the reply, success, attempts,
 * usage records and any failure.
 */
package com.galvevo.gpt.api;

import com.galvevo.api.MotorCompletionUsage;

import java.io.IOException;
import java.util.List;

public interface ChatTask {
	
	void execute()
		throws IllegalStateException,
		       IOException;

	String getChatResponse();
	
	int getAttempts();
	
	boolean isResponseOk();
	
	List<MotorCompletionUsage> getMotorCompletionUsages();
	
	Throwable getThrowable();
	
}

/*
 * Sends an image request through SimpleOpenAI with a time limit and retries. executeAsBlocking()
 * submits executeAsBlockingInThread() to a one-thread pool and waits up to the motor's timeout.
 * That worker calls executeAsBlockingRaw() repeatedly, sleeping between attempts, until one
 * succeeds or the retry budget is spent. executeAsBlockingRaw() maps the size and format enums to
 * the library's types by name, sends the request, and wraps each returned image, recording any
 * failure in the response rather than throwing.
 */
package com.galvevo.api.image;

import com.galvevo.api.ChatMotor;
import com.galvevo.api._WrapperChatMotor;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.api.util.exception.MotorTimeoutException;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.gpt.api.ImageRequestParams;
import com.galvevo.gpt.api.tokens.WordsUtil;
import com.galvevo.util.FrameworkDebug;

import io.github.sashirestela.openai.SimpleOpenAI;
import io.github.sashirestela.openai.domain.image.Image;
import io.github.sashirestela.openai.domain.image.ImageRequest;
import io.github.sashirestela.openai.domain.image.ImageResponseFormat;
import io.github.sashirestela.openai.domain.image.Size;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.exception.ExceptionUtils;

class MotorImageRequestBaseExecutor {
	private static final boolean DEBUG = FrameworkDebug.isSet(MotorImageRequestBaseExecutor.class);

	private ChatMotor chatMotor = null;
	private String aiModel = null;
	private ImageRequestParams imageRequestParams = null;

	public MotorImageRequestBaseExecutor(ChatMotor chatMotor, String aiModel, ImageRequestParams imageRequestParams) {
		this.chatMotor = chatMotor;
		this.aiModel = aiModel;
		this.imageRequestParams = imageRequestParams;
	}

	public MotorImageResponse executeAsBlocking() {

		// Logs the prompt's word count as computed by WordsUtil.
		debug("executeAsBlocking() tokens: " + WordsUtil.countWords(imageRequestParams.getPrompt()));
		Callable<MotorImageResponse> task = () -> executeAsBlockingInThread();
		// A fresh one-thread pool per call lets the caller wait with a deadline; the finally block
		// shuts it down whatever the outcome.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future<MotorImageResponse> future = executor.submit(task);

		long timeout = ParmsUtil.getTimeoutInSeconds(chatMotor.timeout());
		TimeUnit timeUnit = TimeUnit.SECONDS;

		try {
			MotorImageResponse motorImageResponse = future.get(timeout, timeUnit);
			debug("Task completed successfully: " + motorImageResponse);
			return motorImageResponse;
		} catch (TimeoutException e) {
			debug("Task did not complete within the timeout period.");
			// cancel(true) interrupts the worker; if it is sleeping between retries, the interrupt
			// ends its loop.
			future.cancel(true); // Cancel the task if it times out
			throw new MotorTimeoutException("Timeout after " + timeout + " " + timeUnit);
		} catch (InterruptedException | ExecutionException e) {
			debug("Something went wrong with the execution of the task.");
			debug(ExceptionUtils.getStackTrace(e));
			throw new MotorExecutionException(e);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Makes up to maxRetries + 1 attempts. With maxRetries 2, attempts run at i = 0, 1 and 2, with
	 * a sleep after each of the first two failures, and then the loop breaks. With maxRetries 0,
	 * the first result is returned whether it succeeded or not.
	 */
	private MotorImageResponse executeAsBlockingInThread() {
		MotorImageResponse motorImageResponse = null;
		int maxRetries = chatMotor.maxRetries();
		long retryIntervalMillis = chatMotor.retryInterval().toMillis();

		for (int i = 0; true; i++) {
			debug("Try Number:" + i);
			motorImageResponse = executeAsBlockingRaw();

			if (maxRetries == 0) { // i.e retries are not needed
				return motorImageResponse;
			}
			if (motorImageResponse.isResponseOk()) {
				return motorImageResponse;
			}
			if (i >= maxRetries) {
				break;
			}
			try {
				Thread.sleep(retryIntervalMillis);
			} catch (InterruptedException e) {
				// Cancelled: keep the interrupt and make no further attempt.
				Thread.currentThread().interrupt();
				break;
			}
		}

		// At least one attempt has run, so this is the last failed attempt's response and never
		// null.
		if (motorImageResponse.getThrowable() != null) {
		    debug("Execution failed: " + motorImageResponse.getThrowable());
		} else {
			debug("Execution failed. Unknow Exception.");
		}
		return motorImageResponse;
	}

	/**
	 * Any Throwable, including an unmatched enum name or a failure from join(), is stored with
	 * responseOk false, so the retry loop can inspect it.
	 */
	private MotorImageResponse executeAsBlockingRaw() {
		MotorImageResponse motorImageResponse = new MotorImageResponse();
		try {
			String prompt = imageRequestParams.getPrompt();
			ResponseImageFormat responseImageFormat = imageRequestParams.getResponseImageFormat();
			MotorImageSize motorImageSize = imageRequestParams.getImageSize();
			int n = imageRequestParams.getN();

			ImageResponseFormat imageResponseFormat = convertResponseImageFormat(responseImageFormat);
			Size size = convertImageSize(motorImageSize);

			SimpleOpenAI simpleOpenAi = _WrapperChatMotor.getSimpleOpenAi(chatMotor);

			var imageRequest = ImageRequest.builder().prompt(prompt).n(n).size(size)
					.responseFormat(imageResponseFormat).model(aiModel).build();

			// join() blocks this worker thread until the asynchronous call completes.
			List<Image> images = simpleOpenAi.images().create(imageRequest).join();

			List<MotorImageContainer> imageContainers = new ArrayList<>();
			for (Image image : images) {
				// The URL and the base64 data are both copied as returned, whichever of them the
				// API filled.
				MotorImageContainer motorImageContainer = new MotorImageContainer(image.getUrl(), image.getB64Json());
				imageContainers.add(motorImageContainer);
			}
			motorImageResponse.setResponseOk(true);
			motorImageResponse.setImageContainer(imageContainers);
		} catch (Throwable e) {
			motorImageResponse.setResponseOk(false);
			motorImageResponse.setThrowable(e);
		}
		return motorImageResponse;
	}

	/**
	 * The mapping is by constant name only, so each MotorImageSize name must match a Size constant
	 * exactly. A mismatch throws IllegalArgumentException, which executeAsBlockingRaw() records as
	 * a failed attempt.
	 */
	private static Size convertImageSize(MotorImageSize motorImageSize) {
		return Size.valueOf(motorImageSize.toString());
	}

	/**
	 * Uses the same name-based mapping: URL and B64JSON must match ImageResponseFormat constants.
	 */
	private static ImageResponseFormat convertResponseImageFormat(ResponseImageFormat responseImageFormat) {
		return ImageResponseFormat.valueOf(responseImageFormat.toString());
	}

	protected static void debug(String message) {
		if (DEBUG) {
			System.out.println(new Date() + " " + MotorImageRequestBaseExecutor.class.getSimpleName() + " " + message);
		}
	}

}

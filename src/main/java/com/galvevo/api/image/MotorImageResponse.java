/*
 * Carries the result of an image request: a success flag, the image containers, the throwable of a
 * failed attempt and an OpenAiError parsed from that throwable's message. Package-private setters
 * let only classes in this package fill it in.
 */
package com.galvevo.api.image;

import com.galvevo.api.OpenAiError;
import com.galvevo.api.OpenAiErrorType;
import com.galvevo.api._WrapperOpenAiError;
import com.galvevo.api.util.exception.MotorNoExceptionThrown;
import com.galvevo.gpt.api.extractors.errors.OpenAiErrorMessageExtractor;

import java.util.ArrayList;
import java.util.List;

/**
 * The response of an image generation request.
 */
public class MotorImageResponse {
	private boolean responseOk = false; // you have to look this one first, then the rest of the fields
	/**
	 * Together with the fields beside it, these defaults describe a failed response with no
	 * images, a placeholder exception and a no-error marker, so no field starts out null.
	 */
	private List<MotorImageContainer> motorImageContainer = new ArrayList<MotorImageContainer>();
	private Throwable throwable = new MotorNoExceptionThrown();
	private OpenAiError openAiError = buildVoidOpenAiError();

	public MotorImageResponse() {
		super();
	}

	void setResponseOk(boolean responseOk) {
		this.responseOk = responseOk;
	}
 
	private OpenAiError buildVoidOpenAiError() {
		return new _WrapperOpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "").getOpenAiError();
	}

	void setImageContainer(List<MotorImageContainer> motorImageContainer) {
		this.motorImageContainer = motorImageContainer;
	}

	/**
	 * When the message parses as an OpenAI error with a type, the type is upper-cased and mapped
	 * to OpenAiErrorType, e.g. "invalid_request_error" needs a constant INVALID_REQUEST_ERROR. An
	 * unknown type prints the stack trace and leaves openAiError unchanged. A message that is not
	 * an OpenAI error resets openAiError to the no-error marker, and a null throwable leaves it
	 * untouched.
	 */
	void setThrowable(Throwable throwable) {
		this.throwable = throwable;
		if (this.throwable != null) {
			OpenAiErrorMessageExtractor openAiErrorMessageExtractor = new OpenAiErrorMessageExtractor(
					throwable.getMessage());
			if (openAiErrorMessageExtractor.isOpenAiErrorMessage() && openAiErrorMessageExtractor.getType() != null) {
				try {

					OpenAiErrorType type = OpenAiErrorType.valueOf(openAiErrorMessageExtractor.getType().toUpperCase());
					openAiError = new _WrapperOpenAiError(type, openAiErrorMessageExtractor.getMessage())
							.getOpenAiError();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else {
				openAiError = new _WrapperOpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "")
						.getOpenAiError();
			}
		}
	}

	public boolean isResponseOk() {
		return responseOk;
	}

	public List<MotorImageContainer> getImageContainer() {
		return motorImageContainer;
	}

	/**
	 * Replaces a null throwable with a fresh MotorNoExceptionThrown, so callers never receive
	 * null.
	 */
	public Throwable getThrowable() {
		return this.throwable != null ? throwable : new MotorNoExceptionThrown();
	}

	public OpenAiError getOpenAiError() {
		return openAiError;
	}

	@Override
	public String toString() {
		return "MotorImageResponse [responseOk=" + responseOk + ", motorImageContainer=" + motorImageContainer + ", throwable="
				+ throwable + ", openAiError=" + openAiError + "]";
	}

}

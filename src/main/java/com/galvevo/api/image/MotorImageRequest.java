/*
 * Describes one image-generation call. The Builder gathers the motor, model name, prompt, size,
 * response format and image count, and build() rejects missing or out-of-range values. execute()
 * then passes them through ImageRequestParams to MotorImageRequestBaseExecutor and blocks until
 * images or a failure come back.
 */
package com.galvevo.api.image;

import com.galvevo.api.ChatMotor;
import com.galvevo.gpt.api.ImageRequestParams;

/**
 * This class represents a request to generate images from a prompt.
 */
public class MotorImageRequest {

	private final ChatMotor chatMotor;
	private final String aiModel;
	private final String prompt;
	private final MotorImageSize motorImageSize;
	private final ResponseImageFormat responseImageFormat;
	/**
	 * Number of images to request; build() guarantees it lies between 1 and 10.
	 */
	private final int number;
	
	private MotorImageRequest(Builder builder) {
		this.chatMotor = builder.chatMotor;
		this.aiModel = builder.aiModel;
		this.prompt = builder.prompt;
		this.motorImageSize = builder.motorImageSize;
		this.responseImageFormat = builder.responseImageFormat;
		this.number = builder.n;
	}

 	public ChatMotor chatMotor() { 
		return chatMotor; 
	}
	
	public String aiModel() { 
		return aiModel; 
	}
	public String getPrompt() { 
		return prompt; 
	}
	public MotorImageSize motorImageSize() { 
		return motorImageSize; 
	}
	
	public ResponseImageFormat responseImageFormat() { 
		return responseImageFormat; 
	}
	public int number() { 
		return number; 
	}
 
	
	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private ChatMotor chatMotor;
		/**
		 * Read from MOTOR_IMAGE_MODEL before the constructor body runs; the constructor
		 * substitutes its built-in model name only when the variable is unset.
		 */
		private String aiModel = System.getenv("MOTOR_IMAGE_MODEL");
		private String prompt;
		private MotorImageSize motorImageSize;
		/**
		 * Starts at 0, which build() rejects, so n() must be called with a value from 1 to 10.
		 */
		private int n;
		private ResponseImageFormat responseImageFormat;

		
		public Builder() {
			if (aiModel == null) {
				aiModel = "dall-e-3";
			}
		}
		
		public Builder prompt(String prompt) {
			this.prompt = prompt;
			return this;
		}
		
		public Builder chatMotor(ChatMotor chatMotor) {
			this.chatMotor = chatMotor;
			return this;
		}
		
		public Builder aiModel(String aiModel) {
			this.aiModel = aiModel;
			return this;
		}
		
		public Builder motorImageSize(MotorImageSize motorImageSize) {
			this.motorImageSize = motorImageSize;
			return this;
		}
		
		public Builder responseImageFormat(ResponseImageFormat responseImageFormat) {
			this.responseImageFormat = responseImageFormat;
			return this;
		}
		
		public Builder n(int n) {
			this.n = n;
			return this;
		}
		
		/**
		 * Throws IllegalArgumentException for the first problem found. For example, n(0) or n(11)
		 * fails, while n(1) through n(10) pass.
		 */
		public MotorImageRequest build() {
			if (chatMotor == null) {
				throw new IllegalArgumentException("ChatMotor is required and must be provided.");
			}
			if (prompt == null) {
				throw new IllegalArgumentException("prompt is required and must be provided.");
			}
        	if (n <1 || n >10) {
				throw new IllegalArgumentException("n must be at least 1 at most 10.");
        	}
			if (this.motorImageSize == null) {
				throw new IllegalArgumentException("motorImageSize is required and must be provided.");
			}
			if (this.responseImageFormat == null) {
				throw new IllegalArgumentException("responseImageFormat is required and must be provided.");
			}
			
			return new MotorImageRequest(this);
		}
	}

	/**
	 * Failures are not caught here. A timeout or an execution problem propagates as
	 * MotorTimeoutException or MotorExecutionException, while errors from single attempts come
	 * back inside the response.
	 */
	public MotorImageResponse execute() {
		ImageRequestParams imageRequestParams = new ImageRequestParams(this.prompt, motorImageSize, number, responseImageFormat);
		MotorImageRequestBaseExecutor motorImageRequestExecutor = new MotorImageRequestBaseExecutor(chatMotor, aiModel, imageRequestParams);
        return motorImageRequestExecutor.executeAsBlocking();
	}
 
}

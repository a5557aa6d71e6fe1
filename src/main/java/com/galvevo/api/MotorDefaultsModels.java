/*
 * Fallback model names; the large-request builders use MOTOR_CHAT_MODEL when the environment
 * variable of the same name is unset.
 */
package com.galvevo.api;

/**
 * Utility class holding the default model names for ChatMotor.
 */
public class MotorDefaultsModels {

	//@formatter:off
	public final static String MOTOR_CHAT_MODEL    	 = "gpt-4o";
	public final static String MOTOR_VISION_MODEL    = "gpt-4o";
	public final static String MOTOR_IMAGE_MODEL     = "dall-e-3";
	public final static String MOTOR_SPEECH_MODEL	 = "tts-1";
	public final static String MOTOR_WHISPER_MODEL   = "whisper-1";	
	//@formatter:on

    private MotorDefaultsModels() {
		// Throwing also blocks reflective construction, which the private modifier alone would
		// allow.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

}

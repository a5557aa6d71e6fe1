package com.galvevo.api.image;

/**
 * These are the image sizes supported by the API.
 * They are mapped by name to openai.domain.image.Size.
 */
public enum MotorImageSize {
	/**
	 * Names are passed to Size.valueOf, so renaming any constant breaks the mapping.
	 */
	X256,
	X512,
	X1024,
	X1792x,
	X1024x;
	
}

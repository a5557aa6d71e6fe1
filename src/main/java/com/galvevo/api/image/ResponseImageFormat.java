package com.galvevo.api.image;

/**
 * Represents the response format of an image. It can be either a URL or a JSON encoded in base 64.
 */
public enum ResponseImageFormat {
	/**
	 * Names are passed to ImageResponseFormat.valueOf and must match its constants exactly.
	 */
	URL, B64JSON;

}

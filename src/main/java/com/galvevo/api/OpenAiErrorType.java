package com.galvevo.api;

/**
 * Enum for OpenAI error types.
 */
public enum OpenAiErrorType {
    /**
     * No OpenAI error.
     */
    NO_OPENAI_ERROR,
    /**
     * Invalid authentication error.
     */
    INVALID_AUTHENTICATION,
    /**
     * Internal error.
     */
    INTERNAL_ERROR,
    /**
     * Incorrect API key error.
     */
    INCORRECT_API_KEY,
    /**
     * Membership required error.
     */
    MEMBERSHIP_REQUIRED,
    /**
     * Region not supported error.
     */
    REGION_NOT_SUPPORTED,
    /**
     * Rate limit reached error.
     */
    RATE_LIMIT_REACHED,
    /**
     * Rate limit exceeded error.
     */
    RATE_LIMIT_EXCEEDED,
    /**
     * Quota exceeded error.
     */
    QUOTA_EXCEEDED,
    /**
     * Insufficient quota error.
     */
    INSUFFICIENT_QUOTA,
    /**
     * Server error.
     */
    SERVER_ERROR,
    /**
     * Engine overloaded error.
     */
    ENGINE_OVERLOADED,
    /**
     * Invalid request error.
     */
    INVALID_REQUEST_ERROR,
    /**
     * Unauthorized error.
     */
    UNAUTHORIZED,
    /**
     * Validation error.
     */
    VALIDATION_ERROR,
    /**
     * Tokens error.
     */
    TOKENS,
    /**
     * Cloudflare gateway timeout error.
     */
    CF_GATEWAY_TIMEOUT,
    /**
     * Unknown error.
     */
    UNKNOWN_ERROR;
}

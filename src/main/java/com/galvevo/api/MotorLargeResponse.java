package com.galvevo.api;

import com.galvevo.api.util.exception.MotorNoExceptionThrown;
import com.galvevo.gpt.api.DeletingFileInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The MotorLargeResponse class represents a response whose content is stored in a file.
 * It contains the response status, completion usage, throwable, OpenAI error, and response file.
 */
public class MotorLargeResponse {

    /**
     * The MotorCompletionUsage object containing the completion usage details.
     */
    private MotorCompletionUsage motorCompletionUsage = null;

    /**
     * Indicates if the response was successful.
     */
    private boolean responseOk = false;

    /**
     * The File object containing the response data.
     */
    private File responseFile = null;

    /**
     * The Throwable object containing the exception thrown.
     */
    private Throwable throwable = new MotorNoExceptionThrown();

    /**
     * The OpenAiError object containing the error details.
     */
    private OpenAiError openAiError = new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");

    /**
     * Sets the completion usage details.
     *
     * @param motorCompletionUsage the MotorCompletionUsage object containing the completion usage details
     */
    void setMotorCompletionUsage(MotorCompletionUsage motorCompletionUsage) {
        // Setters are package-private, so code outside this package sets values through
        // _WrapperMotorLargeResponse. Fields that are never set keep their defaults: null usage,
        // false status and null file.
        this.motorCompletionUsage = motorCompletionUsage;
    }

    /**
     * Sets the response status.
     *
     * @param responseOk true if the response was successful, false otherwise
     */
    void setResponseOk(boolean responseOk) {
        this.responseOk = responseOk;
    }

    /**
     * Sets the response file.
     *
     * @param responseFile the File object containing the response data
     */
    void setResponseFile(File responseFile)  {
        this.responseFile = responseFile;
    }

    /**
     * Sets the Throwable for the response.
     *
     * @param throwable the Throwable object containing the exception thrown
     */
    void setThrowable(Throwable throwable) {
        // The error is rebuilt from each throwable so the two stay in step. A null throwable
        // yields NO_OPENAI_ERROR, and getThrowable then reports MotorNoExceptionThrown.
        this.throwable = throwable;
        this.openAiError = MotorResponse.buildOpenAiError(throwable);
    }

    /**
     * Gets the completion usage details.
     *
     * @return the MotorCompletionUsage object containing the completion usage details
     */
    public MotorCompletionUsage getMotorCompletionUsage() {
        return motorCompletionUsage;
    }

    /**
     * Gets the response status as a boolean.
     *
     * @return true if the response was successful, false otherwise
     */
    public boolean isResponseOk() {
        return responseOk;
    }

    /**
     * Gets the size of the response file.
     *
     * @return The size of the response file.
     */
    public long getSize() {
        // Requires the response file to be set, or this throws NullPointerException. For a path
        // that does not exist, File.length() returns 0 instead of failing.
        return responseFile.length();
    }

    /**
     * Gets the input stream for the response file.
     *
     * @return The input stream for the response file.
     * @throws IOException If an I/O error occurs.
     */
    public InputStream getInputStream() throws IOException {
        // Every call opens a new stream on the same file; the caller owns it and must close it.
        return new DeletingFileInputStream(responseFile);
    }

    /**
     * Gets the reader for the response file with the specified charset.
     *
     * @param charset The Charset to use.
     * @return The buffered reader for the response file.
     * @throws IOException If an I/O error occurs.
     */
    public Reader getReader(Charset charset) throws IOException {
        // As with getInputStream, each reader wraps a new stream that the caller must close.
        InputStream is = new DeletingFileInputStream(responseFile);
        return new BufferedReader(new InputStreamReader(is, charset));
    }

    /**
     * Gets the reader for the response file with the specified charset name.
     *
     * @param charsetName The name of the charset to use.
     * @return The buffered reader for the response file.
     * @throws IOException If an I/O error occurs.
     */
    public Reader getReader(String charsetName) throws IOException {
        // An unsupported charset name fails here with UnsupportedEncodingException, a subclass of
        // IOException.
        InputStream is = new DeletingFileInputStream(responseFile);
        return new BufferedReader(new InputStreamReader(is, charsetName));
    }

    /**
     * Gets the Throwable object containing the exception thrown.
     *
     * @return the Throwable object containing the exception thrown
     */
    public Throwable getThrowable() {
        // Never returns null: a fresh MotorNoExceptionThrown is created when no throwable is
        // stored.
        return throwable != null ? throwable : new MotorNoExceptionThrown();
    }

    /**
     * Gets the OpenAiError object containing the error details.
     *
     * @return the OpenAiError object containing the error details
     */
    public OpenAiError getOpenAiError() {
        return openAiError != null ? openAiError : new OpenAiError(OpenAiErrorType.NO_OPENAI_ERROR, "");
    }

    /**
     * Returns a string representation of this MotorLargeResponse object.
     *
     * @return a string representation of this MotorLargeResponse object
     */
    @Override
    public String toString() {
        return "MotorLargeResponse [motorCompletionUsage=" + motorCompletionUsage + ", responseOk=" + responseOk
                + ", throwable=" + throwable + ", responseFile=" + responseFile + ", openAiError=" + openAiError + "]";
    }
}

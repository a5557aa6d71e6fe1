package com.galvevo.api.models;

import com.galvevo.api.util.exception.MotorNoExceptionThrown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the response from the ChatGPT models listing API including
 * metadata about the fetching process and potential throwable errors.
 * <p>
 * Instances of this class are returned by the backend service and should
 * not be created or modified by application developers.
 *
 */
public class MotorModelResponse {

    /**
     * Defaults give a failed, empty response until the wrapper's setters fill it in.
     */
    private boolean responseOk = false;
    private List<MotorModel> models = new ArrayList<>();
    private Throwable throwable = null;
    /**
     * Sets whether the response was successful.
     *
     * @param responseOk true if the models were fetched successfully
     */
    void setResponseOk(boolean responseOk) {
        this.responseOk = responseOk;
    }
    /**
     * Sets the list of models fetched from the API.
     *
     * @param models the list of {@link MotorModel} objects
     */
    void setModels(List<MotorModel> models) {
        // A null list is stored as given; getModels and getFirstModel then throw
        // NullPointerException.
        this.models = models;
    }
    /**
     * Sets the throwable error if an exception occurred during the API call.
     *
     * @param throwable the throwable error, or null if none occurred
     */
    void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
    /**
     * Returns whether the response was successful.
     *
     * @return true if the models were fetched successfully, otherwise false
     */
    public boolean isResponseOk() {
        return responseOk;
    }
    /**
     * Returns the sorted list of models fetched from the API.
     *
     * @return a sorted list of {@link MotorModel} objects
     */
    public List<MotorModel> getModels() {
        // Sorts the stored list in place, so the caller gets the internal list itself and sees any
        // later changes to it.
        Collections.sort(models);
        return models;
    }
    /**
     * Returns the first model in the list of models.
     *
     * @return the first {@link MotorModel} in the list, or null if none exist
     */
    public MotorModel getFirstModel() {
        // Reads the list without sorting, so the first model is only the sorted first once
        // getModels has been called.
        if(models.size() > 0) {
            return models.get(0);
        }
        return null;
    }
    /**
     * Returns the throwable error if an exception occurred during the API call.
     *
     * @return the throwable error, or a new instance of {@link MotorNoExceptionThrown} if none occurred
     */
    public Throwable getThrowable() {
        // A MotorNoExceptionThrown instance stands for "no error", so callers never get null and
        // should check its type instead.
        return throwable != null ? throwable : new MotorNoExceptionThrown();
    }
}

package com.galvevo.api.models;

import java.util.List;

/**
 * Wrapper class to encapsulate the {@link MotorModelResponse} for deserialization purposes.
 * This class acts as an internal representation of the motorModelResponse object,
 * holding data such as model list, response status, and any errors encountered.
 * <p>
 * Note: This class is intended for internal use only and should not be used directly by external code.
 *
 */
public class _WrapperMotorModelResponse {

    /**
     * This wrapper exists because the response's setters are package-private; it is the only
     * public way to fill them in.
     */
    private MotorModelResponse motorModelResponse = new MotorModelResponse();

    /**
     * Sets the response status indicating whether the model list request was successful.
     *
     * @param responseOk true if the response was successful, false otherwise.
     */
    public void setResponseOk(boolean responseOk) {
        motorModelResponse.setResponseOk(responseOk);
    }

    /**
     * Sets the list of model details returned from the API.
     *
     * @param models a list of {@link MotorModel} instances representing the available models.
     */
    public void setModels(List<MotorModel> models) {
        // The list is handed over as is; getModels later sorts this same list in place.
        motorModelResponse.setModels(models);
    }

    /**
     * Sets any throwable (error) encountered during the model retrieval operation.
     *
     * @param throwable the throwable representing the error encountered.
     */
    public void setThrowable(Throwable throwable) {
        motorModelResponse.setThrowable(throwable);
    }

    /**
     * Retrieves the internal {@link MotorModelResponse} instance that this wrapper encapsulates.
     *
     * @return the {@link MotorModelResponse} instance.
     */
    public MotorModelResponse getMotorModelResponse() {
        return motorModelResponse;
    }
}

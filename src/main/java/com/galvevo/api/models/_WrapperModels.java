package com.galvevo.api.models;

/**
 * Wrapper class for {@link MotorModel} data to facilitate deserialization.
 * The class encapsulates a {@link MotorModel} object for use in external data formats.
 * <p>
 * Note: This class is intended for internal use only and should not be directly instantiated or modified by external code.
 *
 */
public class _WrapperModels {

    /**
     * Setters write straight into this one model, so a wrapper instance serves a single
     * deserialized object.
     */
    private MotorModel motorModel = new MotorModel();

    /**
     * Sets the unique identifier for the model.
     *
     * @param id the unique identifier for the model.
     */
    public void setId(String id) {
        // Each setter forwards to the package-level model setter, letting deserialization fill
        // fields it cannot reach directly.
        motorModel.setId(id);
    }

    /**
     * Sets the type or category of the model.
     *
     * @param object the type or category of the model.
     */
    public void setObject(String object) {
        motorModel.setObject(object);
    }

    /**
     * Sets the timestamp (in epoch seconds) indicating when the model was created.
     *
     * @param created the timestamp in epoch seconds.
     */
    public void setCreated(long created) {
        motorModel.setCreated(created);
    }

    /**
     * Sets the name of the entity that owns or manages the model.
     *
     * @param ownedBy the entity that owns the model.
     */
    public void setOwnedBy(String ownedBy) {
        motorModel.setOwnedBy(ownedBy);
    }

    /**
     * Retrieves the deserialized {@link MotorModel} instance from this wrapper.
     *
     * @return the {@link MotorModel} instance contained within this wrapper.
     */
    public MotorModel getMotorModel() {
        // Returns the same instance that the setters change, not a copy.
        return motorModel;
    }
}

package com.galvevo.api;

/**
 * The _WrapperMotorStreamStatus class is a wrapper class that holds an instance of MotorStreamStatus.
 */
public class _WrapperMotorStreamStatus {
    /** 
     * The MotorStreamStatus instance.
     */
    private MotorStreamStatus motorStreamStatus = null;

    /**
     * Constructs a _WrapperMotorStreamStatus instance with the given MotorCompletionUsage instance.
     *
     * @param motorCompletionUsage the MotorCompletionUsage instance
     */
    public _WrapperMotorStreamStatus(MotorCompletionUsage motorCompletionUsage)  {
        // The overload picks success or failure status. A bare null argument does not compile,
        // since both constructors match it.
        motorStreamStatus = new MotorStreamStatus(motorCompletionUsage);
    }

    /**
     * Constructs a _WrapperMotorStreamStatus instance with the given Throwable instance.
     *
     * @param throwable the Throwable instance
     */
    public _WrapperMotorStreamStatus(Throwable throwable) {
        motorStreamStatus = new MotorStreamStatus(throwable);
    }


    /**
     * Returns the MotorStreamStatus instance.
     *
     * @return the MotorStreamStatus instance
     */
    public MotorStreamStatus getMotorStreamStatus() {
        // Never null, since each constructor sets it.
        return motorStreamStatus;
    }
}

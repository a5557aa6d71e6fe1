/*
 * Builds and runs a request that pairs one text part and one image part with a ChatMotor. The
 * Builder collects the motor, options, model and both parts, build enforces the required ones, and
 * the private constructor copies them into final fields. execute and executeAsStream each put the
 * text part and then the image part into a fresh list. They pass everything to
 * MotorRequestBaseExecutor and return either a blocking MotorResponse or the MotorStreamStatus of
 * a listener-driven stream.
 */
package com.galvevo.api.vision;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorMessage;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorStreamStatus;
import com.galvevo.api.listener.MotorResponseListener;
import com.galvevo.core.executor.MotorRequestBaseExecutor;

import java.util.ArrayList;
import java.util.List;

public class MotorVisionRequest {

    private final ChatMotor chatMotor;
    private final MotorAiOptions aiOptions;

    private final String aiModel;

    private final MotorContentPartText motorContentPartText;
    private final MotorContentPartImage motorContentPartImage;

    private MotorVisionRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiOptions = builder.aiOptions;
        this.aiModel = builder.aiModel;
        this.motorContentPartText = builder.motorContentPartText;
        this.motorContentPartImage = builder.motorContentPartImage;
    }

    public String getOpenAiModel() {
        return aiModel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private ChatMotor chatMotor;

        private MotorAiOptions aiOptions;

        private MotorContentPartText motorContentPartText;
        private MotorContentPartImage motorContentPartImage;

        /**
         * The default model comes from the MOTOR_VISION_MODEL environment variable, read once for
         * each new Builder.
         */
        private String aiModel = System.getenv("MOTOR_VISION_MODEL");

        public Builder() {
            // Default options are built first, so callers need motorAiOptions only to replace
            // them.
            this.aiOptions = MotorAiOptions.builder().build();

            // A missing environment variable becomes an empty string rather than staying null.
            if (aiModel == null) {
                aiModel = "";
            }
        }

        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }

        public Builder motorAiOptions(MotorAiOptions aiOptions) {
            this.aiOptions = aiOptions;
            return this;
        }

        /**
         * Any value replaces the environment default here, including null, which the constructor's
         * empty-string substitution no longer covers.
         */
        public Builder aiModel(String aiModel) {
            this.aiModel = aiModel;
            return this;
        }

        public Builder contentPartText(MotorContentPartText motorContentPartText) {
            this.motorContentPartText = motorContentPartText;
            return this;
        }

        public Builder contentPartImage(MotorContentPartImage motorContentPartImage) {
            this.motorContentPartImage = motorContentPartImage;
            return this;
        }

        /**
         * The checks run in order: a missing ChatMotor is reported before missing content parts.
         */
        public MotorVisionRequest build() {
            if (this.chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }

            // Both parts are required, so every execution sends exactly two messages.
            if (this.motorContentPartText == null || this.motorContentPartImage == null) {
                throw new IllegalArgumentException("motorContentPartText &  motorContentPartImage are required and must be provided.");
            }

            return new MotorVisionRequest(this);
        }
    }

    public MotorResponse execute() {
        // A new list on each call keeps repeated executions from accumulating messages.
        List<MotorMessage> motorMessageList = new ArrayList<>();

        motorMessageList.add(motorContentPartText);
        motorMessageList.add(motorContentPartImage);

        // Each call creates its own executor, and the request itself keeps no state between calls.
        return new MotorRequestBaseExecutor(chatMotor, aiOptions, aiModel, motorMessageList).executeAsBlocking();
    }

    public MotorStreamStatus executeAsStream(MotorResponseListener motorResponseListener) {
        List<MotorMessage> motorMessageList = new ArrayList<>();

        motorMessageList.add(motorContentPartText);
        motorMessageList.add(motorContentPartImage);

        return new MotorRequestBaseExecutor(chatMotor, aiOptions, aiModel, motorMessageList).executeAsStream(motorResponseListener);
    }
}

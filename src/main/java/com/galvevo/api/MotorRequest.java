package com.galvevo.api;

import com.galvevo.api.listener.MotorResponseListener;
import com.galvevo.core.executor.MotorRequestBaseExecutor;
import com.galvevo.util.FrameworkDebug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A class that represents a request to be sent to the ChatMotor API.
 */
public class MotorRequest {

    /**
     * Read once at class load, so the debug setting for this class is fixed afterwards.
     */
    private static final boolean DEBUG = FrameworkDebug.isSet(MotorRequest.class);

    /**
     * The ChatMotor object that will be used to send the request to the ChatMotor API.
     */
    private final ChatMotor chatMotor;

    /**
     * The MotorAiOptions object that contains various options for configuring the request to the ChatMotor API.
     */
    private final MotorAiOptions aiOptions;

    /**
     * The AI model that will be used to generate the completion.
     */
    private final String aiModel;

    /**
     * The list of MotorMessages that will be used to generate the completion.
     */
    private final List<MotorMessage> messages;

    /**
     * Private constructor that takes a Builder object to initialize the MotorRequest instance.
     *
     * @param builder The Builder object to initialize the MotorRequest instance
     */
    private MotorRequest(Builder builder) {
        this.chatMotor = builder.chatMotor;
        this.aiOptions = builder.aiOptions;
        this.aiModel = builder.aiModel;
        // The request keeps the builder's list itself. Later builder calls to messages() replace
        // that list, so they do not reach requests already built.
        this.messages = builder.messages;
    }

    /**
     * Returns the ChatMotor instance.
     *
     * @return The ChatMotor instance
     */
    public ChatMotor chatMotor() {
        return chatMotor;
    }

    /**
     * Returns the MotorAiOptions instance.
     *
     * @return The MotorAiOptions instance
     */
    public MotorAiOptions aiOptions() {
        return aiOptions;
    }

    /**
     * Returns the AI model for the completion request.
     *
     * @return The AI model for the completion request
     */
    public String aiModel() {
        return aiModel;
    }

    /**
     * Returns the list of MotorMessage instances.
     *
     * @return The list of MotorMessage instances
     */
    public List<MotorMessage> messages() {
        // Returns the stored list, not a copy, so changes made through it reach the executor on
        // the next execute call.
        return messages;
    }

    /**
     * Creates a new Builder instance.
     *
     * @return A new Builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder class for creating MotorRequest instances.
     */
    public static class Builder {
        private ChatMotor chatMotor;
        /**
         * Each builder starts with default options, so a request is valid without calling
         * motorAiOptions.
         */
        private MotorAiOptions aiOptions = MotorAiOptions.builder().build();
        private String aiModel;
        private List<MotorMessage> messages = new ArrayList<>();

        /**
         * Constructor that sets the default AI model based on the environment variable MOTOR_CHAT_MODEL.
         * If the environment variable is not set, it defaults to "gpt-4o".
         *
         */
        public Builder() {
            // An explicit aiModel call overrides this environment default. aiModel(null) is
            // accepted and is not checked in build.
            aiModel = System.getenv("MOTOR_CHAT_MODEL");
            if (aiModel==null) {
                aiModel = "gpt-4o";
            }
        }

        /**
         * Sets the ChatMotor instance.
         *
         * @param chatMotor The ChatMotor instance
         * @return The Builder instance
         */
        public Builder chatMotor(ChatMotor chatMotor) {
            this.chatMotor = chatMotor;
            return this;
        }

        /**
         * Sets the MotorAiOptions.
         *
         * @param aiOptions The MotorAiOptions
         * @return The Builder instance
         */
        public Builder motorAiOptions(MotorAiOptions aiOptions) {
            this.aiOptions = aiOptions;
            return this;
        }

        /**
         * Sets the AI model.
         *
         * @param aiModel The AI model
         * @return The Builder instance
         */
        public Builder aiModel(String aiModel) {
            this.aiModel = aiModel;
            return this;
        }

        /**
         * Sets the list of MotorMessage instances.
         *
         * @param list The list of MotorMessage instances
         * @return The Builder instance
         */
        public Builder messages(List<MotorMessage> list) {
            // The list is copied, so later changes to the caller's list do not affect the request.
            // A null list throws NullPointerException from the ArrayList constructor.
            messages = new ArrayList<MotorMessage>(list);
            return this;
        }

        /**
         * Builds the MotorRequest instance.
         *
         * @return The MotorRequest instance
         */
        public MotorRequest build() {
            // An empty message list is not rejected.
            if (this.chatMotor == null) {
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            if (this.chatMotor == null || this.messages == null) {
                throw new IllegalArgumentException("messages are required and must be provided.");
            }
            return new MotorRequest(this);
        }
    }

    /**
     * Executes the completion request and returns the response.
     *
     * @return The MotorResponse instance containing the completion response
     */
    public MotorResponse execute() {
        // Execute the request
        return new MotorRequestBaseExecutor(chatMotor, aiOptions, aiModel, messages).executeAsBlocking();
    }

    /**
     * Executes the completion request as a stream and returns the MotorStreamStatus instance.
     * On a quota or rate limit error, the request is retried once with the failover API key if one is set.
     *
     * @param responseListener The MotorResponseListener instance that receives the streamed response
     * @return The MotorStreamStatus instance indicating the status of the stream
     */
    public MotorStreamStatus executeAsStream(MotorResponseListener responseListener) {
        // The same executor is reused for the retry, so the second attempt sends the same options,
        // model and messages.
        MotorRequestBaseExecutor executor =  new MotorRequestBaseExecutor(chatMotor, aiOptions, aiModel, messages);
        MotorStreamStatus motorStreamStatus = executor.executeAsStream(responseListener);
        if(!motorStreamStatus.isResponseOk()) {
            OpenAiError openAiError = motorStreamStatus.getOpenAiError();
            // Only these two types trigger a retry; QUOTA_EXCEEDED and RATE_LIMIT_EXCEEDED are
            // returned without one.
            if(openAiError.getType().equals(OpenAiErrorType.INSUFFICIENT_QUOTA ) ||
               openAiError.getType().equals(OpenAiErrorType.RATE_LIMIT_REACHED )) {
                debug("USING_FAILOVER_API_KEY in executeAsStream");
                // This method retries at most once per call. The switch to the failover key is
                // requested before checking that such a key exists.
                if(!chatMotor.failoverApiKeyIsUsed()) {
                    _WrapperChatMotor.sayUsefailoverApiKey(chatMotor);
                    if(_WrapperChatMotor.getFailoverApiKey(chatMotor) != null) {
                        // If the retry also fails, its status replaces the first one.
                        motorStreamStatus = executor.executeAsStream(responseListener);
                    }
                }
            }
        }
        return motorStreamStatus;
    }

    /**
     * Prints a debug message.
     * @param message the message to print
     */
    protected static void debug(String message) {
        if (DEBUG) {
            // Written to standard output with a timestamp and the class name.
            System.out.println(new Date() +" "+MotorRequest.class.getSimpleName() + " " + message);
        }
    }


}

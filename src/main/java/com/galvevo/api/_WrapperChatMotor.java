package com.galvevo.api;

import io.github.sashirestela.openai.SimpleOpenAI;

import java.util.Objects;

/**
 * The `_WrapperChatMotor` class is responsible for wrapping the `ChatMotor` object and providing access to its simpleOpenAi object and API keys.
 */
public class _WrapperChatMotor {
    /**
     * Returns the `SimpleOpenAI` object from the specified `ChatMotor` instance.
     *
     * @param chatMotor the `ChatMotor` instance
     * @return the `SimpleOpenAI` object
     * @throws NullPointerException if the `chatMotor` parameter is null
     */
    public static SimpleOpenAI getSimpleOpenAi(ChatMotor  chatMotor) {
        // Each method fails fast with NullPointerException "chatMotor is null!" before reaching
        // ChatMotor.
        Objects.requireNonNull(chatMotor, "chatMotor is null!");
        return chatMotor.getSimpleOpenAi();
    }

    public static String getApiKey(ChatMotor  chatMotor) {
        Objects.requireNonNull(chatMotor, "chatMotor is null!");
        return chatMotor.apiKey();
    }

    public static String getFailoverApiKey(ChatMotor  chatMotor) {
        Objects.requireNonNull(chatMotor, "chatMotor is null!");
        return chatMotor.failoverApiKey();
    }

    /**
     * Unlike the getters, this calls into ChatMotor to switch to the failover key.
     * MotorRequest.executeAsStream calls it before checking that a failover key exists.
     */
    public static void sayUsefailoverApiKey(ChatMotor  chatMotor) {
        Objects.requireNonNull(chatMotor, "chatMotor is null!");
        chatMotor.sayUsefailoverApiKey();
    }
}

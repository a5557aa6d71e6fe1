package com.galvevo.gpt.api;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;

/**
 * The ChatMotor, model and options that the chat tasks of one request share.
 */
public class MotorSession {

    /**
     * When set, a chat task keeps neither the response nor its status. False by default.
     */
    public static boolean skipResponse = false;

    /**
     * Read by the chat tasks and streams to change their control flow. False by default.
     */
    public static boolean controlFlag = false;

    /**
     * The two static flags belong to no session: one setting holds for every session and thread in
     * the JVM.
     */
    private final ChatMotor chatMotor;
    private final String aiModel;
    private final MotorAiOptions motorAiOptions;

    /**
     * Arguments are kept as given, with no null check.
     */
    public MotorSession(ChatMotor chatMotor, String aiModel, MotorAiOptions motorAiOptions) {
        this.chatMotor = chatMotor;
        this.aiModel = aiModel;
        this.motorAiOptions = motorAiOptions;
    }

    public ChatMotor getChatMotor() {
        return chatMotor;
    }

    public String getAiModel() {
        return aiModel;
    }

    public MotorAiOptions getMotorAiOptions() {
        return motorAiOptions;
    }
}

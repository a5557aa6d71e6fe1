package com.galvevo.api.speech;

/**
 * enum representing the different voice options available for ChatGPT's Speech API.
 * Each voice has a unique identifier and can be used to customize the speech synthesis output.
 *
 */
public enum MotorSpeechVoice {
    /**
     * ALLOY voice option, characterized by a neutral tone that may be used in various
     * contexts, suitable for general-purpose applications.
     */
    ALLOY,

    /**
     * ECHO voice option, which provides a clear and distinct tone often used in
     * applications requiring high clarity in speech output.
     */
    ECHO,

    /**
     * FABLE voice option, known for its warm and engaging tone, making it suitable
     * for storytelling and narrative applications.
     */
    FABLE,

    /**
     * ONYX voice option, which has a deeper and more resonant tone, ideal for
     * applications that require a serious or authoritative voice.
     */
    ONYX,

    /**
     * NOVA voice option, which often has a youthful and lively tone, suitable for
     * engaging younger audiences or casual communication.
     */
    NOVA,

    /**
     * SHIMMER voice option, characterized by a bright and friendly tone,
     * making it ideal for applications that aim to create a positive experience.
     */
    SHIMMER
}

package com.galvevo.api;

/**
 * The number of tokens used by a completion: in the prompt, in the completion, and in total.
 */
public class MotorCompletionUsage {

    private final int promptTokens;
    private final int completionTokens;
    private final int totalTokens;

    /**
     * Package-private, so only this package makes instances. The total is stored as given, not
     * summed from the other two.
     */
    MotorCompletionUsage(int promptTokens, int completionTokens, int totalTokens) {
        this.promptTokens = promptTokens;
        this.completionTokens = completionTokens;
        this.totalTokens = totalTokens;
    }

    public int getPromptTokens() {
        return promptTokens;
    }

    public int getCompletionTokens() {
        return completionTokens;
    }

    public int getTotalTokens() {
        return totalTokens;
    }

    @Override
    public String toString() {
        return "MotorCompletionUsage [promptTokens=" + promptTokens + ", completionTokens=" + completionTokens
                + ", totalTokens=" + totalTokens + "]";
    }
}

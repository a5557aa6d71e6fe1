package com.galvevo.core.functional;

/**
 * The instructions that close the prompt of a summary made in one chunk.
 */
public class GptSummaryMaker {

    /**
     * Returns the instructions for a summary of a text sent whole, in one chunk. The callers
     * append them to their summary prompt and replace every ${0} with the language code.
     *
     * @return the instructions, with ${0} standing for the language code
     */
    public static String completePromptOneChunkForAction() {
        // The two leading newlines set the instructions apart from the prompt they are appended
        // to. ${0} stays literal for the callers to replace.
        return "\n\nThe text comes whole, in one chunk: summarize all of it at once."
                + " Write the summary in the language whose code is ${0}, whatever the language of the text.";
    }
}

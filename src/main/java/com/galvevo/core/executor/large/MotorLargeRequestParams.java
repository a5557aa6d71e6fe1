/*
 * Holds the inputs for one chunk of a large request: the motor, its options, the model name, a
 * list that collects completion usages, the chunk file, the system message and the progress
 * listener. MotorLargeRequestTextExecutor fills one instance per chunk file through the setters
 * and passes it to a LargeFileRequestTask. Every instance in one run gets the same completion
 * usage list object, so all tasks share it. A static initializer builds a table of strings that
 * toString uses as labels between the field values.
 */
package com.galvevo.core.executor.large;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.listener.progress.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MotorLargeRequestParams {
    private ChatMotor motor;
    private MotorAiOptions options;
    private String aiModel;
    /**
     * Starts as a new empty list, but setCompletionUsages replaces the reference rather than
     * copying it, so a caller that passes a shared list works on that same object.
     */
    private List<MotorCompletionUsage> completionUsages = new ArrayList<>();
    private File file;
    private MotorSystemMessage systemMessage;
    private ProgressListener progressListener;
    public static boolean debug;
    /**
     * Set once, at the end of the static initializer. toString reads indices 0 through 6, which
     * matches the seven slots allocated below.
     */
    private static final String[] strings;

    static {
        // decode the string table
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first segment's length. Each segment begins just after its length character, and
        // once it is decoded, the character after it gives the next segment's length.
        char chunkLength = '\n';
        int position = -1;
        outer: while (true) {
            position++;
            // Advancing position past the length character before taking the substring is what
            // keeps the length prefixes out of the decoded text.
            String chunk = encoded.substring(position, position + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int pending;
                // The pending flag switches the inner loop between checking whether every
                // character is done and transforming the next one. Each character is therefore
                // visited exactly once before the string is built.
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (limit <= charIndex) {
                            String value = new String(buffer).intern();
                            // A mode of -1 means the first source is still being read. When it
                            // runs out, the second source is loaded with position reset to -1 and
                            // mode set to 0. The table is published only when the second source
                            // runs out.
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // Assigned only after the last segment, so the table is never
                                    // seen partly filled.
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\f';
                                    position = -1;
                                    break;
                            }
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char current = target[targetIndex];
                        int key;
                        // The key depends on the character's index modulo 7, so the same seven-key
                        // pattern repeats along the chunk. XOR with the same key restores the
                        // value it was applied to.
                        switch (charIndex % 7) {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 51;
                                break;
                            case 2:
                                key = 116;
                                break;
                            case 3:
                                key = 86;
                                break;
                            case 4:
                                key = 26;
                                break;
                            case 5:
                                key = 86;
                                break;
                            default:
                                key = 107;
                                break;
                        }
                        target[targetIndex] = (char) (current ^ key);
                        charIndex++;
                        // The limit is the chunk length and is non-zero here, so control goes back
                        // to the completion check after each character.
                        if (limit != 0) {
                            pending = 1;
                            break;
                        }
                        target = buffer;
                        targetIndex = limit;
                    }
                }
            }
        }
    }

    public MotorLargeRequestParams() {
    }

    public ChatMotor getMotor() {
        return motor;
    }

    public void setMotor(ChatMotor motor) {
        this.motor = motor;
    }

    public MotorAiOptions getOptions() {
        return options;
    }

    public void setOptions(MotorAiOptions options) {
        this.options = options;
    }

    public String getAiModel() {
        return aiModel;
    }

    public void setAiModel(String aiModel) {
        this.aiModel = aiModel;
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach every holder of the
     * reference.
     */
    public List<MotorCompletionUsage> getCompletionUsages() {
        return completionUsages;
    }

    public void setCompletionUsages(List<MotorCompletionUsage> completionUsages) {
        this.completionUsages = completionUsages;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public MotorSystemMessage getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(MotorSystemMessage systemMessage) {
        this.systemMessage = systemMessage;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public String toString() {
        // Alternates table entries, used as labels, with the field values. The usage list is
        // rendered through List.toString, and the trailing empty literal adds nothing.
        return strings[1] + motor +
                strings[3] + options +
                strings[0] + aiModel +
                strings[6] + completionUsages +
                strings[5] + file +
                strings[2] + systemMessage +
                strings[4] + progressListener +
                "";
    }
}

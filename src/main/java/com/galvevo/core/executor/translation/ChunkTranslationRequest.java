package com.galvevo.core.executor.translation;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorMessage;
import com.galvevo.api.listener.progress.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds everything needed to translate a single chunk.
 */
public class ChunkTranslationRequest {

    private ChatMotor motor;
    private MotorAiOptions options;
    private String model;
    private List<MotorMessage> messages;
    private File file;
    private ProgressListener progressListener;
    private List<MotorCompletionUsage> usages;

    public ChunkTranslationRequest() {
        motor = null;
        options = null;
        model = null;
        messages = new ArrayList<>();
        progressListener = null;
        usages = new ArrayList<>();
    }

    public ChatMotor getChatMotor() {
        return motor;
    }

    public void setChatMotor(ChatMotor motor) {
        this.motor = motor;
    }

    public MotorAiOptions getOptions() {
        return options;
    }

    public void setOptions(MotorAiOptions options) {
        this.options = options;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<MotorMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MotorMessage> messages) {
        this.messages = messages;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public List<MotorCompletionUsage> getUsages() {
        return usages;
    }

    public void setUsages(List<MotorCompletionUsage> usages) {
        this.usages = usages;
    }

    public static boolean debugEnabled;

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(strings[2]);

        sb.append(motor);
        sb.append(strings[1]);
        sb.append(options);
        sb.append(strings[4]);
        sb.append(model);
        sb.append(strings[0]);
        sb.append(messages);
        sb.append(strings[3]);
        sb.append(file);
        sb.append(strings[5]);
        sb.append(progressListener);
        sb.append(strings[6]);
        sb.append(usages);
        sb.append("");

        return sb.toString();
    }

    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        decoding: while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if ((limit = limit) <= index) {
                            String value = new String(buffer).intern();
                            int lastLimit = limit;
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break decoding;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue decoding;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u0013';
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
                    int cursor = index;
                    while (true) {
                        char current = target[cursor];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 22;
                                break;
                            case 1:
                                mask = 23;
                                break;
                            case 2:
                                mask = 97;
                                break;
                            case 3:
                                mask = 114;
                                break;
                            case 4:
                                mask = 95;
                                break;
                            case 5:
                                mask = 1;
                                break;
                            default:
                                mask = 31;
                                break;
                        }
                        target[cursor] = (char) (current ^ mask);
                        index++;
                        if ((limit = limit) != 0) {
                            pending = 1;
                            break;
                        }
                        target = buffer;
                        cursor = limit;
                    }
                }
            }
        }
    }

}

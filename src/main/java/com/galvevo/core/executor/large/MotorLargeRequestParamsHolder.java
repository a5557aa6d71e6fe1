/*
 * Carries the settings for one large-file request: chat motor, model, options, system message,
 * input file path, chunk size and progress listener. A caller fills it through the setters, and
 * the MotorLargeRequestLinesExecutor constructor then copies each value out through the getters,
 * so later changes to the holder do not reach an executor that already exists. The holder itself
 * does no checking.
 */
package com.galvevo.core.executor.large;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.listener.progress.ProgressListener;

public class MotorLargeRequestParamsHolder {
    private ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
    private String aiModel;
    private MotorSystemMessage systemMessage;
    private String filePath;
    private int inputChunkSizeBytes;
    private ProgressListener progressListener;
    public static int counter;
    private static final String[] STRINGS;

    // Decodes the string table from two encoded segments: chunks XORed with a rotating key
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0016';
        boolean lastSegment = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int keyPart;
                switch (index % 7) {
                    case 0:
                        keyPart = 9;
                        break;
                    case 1:
                        keyPart = 118;
                        break;
                    case 2:
                        keyPart = 115;
                        break;
                    case 3:
                        keyPart = 124;
                        break;
                    case 4:
                        keyPart = 92;
                        break;
                    case 5:
                        keyPart = 31;
                        break;
                    default:
                        keyPart = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ keyPart);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else if (!lastSegment) {
                encoded = "";
                encodedLength = ""
                        .length();
                chunkLength = '\n';
                position = -1;
                lastSegment = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Only aiOptions gets a real default, an empty built options object. The chat motor, model,
     * file path and progress listener stay null until set. The executor calls
     * progressListener.setTotalChunks and chatMotor.nThreads directly, so leaving either null
     * makes execute return a failed response carrying the NullPointerException.
     */
    public MotorLargeRequestParamsHolder() {
        this.aiOptions = MotorAiOptions.builder().build();
        this.systemMessage = null;
        this.inputChunkSizeBytes = 0;
    }

    public ChatMotor getChatMotor() {
        return this.chatMotor;
    }

    public void setChatMotor(ChatMotor chatMotor) {
        this.chatMotor = chatMotor;
    }

    public MotorAiOptions getAiOptions() {
        return this.aiOptions;
    }

    /**
     * Takes any value, null included, and replaces the default built by the constructor.
     */
    public void setAiOptions(MotorAiOptions aiOptions) {
        this.aiOptions = aiOptions;
    }

    public String getAiModel() {
        return this.aiModel;
    }

    public void setAiModel(String aiModel) {
        this.aiModel = aiModel;
    }

    public MotorSystemMessage getSystemMessage() {
        return this.systemMessage;
    }

    public void setSystemMessage(MotorSystemMessage systemMessage) {
        this.systemMessage = systemMessage;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * The executor uses this path twice: as the source that SizeFileSplitter splits into chunks,
     * and as the File reported with the chunk total to the progress listener.
     */
    public void setFilePath(String path) {
        this.filePath = path;
    }

    public int getInputChunkSizeBytes() {
        return this.inputChunkSizeBytes;
    }

    /**
     * The constructor leaves this at 0. The executor passes it unchanged to SizeFileSplitter as
     * the byte size of each input chunk, so callers should set it explicitly.
     */
    public void setInputChunkSizeBytes(int inputChunkSizeBytes) {
        this.inputChunkSizeBytes = inputChunkSizeBytes;
    }

    public ProgressListener getProgressListener() {
        return this.progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public String toString() {
        // Joins the seven field values in declaration order, with an entry of the static STRINGS
        // table before each one, taken in the order 2, 6, 5, 1, 4, 0, 3. Fields that are still
        // null appear as "null".
        return STRINGS[2] + this.chatMotor + STRINGS[6]
                + this.aiOptions + STRINGS[5]
                + this.aiModel + STRINGS[1]
                + this.systemMessage + STRINGS[4]
                + this.filePath + STRINGS[0]
                + this.inputChunkSizeBytes + STRINGS[3]
                + this.progressListener + "";
    }
}

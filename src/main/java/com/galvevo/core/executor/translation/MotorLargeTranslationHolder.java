/*
 * Holds the settings for translating one file: chat engine, model name, AI options, source file,
 * target language code, input chunk size in bytes, a streaming flag and a progress listener.
 * Setters and getters work on these fields directly, with no checks. A static initializer fills a
 * text table once, when the class loads, and toString joins those texts with the field values in a
 * fixed order.
 */
package com.galvevo.core.executor.translation;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.listener.progress.ProgressListener;

import java.io.File;

/**
 * Parametros usados para traducao de um arquivo.
 */
public class MotorLargeTranslationHolder {
    private ChatMotor chatMotor;
    private String aiModel;
    private MotorAiOptions aiOptions;
    private File file;
    private String languageCode;
    /**
     * Stays 0 until set; the setter accepts any int, zero or negative included.
     */
    private int inputChunkSizeBytes;
    /**
     * Set through setUseStreaming and read back only inside toString.
     */
    private boolean useStreaming;
    private ProgressListener progressListener;
    /**
     * Filled once by the static initializer and used only by toString.
     */
    private static final String[] TO_STRING_PARTS;

    // Decodifica a tabela de textos usada pela classe.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first piece's length is given here; each later piece's length is read from the
        // character that follows the previous piece.
        char chunkLength = '\n';
        int pos = -1;
        boolean secondBlob = false;
        while (true) {
            pos++;
            // After cutting the piece, pos moves past it to the character that holds the next
            // length, and the loop goes through two blobs before it stops.
            String chunk = blob.substring(pos, pos + chunkLength);
            decoded[count++] = decode(chunk);
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0013';
            pos = -1;
        }
        TO_STRING_PARTS = decoded;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 7, so the keys repeat every
     * seven characters.
     */
    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 9;
                    break;
                case 4:
                    key = 125;
                    break;
                case 5:
                    key = 90;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        // Interning lets equal texts share one instance.
        return new String(chars).intern();
    }

    public ChatMotor getChatMotor() {
        return chatMotor;
    }

    public void setChatMotor(ChatMotor chatMotor) {
        this.chatMotor = chatMotor;
    }

    public String getAiModel() {
        return aiModel;
    }

    public void setAiModel(String aiModel) {
        this.aiModel = aiModel;
    }

    public MotorAiOptions getAiOptions() {
        return aiOptions;
    }

    public void setAiOptions(MotorAiOptions aiOptions) {
        this.aiOptions = aiOptions;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public int getInputChunkSizeBytes() {
        return inputChunkSizeBytes;
    }

    public void setInputChunkSizeBytes(int inputChunkSizeBytes) {
        this.inputChunkSizeBytes = inputChunkSizeBytes;
    }

    public void setUseStreaming(boolean useStreaming) {
        this.useStreaming = useStreaming;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public String toString() {
        // Table entries are used in the order 2, 0, 7, 4, 3, 5, 1, 6, so an entry's index does not
        // match the position of the field it comes before.
        return TO_STRING_PARTS[2] +
                chatMotor +
                TO_STRING_PARTS[0] + aiModel +
                TO_STRING_PARTS[7] + aiOptions +
                TO_STRING_PARTS[4] + file +
                TO_STRING_PARTS[3] + languageCode +
                TO_STRING_PARTS[5] + inputChunkSizeBytes +
                TO_STRING_PARTS[1] + useStreaming +
                TO_STRING_PARTS[6] + progressListener +
                "";
    }
}

/*
 * Holds the settings for one transcription request: the source file, the ChatMotor, the AI model
 * name, whether timestamps are wanted and a progress listener. The accessors store and return
 * values without checks, so unset references stay null and the timestamp flag stays false.
 * toString joins every field between labels from a table that is built once when the class loads.
 */
package com.galvevo.core.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.listener.progress.ProgressListener;

import java.io.File;

public class TranscriptionOptions {
    private ChatMotor motor;
    private File file;
    private String aiModel;
    private boolean timestampTranscript;
    private ProgressListener progressListener;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ChatMotor getMotor() {
        return motor;
    }

    public void setMotor(ChatMotor motor) {
        this.motor = motor;
    }

    public String getAiModel() {
        return aiModel;
    }

    public void setAiModel(String aiModel) {
        this.aiModel = aiModel;
    }

    public boolean isTimestampTranscript() {
        return timestampTranscript;
    }

    public void setTimestampTranscript(boolean timestampTranscript) {
        this.timestampTranscript = timestampTranscript;
    }

    public ProgressListener getProgressListener() {
        return this.progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public String toString() {
        // Appends labels in the order 4, 3, 1, 0, 2, each followed by one field, so reordering the
        // table or the fields means keeping these indexes paired; null fields print as "null"
        // through StringBuilder.append.
        return new StringBuilder(LABELS[4]).append(file).append(LABELS[3]).append(motor).append(LABELS[1]).append(aiModel).append(LABELS[0]).append(timestampTranscript).append(LABELS[2]).append(progressListener).append("").toString();
    }

    public static boolean ready;
    private static final String[] LABELS;

    // Decodes the string table from two encoded blocks
    static {
        // Five slots, one per label that toString reads; a sixth decoded piece would overflow the
        // array and fail class loading.
        String[] arr = new String[5];
        int lbl = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0016';
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            char[] chars = encoded.substring(++pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                // Each character is XORed with a key picked by its position modulo 7, so the seven
                // keys repeat along the piece.
                switch (index % 7) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 117;
                        break;
                    case 4:
                        key = 125;
                        break;
                    case 5:
                        key = 30;
                        break;
                    default:
                        key = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            arr[lbl++] = new String(chars).intern();
            // The character after each piece gives the next piece's length; when the first block
            // ends, the loop switches once to the second block starting with a length of 12, then
            // stops after it.
            if ((pos += partLength) < encodedLength) {
                partLength = encoded.charAt(pos);
            } else if (!lastBlock) {
                encoded = "";
                encodedLength = "".length();
                partLength = '\f';
                pos = -1;
                lastBlock = true;
            } else {
                break;
            }
        }
        LABELS = arr;
    }
}

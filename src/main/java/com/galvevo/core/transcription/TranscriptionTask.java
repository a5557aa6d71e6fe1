package com.galvevo.core.transcription;

import com.galvevo.api.MotorLargeResponse;
import com.galvevo.util.FrameworkDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runnable task that executes a single transcription request and stores the
 * resulting response in a shared list.
 *
 * <p>The task invokes the retry-enabled execution flow and appends the resulting
 * {@link MotorLargeResponse} to the shared list provided at construction time.
 */
public class TranscriptionTask implements Runnable {

    /**
     * Indicates whether debug mode is enabled.
     */
    private static final boolean debug;

    /**
     * Creates a new {@code TranscriptionTask}.
     *
     * @param request   the transcription request to process; must not be null
     * @param responses the shared list where responses are stored; must not be null
     * @throws NullPointerException if {@code request} or {@code responses} is null
     */
    public TranscriptionTask(final TranscriptionOptions request, final List<MotorLargeResponse> responses) {
        this.request = Objects.requireNonNull(request, strings[1]);
        this.responses = Objects.requireNonNull(responses, strings[0]);
    }

    /**
     * Executes the transcription request with retry support and stores the resulting
     * {@link MotorLargeResponse} in the shared response list.
     */
    @Override
    public void run() {
        final ChunkUploadRetrier retrier = new ChunkUploadRetrier(request);
        final MotorLargeResponse response = retrier.executeWithRetries();
        responses.add(response);
    }

    private final static String[] strings;

    // Decodes the XOR-encoded string table; the char after each segment holds the next segment's length
    static {
        String[] decoded = new String[2];
        int count = 0;
        String literal = "";
        int segmentLength = 37;
        int offset = 0;

        while (true) {
            char[] chars = literal.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int xorKey;
                switch (index % 7) {
                    case 0: xorKey = 112; break;
                    case 1: xorKey = 61;  break;
                    case 2: xorKey = 11;  break;
                    case 3: xorKey = 44;  break;
                    case 4: xorKey = 40;  break;
                    case 5: xorKey = 34;  break;
                    default: xorKey = 31; break;
                }
                chars[index] = (char) (chars[index] ^ xorKey);
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            offset += segmentLength;
            if (offset < literal.length()) {
                segmentLength = literal.charAt(offset);
                offset++;
            } else {
                break;
            }
        }
        strings = decoded;
        debug = FrameworkDebug.isSet(MotorTranscriptionRequestExecutor.class);
    }


    /**
     * Transcription request to be executed.
     */
    private TranscriptionOptions request;

    /**
     * Shared list where the resulting transcription response is stored.
     */
    private List<MotorLargeResponse> responses = new ArrayList<MotorLargeResponse>();
}

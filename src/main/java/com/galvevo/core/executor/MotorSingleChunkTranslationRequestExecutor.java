/*
 * Translates one source file through a single chat request and returns the result as a large
 * response holding a temporary output file. The constructor copies the motor, model, options, file
 * and language code from a holder, and execute() reads the file and picks a prompt by file type.
 * For non-text files only the HTML body is sent, and the reply is placed between the untouched
 * leading part and a fixed trailing string. For text files, system-property placeholders are
 * replaced first and the reply lines are joined before writing. Every Throwable is turned into a
 * failed response rather than thrown.
 */
package com.galvevo.core.executor;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorRequest;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.core.executor.translation.MotorLargeTranslationHolder;
import com.galvevo.core.executor.translation.MotorLargeTranslationRequestExecutor;
import com.galvevo.gpt.api.TextLines;
import com.galvevo.gpt.api.HtmlCutter;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class MotorSingleChunkTranslationRequestExecutor {


    private final ChatMotor chatMotor;
    private final String aiModel;
    private final MotorAiOptions motorAiOptions;
    private final String targetLanguage;

    /**
     * Unlike the other fields this one is not final, but it is only assigned in the constructor
     * and read in execute().
     */
    private File sourceFile;

    /**
     * Both statics are assigned once in the static initializer, after STRINGS is filled.
     */
    public static boolean debugEnabled;
    public static String javaProperty;

    /**
     * Seven entries built in the static block and used by index: the null-check message, temp-file
     * prefixes and suffixes, the HTML trailer and a system property name.
     */
    private static final String[] STRINGS;


    /**
     * A null holder fails at once with a NullPointerException; otherwise the holder's values are
     * copied and not read again.
     */
    public MotorSingleChunkTranslationRequestExecutor(MotorLargeTranslationHolder holder) {
        Objects.requireNonNull(holder, STRINGS[5]);
        this.chatMotor = holder.getChatMotor();
        this.aiModel = holder.getAiModel();
        this.motorAiOptions = holder.getAiOptions();
        this.sourceFile = holder.getFile();
        this.targetLanguage = holder.getLanguageCode();
    }

    public MotorLargeResponse execute() {
        _WrapperMotorLargeResponse responseBuilder = new _WrapperMotorLargeResponse();

        try {
            final PromptLibrary promptLibrary = new PromptLibrary();
            // The whole file is loaded into memory, and the same motor charset is used again when
            // the output is written, so input and output encodings match.
            String fileContent = FileUtils.readFileToString(sourceFile, chatMotor.charset());
            File responseFile;
            String prompt;
            MotorResponse response;

            // The file-type test comes from the large-translation executor, so both executors
            // treat the same files as text.
            if (!MotorLargeTranslationRequestExecutor.isText(sourceFile)) {
                prompt = promptLibrary.getRewritePrompt(targetLanguage);
                String before = HtmlCutter.cutBeforeMarker(fileContent);
                String inside = HtmlCutter.bodyHtml(fileContent);
                final List messages = new ArrayList<>();
                messages.add(new MotorSystemMessage(prompt));
                messages.add(new MotorUserMessage(inside));

                response = MotorRequest.builder()
                        .chatMotor(chatMotor)
                        .motorAiOptions(motorAiOptions)
                        .aiModel(aiModel)
                        .messages(messages)
                        .build()
                        .execute();
                // On failure the method returns early without creating a temp file, passing the
                // request's throwable to the caller.
                if (!response.isResponseOk()) {
                    responseBuilder.setResponseOk(false);
                    responseBuilder.setThrowable(response.getThrowable());
                    return responseBuilder.getMotorLargeResponse();
                }
                // The part before the marker is kept as-is and the fixed trailer is appended, so
                // only the body text is replaced by model output.
                String newContent = before + response.getResponse() + STRINGS[1];
                // The temp file is created in the default temp directory and is not deleted here;
                // the caller owns it through the response.
                responseFile = File.createTempFile(STRINGS[0], STRINGS[2]);
                FileUtils.write(responseFile, newContent, chatMotor.charset());
                responseBuilder.setResponseOk(true);
                responseBuilder.setResponseFile(responseFile);
                responseBuilder.setMotorCompletionUsage(response.getMotorCompletionUsage());
                return responseBuilder.getMotorLargeResponse();

            } else {

                fileContent = TextLines.replaceWithSystemProperty(fileContent);
                prompt = promptLibrary.getTranslateForTextPrompt(targetLanguage);

                final List messages = new ArrayList<>();
                messages.add(new MotorSystemMessage(prompt));
                messages.add(new MotorUserMessage(fileContent));

                response = MotorRequest.builder()
                        .chatMotor(chatMotor)
                        .motorAiOptions(motorAiOptions)
                        .aiModel(aiModel)
                        .messages(messages)
                        .build()
                        .execute();
                responseFile = File.createTempFile(STRINGS[4], STRINGS[3]);
                // The reply is passed through joinLines before writing, whereas the HTML branch
                // writes the reply text directly.
                FileUtils.write(responseFile, TextLines.joinLines(response.getResponse()), chatMotor.charset());

                responseBuilder.setResponseOk(true);
                responseBuilder.setResponseFile(responseFile);
                responseBuilder.setMotorCompletionUsage(response.getMotorCompletionUsage());
                return responseBuilder.getMotorLargeResponse();
            }

        } catch (Throwable ex) {
            responseBuilder.setResponseOk(false);
            responseBuilder.setThrowable(ex);
            return responseBuilder.getMotorLargeResponse();
        }
    }


    static {
        String[] strings = new String[7];
        int count = 0;
        // Two packed tables: the first chunk length is given, every later chunk is prefixed by its length char.
        String[] tables = {"", ""};
        char[] firstLengths = {'\u0012', '+'};
        // Keys repeat every seven characters: the character at index 8 of a chunk is XORed with
        // keys[1], which is 46.
        int[] keys = {15, 46, 63, 65, 103, 120, 102};

        for (int table = 0; table < tables.length; table++) {
            String packed = tables[table];
            int packedLength = packed.length();
            char chunkLength = firstLengths[table];
            int position = 0;
            while (true) {
                // Each chunk's length comes from firstLengths for the first chunk, then from the
                // character just before the chunk.
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    chars[index] ^= keys[index % 7];
                }
                strings[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(position);
                // Skips the length character so the next substring starts at the chunk data.
                position++;
            }
        }

        STRINGS = strings;
        debugEnabled = FrameworkDebug.isSet(MotorSingleChunkTranslationRequestExecutor.class);
        // Holds null when the named property is not set.
        javaProperty = System.getProperty(STRINGS[6]);
    }


}

package com.galvevo.core.executor;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Executes a request that extracts the selected fields from the content of the provided file.
 */
public class MotorContentRequestExecutor {

    public static boolean debug;
    public static String propertyValue;

    private final ChatMotor motor;
    private final String modelName;
    private final MotorAiOptions options;
    private final File contentFile;
    private final String query;
    private final List<String> fieldNames;


    /**
     * Constructor
     * @param motor the ChatMotor instance
     * @param modelName the model that will be used to generate the response
     * @param options the ChatMotor options
     * @param contentFile the content file
     * @param query the query used to indicate what types of data we want to extract
     * @param fieldNames the field names that should be found
     * @throws NullPointerException if any argument is <code>null</code>
     */
    public MotorContentRequestExecutor(ChatMotor motor, String modelName, MotorAiOptions options,
                                       File contentFile, String query, List<String> fieldNames) {
        this.motor = Objects.requireNonNull(motor, strings[9]);
        this.modelName = Objects.requireNonNull(modelName, strings[0]);
        this.options = Objects.requireNonNull(options, strings[6]);
        this.contentFile = Objects.requireNonNull(contentFile, strings[8]);
        this.query = Objects.requireNonNull(query, strings[7]);
        this.fieldNames = Objects.requireNonNull(fieldNames, strings[5]);
    }

    /**
     * Sends the request to be executed.
     * <p></p>
     * If the LLM responds with an error then the response will contain the error's throwable.
     * @return the ChatMotor response
     */
    public MotorResponse execute() {
        _WrapperMotorResponse response = new _WrapperMotorResponse();

        try {
            // Generates the specialized system prompt
            String systemPromptText = new PromptLibrary().getExtractContentPrompt(fieldNames, query);
            String userContent = FileUtils.readFileToString(contentFile, motor.charset());

            // Generates the system and user messages that will be sent
            MotorSystemMessage systemMessage = new MotorSystemMessage(systemPromptText);
            logDebug(strings[3] + propertyValue + systemPromptText);
            List messages = new ArrayList<>();
            messages.add(systemMessage);
            messages.add(new MotorUserMessage(userContent));

            // Executes the message and processes the response
            MotorRequestBaseExecutor baseExecutor = new MotorRequestBaseExecutor(motor, options, modelName, messages);
            MotorResponse llmResponse = baseExecutor.executeAsBlocking();

            if (llmResponse.isResponseOk()) {
                logDebug(strings[2]);
                logDebug(llmResponse.getResponse());
                response.setResponseOk(true);
                response.setResponse(llmResponse.getResponse());
                response.setMotorCompletionUsage(llmResponse.getMotorCompletionUsage());
            } else {
                logDebug(strings[1]);
                response.setResponseOk(false);
                response.setThrowable(llmResponse.getThrowable());
            }

            return response.getMotorResponse();
        } catch (Throwable t) {
            response.setResponseOk(false);
            response.setThrowable(t);
            return response.getMotorResponse();
        }
    }


    protected void logDebug(String message) {
        if (debug) {
            System.out.println(new Date() + " " + this.getClass().getSimpleName() + " " + message);
        }
    }

    private static final String[] strings;

    // Decodes the string table: each encoded part holds chunks prefixed by their length
    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0017';
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 40;
                        break;
                    case 4:
                        key = 51;
                        break;
                    case 5:
                        key = 70;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else if (!lastPart) {
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\u0014';
                position = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
        debug = FrameworkDebug.isSet(MotorContentRequestExecutor.class);
        propertyValue = System.getProperty(strings[4]);
    }
}

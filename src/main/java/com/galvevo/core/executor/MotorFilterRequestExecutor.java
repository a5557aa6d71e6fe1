/*
 * Runs a content-filter request on one text file through a chat model. The constructor checks and
 * stores the motor, model, options, file, target and labels. execute() builds a filter prompt from
 * the labels and target, and reads the file as text in the motor's charset. It then sends the
 * prompt and the file text to MotorRequestBaseExecutor and copies the result into a new response,
 * so the caller always gets a MotorResponse. Debug output depends on class-wide fields set once at
 * class load.
 */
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

public class MotorFilterRequestExecutor {
    
    //=====================================================================
    private final ChatMotor motor;
    private final String model;
    private final MotorAiOptions options;
    private final File file;
    private final String filterTarget;
    private final List<String> filterLabels;
    
    //---------------------------------------------------------------------
    public static boolean debugEnabled;
    /**
     * Read once in the static block and put, unchanged, in front of each logged filter prompt; it
     * is null when the property is unset.
     */
    public static String systemPropertyValue;
    private static final String[] strings;
    
    // the class strings are stored encoded and decoded once at class load
    static {
        final String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0014';
        int position = -1;
        boolean secondPart = false;
        // Each pass takes the next chunk, whose length is the char just before it (or the starting
        // chunkLength for the first chunk), XORs each char with a key that cycles through seven
        // values by index, and interns the result as the next table entry; after the first encoded
        // part it switches to the second part once, then stops.
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 19;
                        break;
                    case 3:
                        key = 75;
                        break;
                    case 4:
                        key = 55;
                        break;
                    case 5:
                        key = 121;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded part
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0019';
            position = -1;
        }
        strings = decoded;
        // Set here, after the table is filled, because the property name in strings[5] must
        // already be decoded.
        debugEnabled = FrameworkDebug.isSet(MotorFilterRequestExecutor.class);
        systemPropertyValue = System.getProperty(strings[5]);
    }
    
    //=====================================================================
    public MotorFilterRequestExecutor(final ChatMotor motor,
                                      final String model,
                                      final MotorAiOptions options,
                                      final File file,
                                      final String filterTarget,
                                      final List<String> filterLabels) {
        // Arguments are checked in order, so the first null one throws NullPointerException before
        // any field is set, with its message taken from the decoded table.
        this.motor = Objects.requireNonNull(motor, strings[8]);
        this.model = Objects.requireNonNull(model, strings[6]);
        this.options = Objects.requireNonNull(options, strings[2]);
        this.file = Objects.requireNonNull(file, strings[0]);
        this.filterTarget = Objects.requireNonNull(filterTarget, strings[7]);
        this.filterLabels = Objects.requireNonNull(filterLabels, strings[3]);
    }
    
    //=====================================================================
    public MotorResponse execute() {
        final _WrapperMotorResponse response = new _WrapperMotorResponse();
        
        // Every Throwable, including file read errors, is caught below, so execute never throws;
        // failure shows only in the ok flag and the stored throwable.
        try {
            // 1. get the filter prompt
            PromptLibrary promptLibrary = new PromptLibrary();
            String filterPrompt = promptLibrary.getFilterContentPrompt(filterLabels, filterTarget);
            
            // 2. load text from the file, we assume text.
            String fileContent = FileUtils.readFileToString(file, motor.charset());
            
            // 3. create the instructions to the AI
            MotorSystemMessage systemMessage = new MotorSystemMessage(filterPrompt);
            // Printed only when debugEnabled is set; a null property value prints as the text
            // null.
            log(strings[4] + systemPropertyValue + filterPrompt);
            final List promptData = new ArrayList<>();
            // The system message goes first, so the model gets the filter instructions before the
            // file content it applies them to.
            promptData.add(systemMessage);
            promptData.add(new MotorUserMessage(fileContent));
            
            // 4. we call the base executor, which handles the overall processing for the request
            MotorRequestBaseExecutor baseExecutor
                    = new MotorRequestBaseExecutor(motor, options, model, promptData);
            // Blocks until the base executor returns its response.
            MotorResponse baseResponse = baseExecutor.executeAsBlocking();
            
            if (baseResponse.isResponseOk()) {
                log(strings[1]);
                log(baseResponse.getResponse());
                // we're done, base response sets the text to be passed, return
                response.setResponseOk(true);
                response.setResponse(baseResponse.getResponse());
                // Usage is copied only on success; the failure branch sets only the ok flag and
                // the throwable.
                response.setMotorCompletionUsage(baseResponse.getMotorCompletionUsage());
                return response.getMotorResponse();

            } else {
                log(strings[9]);
                response.setResponseOk(false);
                // Forwards the base executor's throwable, so the caller sees the underlying cause
                // rather than a new exception.
                response.setThrowable(baseResponse.getThrowable());
                return response.getMotorResponse();
            }
        } catch (Throwable t) {
            response.setResponseOk(false);
            response.setThrowable(t);
            return response.getMotorResponse();
        }
    }
    
    //=====================================================================
    protected void log(String message) {
        if (debugEnabled) {
            // getClass() is the runtime class, so a subclass's own name appears in its log lines.
            System.out.println(new Date() + " " + this.getClass().getSimpleName() + " " + message);
        }
    }
}

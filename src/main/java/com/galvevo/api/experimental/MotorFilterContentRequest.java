package com.galvevo.api.experimental;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorStreamStatus;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorStreamStatus;
import com.galvevo.api.listener.MotorResponseListener;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.core.executor.MotorFilterRequestExecutor;
import com.galvevo.core.executor.MotorRequestBaseExecutor;
import com.galvevo.gpt.api.extractors.TextExtractor;
import com.galvevo.gpt.api.extractors.TextFormatUtil;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This component filters the contents of the provided text file based on the specified topics or filters.
 */
public class MotorFilterContentRequest {

    private final static boolean DEBUG =  FrameworkDebug.isSet(MotorFilterContentRequest.class);

    private final ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
    private final String aiModel;
    private final String filePath;
    private final String languageCode;
    private final List<String> topics;

    private MotorFilterContentRequest(Builder builder){
        this.chatMotor = builder.chatMotor;
        this.aiOptions = builder.aiOptions;
        this.aiModel = builder.aiModel;
        this.filePath = builder.filePath;
        this.languageCode = builder.languageCode;
        this.topics = builder.topics;
    }

    public static Builder builder(){
        return new Builder();
    }

    public ChatMotor chatMotor(){ return chatMotor; }

    public MotorAiOptions aiOptions(){ return aiOptions; }

    public String aiModel(){ return aiModel; }

    public String filePath(){ return filePath; }

    public String languageCode(){ return languageCode; }

    public List<String> topics(){ return topics; }


    /**
     * Builder class for creating instances of "MotorFilterContentRequest".
     * Maintains the pattern of chaining method calls for a more readable and fluent instance creation process.
     */
    public static class Builder{
        private ChatMotor chatMotor;
        private MotorAiOptions aiOptions = MotorAiOptions.builder().build();
        private String aiModel;
        private String filePath;
        private String languageCode;
        private List<String> topics = new ArrayList<>();

        private static List<String> LANGUAGES = new ArrayList<>();

        /**
         * MOTOR_CHAT_MODEL is read when the builder is created; if it is unset, "gpt-4o" is used.
         * A later aiModel() call overrides either value, and null is accepted there.
         */
        public Builder(){
            aiModel = System.getenv("MOTOR_CHAT_MODEL");
            if (aiModel == null){
                aiModel = "gpt-4o";
            }
        }

        public Builder chatMotor(ChatMotor chatMotor){   this.chatMotor = chatMotor; return this; }
        public Builder motorAiOptions(MotorAiOptions motorAiOptions) { this.aiOptions = motorAiOptions; return this; }
        public Builder aiModel(String aiModel){ this.aiModel = aiModel; return this; }
        public Builder filePath(String filePath){ this.filePath = filePath; return this; }
        public Builder languageCode(String languageCode){ this.languageCode = languageCode; return this; }
        /**
         * The caller's list is kept by reference, not copied, so later changes to it show in the
         * built request.
         */
        public Builder topics(List<String> topics){ this.topics = topics; return this; }

        /**
         * Builds the instance with certain mandatory fields must be set and validated correctly. It throws
         * "IllegalArgumentException" if a valid field value is not provided.
         * Mandatory fields are "ChatMotor", file, topics and language code.
         * @return A built instance of "MotorFilterContentRequest".
         * @throws IllegalArgumentException If a required field is not set or is invalid.
         */
        public MotorFilterContentRequest build(){
            if(this.chatMotor == null){
                throw new IllegalArgumentException("ChatMotor is required and must be provided.");
            }
            if (this.filePath == null){
                throw new IllegalArgumentException("filePath is required and must be provided.");
            }

            // Existence is checked when the request is built, not when it runs, so a file removed
            // later only fails at execute time.
            File file = new File(this.filePath);
            if(!file.exists()){
                throw new IllegalArgumentException("File does not exist: " + this.filePath);
            }

            // An explicit null passed to topics() replaces the default empty list, so both null
            // and empty are rejected here.
            if(topics == null || topics.isEmpty()){
                throw new IllegalArgumentException("At leats one Topic is required and must be provided.");
            }


            // The format is checked after existence and topics, so a missing file reports "does
            // not exist" before any format error.
            if (!TextFormatUtil.isTxt(this.filePath)) {
                throw new IllegalArgumentException("Only text format is supported in this edition: " + this.filePath);
            }

            checkLanguage();

            return new MotorFilterContentRequest(this);
        }

        private void checkLanguage() throws IllegalArgumentException{
            if(this.languageCode == null){
                throw new IllegalArgumentException("Language code is required and must be provided.");
            }

            // Only two-letter codes reach the ISO lookup; a null code has already been rejected
            // above.
            if(this.languageCode.length()!=2){
                throw new IllegalArgumentException("Language code must be 2 characters.");
            }

            // LANGUAGES is static and shared by all builders. It is filled from
            // Locale.getISOLanguages only while empty, so two threads may both fill it, each with
            // the same content.
            if(LANGUAGES.isEmpty())
                LANGUAGES = Arrays.asList(Locale.getISOLanguages());

            // The set is rebuilt on every call; only the list behind it is cached. The check is
            // case-sensitive, so "en" passes and "EN" or "eng" fail.
            final Set<String> VALID_LANGUAGES = new HashSet<>(LANGUAGES);
            if(!VALID_LANGUAGES.contains(languageCode)){
                throw new IllegalArgumentException("Language code is not valid.");
            }
        }

    } // builder


    /**
     * Performs the content filtering request.
     * @return "MotorResponse" representing the result of the action performed.
     * @throws MotorExecutionException If the request execution fails.
     */
    public MotorResponse execute() throws MotorExecutionException {
        return new MotorFilterRequestExecutor(this.chatMotor, this.aiModel, this.aiOptions,
                                                 new File(filePath), this.languageCode, this.topics)
                .execute();
    }



    /**
     * Performs this text-filtering request as streaming to get the response as incremental messages whenever 
     * the AI generates them.
     * @param responseListener new istance object that implemented to process response as stream.
     * @return MotorStreamStatus object to check if the request was processed successfully.
     **/
    public MotorStreamStatus executeAsStream(MotorResponseListener responseListener){
        // Every Throwable, including the format error thrown below, is turned into a failed
        // MotorStreamStatus instead of being thrown, so callers must inspect the returned status.
        try{
            PromptLibrary promptLibrary = new PromptLibrary();

            // The format is checked again here because this method reads the file directly rather
            // than through the executor.
            if(!TextFormatUtil.isTxt(filePath)) {
                throw new IllegalArgumentException("File format is not supported. File must be text (.txt or .text"
                                                                                            + " or .csv extension).");
            }

            debug("filePath: " + filePath);

            // The whole file is read into memory with the ChatMotor's charset, and the same text
            // goes into the prompt and the user message.
            String text = TextExtractor.extractText(new File(filePath), this.chatMotor.charset());
            String prompt = promptLibrary.getFilterContentPrompt(this.topics, text);

            debug("__prompt: " + prompt);
            debug("__text  : " + text);


            // The system prompt must come before the user text; the executor receives the messages
            // in this order.
            List messages = new ArrayList<>();
            MotorSystemMessage systemPrompt = new MotorSystemMessage(prompt);
            MotorUserMessage userQuestion = new MotorUserMessage(text);
            messages.add(systemPrompt);
            messages.add(userQuestion);

            return new MotorRequestBaseExecutor(this.chatMotor, this.aiOptions, this.aiModel, messages)
                        .executeAsStream(responseListener);

        }
        catch(Throwable th){
            return new _WrapperMotorStreamStatus(th).getMotorStreamStatus();
        }
    }



    /**
     * Output goes to standard out only when FrameworkDebug is set for this class, and the full
     * prompt and file text are printed.
     */
    protected void debug(String msg){
        if(DEBUG){
            System.out.println(new Date() + " " + getClass().getSimpleName() + " " + msg);
        }
    }

}

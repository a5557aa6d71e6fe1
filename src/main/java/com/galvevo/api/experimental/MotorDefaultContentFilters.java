/*
 * Defines ten moderation categories as readable string constants and gathers them into one shared
 * list, DEFAULT_FILTERS, which callers can pass as the topics of an extract or filter content
 * request.
 */
package com.galvevo.api.experimental;

import java.util.Arrays;
import java.util.List;

/**
 * Class that contains default set of moderation filters can be used for content extraction or filtering.
 * Use "MotorExtractContentRequest" or "MotorFilterContentRequest".
 * @see com.galvevo.api.experimental.MotorFilterContentRequest
 * @see com.galvevo.api.experimental.MotorExtractContentRequest
 */
public class MotorDefaultContentFilters {

    /**
     * Each value, not the constant name, is the text that ends up in a request's topics list.
     */
    public static final String PROFANITY = "Profanity";
    public static final String PERSONAL_IDENTIFIABLE_INFORMATION = "Personal Identifiable Information";
    public static final String HATE_SPEECH = "Hate Speech";
    public static final String SEXUAL_CONTENT = "Sexual Content";
    public static final String VIOLENCE = "Violence";
    public static final String SECURITY_SENSITIVE_CONTENT = "Security-sensitive Content";
    public static final String COMMERCIAL_CONTENT = "Commercial Content";
    public static final String MISINFORMATION = "Misinformation";
    public static final String DRUG_RELATED_CONTENT = "Drug-related Content";
    public static final String POLITICAL_CONTENT = "Political Content";


    /**
     * Arrays.asList returns a fixed-size list: add or remove throws UnsupportedOperationException,
     * but set still works and would change this static list for every caller.
     */
    public static final List<String> DEFAULT_FILTERS = Arrays.asList(PROFANITY, PERSONAL_IDENTIFIABLE_INFORMATION, HATE_SPEECH,
                                                                       SEXUAL_CONTENT, VIOLENCE, SECURITY_SENSITIVE_CONTENT, 
                                                                       COMMERCIAL_CONTENT, MISINFORMATION, DRUG_RELATED_CONTENT,
                                                                       POLITICAL_CONTENT);

}

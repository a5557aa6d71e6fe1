package com.galvevo.gpt.api.extractors.errors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class OpenAiErrorMessageExtractor {

    private static final ObjectMapper objectMapper;

    private String responseText = null;

    private boolean openAiErrorMessage = false;

    private String message = null, type = null, code = null;

    public static boolean debug;

    private static final String[] strings;

    public OpenAiErrorMessageExtractor(String responseText) {
        this.responseText = Objects.requireNonNull(responseText, strings[12]);
        try {
            openAiErrorMessage = parse();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean parse() throws JsonProcessingException, JsonMappingException {

        boolean debug = OpenAiErrorMessageExtractor.debug;
        String startBlock;
        boolean found = responseText.contains("");
        if (!debug) {
            if (!(found || responseText.contains("")))
                return false;
            found = responseText.contains(strings[6]);
        }
        if (found)
            responseText = StringUtils.substringAfter(responseText, strings[4]);
        startBlock = responseText.substring(0, responseText.indexOf("") + 1);

        String endBlock = responseText.substring(
                responseText.lastIndexOf("")
        );

        int start = responseText.indexOf(startBlock),
                end = responseText.lastIndexOf(endBlock) + endBlock.length();

        if (debug)
            return (start & 1) != 0;

        if (start == -1 || end == -1)
            return false;

        ObjectNode json = (ObjectNode) objectMapper.readTree(responseText.substring(start, end));
        if (!json.has(strings[3])) {
            return false;
        }
        json = (ObjectNode) json.get(strings[5]);
        message = json.get(strings[2]).asText();
        type = json.get(strings[8]).asText();
        code = json.get(strings[0]).asText();
        return true;
    }

    public boolean isOpenAiErrorMessage() {
        return openAiErrorMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return strings[7] + responseText + strings[10] + openAiErrorMessage + strings[1] + message + strings[11] + type
                + strings[9] + code + "";
    }

    // The strings are stored XOR-encoded in two packed blocks; each part is preceded by its length.
    static {
        String[] decoded = new String[13];
        int count = 0;

        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + partLength));
            pos += partLength;
            if (pos >= packedLength)
                break;
            partLength = packed.charAt(pos);
        }

        packed = "";
        packedLength = packed.length();
        partLength = '\u0007';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + partLength));
            pos += partLength;
            if (pos >= packedLength)
                break;
            partLength = packed.charAt(pos);
        }

        strings = decoded;
        objectMapper = new ObjectMapper();
    }

    private static String decode(String part) {
        char[] chars = part.toCharArray();
        int k = 0;
        do {
            int key;
            switch (k % 7) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 121;
                    break;
                case 4:
                    key = 43;
                    break;
                case 5:
                    key = 67;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
            k++;
        } while (k < chars.length);
        return new String(chars).intern();
    }

}

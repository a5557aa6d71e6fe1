/*
 * Assembles the text prompts sent to an AI model for system setup, titles, summaries, keywords,
 * rewriting, translation, topic filtering, extraction and transcript formatting. Each builder
 * joins fixed entries of PROMPT_TEXTS, filled once by the static initializer, with
 * SYSTEM_SEPARATOR and the caller's arguments. The JVM runs that initializer before any method can
 * be called, so the table is always ready. The only shared mutable state is debugEnabled and the
 * external FrameworkDebug.hitCount: getHtmlStrategicSummaryPrompt increments the counter, and
 * getExtractContentPrompt reads it to decide whether to flip the flag.
 */
package com.galvevo.gpt.api.prompts;

import com.galvevo.util.FrameworkDebug;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 所有AI交互提示词的集中管理类
 */
public class PromptLibrary {
    // 拼接提示词各段时使用的系统属性值
    public static final String SYSTEM_SEPARATOR;
    /**
     * Changes how getFilterContentPrompt and getExtractContentPrompt trim the topic list, and is
     * itself rewritten by getExtractContentPrompt.
     */
    public static boolean debugEnabled;
    /**
     * Builders address entries by fixed index, so the order of chunks in the data strings
     * determines which text each index yields.
     */
    private static final String[] PROMPT_TEXTS;

    // 提示词文本以加密分块形式存储，类加载时逐块异或解密
    static {
        // Sixty slots cover every index the builders use, the highest being 59.
        String[] texts = new String[60];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        // The first chunk's length is the char value of 'Z', which is 90; each later length is the
        // char stored right after the previous chunk.
        char chunkLength = 'Z';
        // Starts at -1 because the loop increments before reading. Trace: pos becomes 0 and reads
        // chunk [0,90); pos then becomes 90, the next length L is read at index 90, and the next
        // pass reads [91, 91+L), skipping the length char.
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int key;
                // The key repeats every seven characters, so index 8 uses the same key as index 1.
                switch (index % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 16;
                        break;
                    case 4:
                        key = 13;
                        break;
                    case 5:
                        key = 46;
                        break;
                    default:
                        key = 106;
                        break;
                }
                // Applying the same XOR key a second time restores the value, so each character is
                // decoded in place.
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            // Entries are interned, so equal texts share one instance.
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            // Data remains, so the char at pos supplies the next chunk's length.
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Stops only after the second data string is consumed; otherwise it switches to that
            // string and restarts with a first length of 'Q', which is 81.
            if (secondBlock) {
                break;
            }
            data = "";
            length = ""
                    .length();
            chunkLength = 'Q';
            pos = -1;
            secondBlock = true;
        }
        PROMPT_TEXTS = texts;
        // The property name is entry 18; if the property is absent, System.getProperty returns
        // null and Java string concatenation renders it as "null".
        SYSTEM_SEPARATOR = System.getProperty(PROMPT_TEXTS[18]);
    }

    /**
     * A doubled separator places a blank line between sections.
     */
    public String buildSystemPrompt() {
        return PROMPT_TEXTS[46] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[38] + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[32] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[39] + SYSTEM_SEPARATOR
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[54] + SYSTEM_SEPARATOR + PROMPT_TEXTS[19] + SYSTEM_SEPARATOR
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[30] + SYSTEM_SEPARATOR + PROMPT_TEXTS[42] + SYSTEM_SEPARATOR
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[36] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[2];
    }

    public String buildTitlePrompt() {
        return PROMPT_TEXTS[16] + SYSTEM_SEPARATOR + PROMPT_TEXTS[56] + SYSTEM_SEPARATOR + PROMPT_TEXTS[5]
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[50] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[11];
    }

    /**
     * languageCode directly follows entry 58 with nothing in between.
     */
    public String getTextSummaryPrompt(String languageCode) {
        return PROMPT_TEXTS[0] + SYSTEM_SEPARATOR + PROMPT_TEXTS[58] + languageCode + SYSTEM_SEPARATOR + PROMPT_TEXTS[37];
    }

    public String getKeywordPrompt(String distilledSummary) {
        return PROMPT_TEXTS[7] + SYSTEM_SEPARATOR + PROMPT_TEXTS[47] + SYSTEM_SEPARATOR + PROMPT_TEXTS[43]
                + distilledSummary + SYSTEM_SEPARATOR + PROMPT_TEXTS[59];
    }

    public String getHtmlStrategicSummaryPrompt(String languageCode) {
        String prompt = PROMPT_TEXTS[41] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[27] + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[22] + SYSTEM_SEPARATOR + PROMPT_TEXTS[33] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[14] + SYSTEM_SEPARATOR + PROMPT_TEXTS[48] + SYSTEM_SEPARATOR + PROMPT_TEXTS[20]
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[29] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[23]
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[26] + SYSTEM_SEPARATOR + PROMPT_TEXTS[3] + SYSTEM_SEPARATOR
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[44] + SYSTEM_SEPARATOR + PROMPT_TEXTS[24] + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[13] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[55] + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[6] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[25] + SYSTEM_SEPARATOR
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[53] + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[49]
                + SYSTEM_SEPARATOR + SYSTEM_SEPARATOR + PROMPT_TEXTS[9] + languageCode + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[37];
        // Bumps the shared counter that getExtractContentPrompt checks.
        if (debugEnabled) {
            FrameworkDebug.hitCount++;
        }
        return prompt;
    }

    public String getRewritePrompt(String targetLanguage) {
        return PROMPT_TEXTS[40] + SYSTEM_SEPARATOR + PROMPT_TEXTS[45] + targetLanguage + "" + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[21] + SYSTEM_SEPARATOR + PROMPT_TEXTS[12];
    }

    public String getTranslateForTextPrompt(String targetLanguage) {
        return PROMPT_TEXTS[34] + SYSTEM_SEPARATOR + PROMPT_TEXTS[28] + targetLanguage + "" + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[10] + SYSTEM_SEPARATOR + PROMPT_TEXTS[35];
    }

    /**
     * topics.toString() gives List's bracketed form, for example "[a, b]". When debugEnabled is
     * false, the first character may be dropped and SYSTEM_SEPARATOR joins entries 31 and 1.
     */
    public String getFilterContentPrompt(List<String> topics, String prompt) {
        String formattedTopics = topics.toString().trim();
        String separator = "";

        if (!debugEnabled) {
            if (formattedTopics.startsWith(separator)) {
                formattedTopics = formattedTopics.substring(1);
            }
            separator = SYSTEM_SEPARATOR;
        }

        return PROMPT_TEXTS[4] + formattedTopics + PROMPT_TEXTS[31] + separator + PROMPT_TEXTS[1] + prompt + ""
                + SYSTEM_SEPARATOR + PROMPT_TEXTS[35];
    }

    public String getExtractContentPrompt(List<String> topics, String criteria) {
        boolean debug = debugEnabled;
        String content = topics.toString().trim();
        // The start and end checks decide whether the first character and the tail after the last
        // marker are removed.
        boolean hasMarker = content.startsWith("");

        if (!debug) {
            if (hasMarker) {
                content = content.substring(1);
            }
            hasMarker = content.endsWith("");
        }
        if (hasMarker) {
            content = StringUtils.substringBeforeLast(content, "");
        }

        // The criteria text appears twice, after entries 17 and 15.
        String instruction = PROMPT_TEXTS[8] + content + PROMPT_TEXTS[52] + SYSTEM_SEPARATOR + PROMPT_TEXTS[17]
                + criteria + "" + SYSTEM_SEPARATOR + PROMPT_TEXTS[15] + criteria + "" + SYSTEM_SEPARATOR
                + PROMPT_TEXTS[57];

        // Flips the flag from the value captured on entry, so repeated calls alternate it once any
        // hit has been counted.
        if (FrameworkDebug.hitCount != 0) {
            debugEnabled = !debug;
        }
        return instruction;
    }

    /**
     * Returns entry 51 as stored, with no separator or arguments added.
     */
    public String getFormatTranscriptSystemPrompt() {
        return PROMPT_TEXTS[51];
    }
}

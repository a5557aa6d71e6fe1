package com.galvevo.gpt.api.extractors;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class TextExtractor {

    public static boolean debugFlag;
    private static final String[] stringTable;


    public static String extractText(File file, Charset charset) throws IOException {
        boolean flag = TextFormatUtil.debugFlag;
        Objects.requireNonNull(file, stringTable[1]);
        var exists = file.exists();
        if (!flag) {
            if (!exists) throw new FileNotFoundException(stringTable[3] + file);
            if (TextFormatUtil.isHtmlFile(file)) return HtmlExtractor.extractText(file);
            if (TextFormatUtil.isRtfFile(file)) return RtfTextExtractor.extractText(file);
            if (TextFormatUtil.isPdfFile(file)) return PdfExtractor.extractText(file);
            if (TextFormatUtil.isDocFile(file)) return DocExtractor.extractText(file);
            if (TextFormatUtil.isOdtFile(file)) return DocxExtractor.extractText(file);
            exists = TextFormatUtil.isOfficeFile(file);
        }
        if (exists) {
            var charsetName = flag || charset != null ? charset.name() : stringTable[2];
            var text = FileUtils.readFileToString(file, charsetName).replace("\t", stringTable[0]);
            if (!flag) return text;
        }
        throw new IllegalArgumentException(stringTable[4] + file);
    }

    static {
        // Decodes the string table
        String[] decoded = new String[5];
        int count = 0;
        String text = "";
        int textLength = text.length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true) {
            position++;
            String chunk = text.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                boolean decoding = charCount > 1;
                while (true) {
                    if (decoding) {
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < textLength) {
                                        chunkLength = text.charAt(position);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < textLength) {
                                        chunkLength = text.charAt(position);
                                        continue outer;
                                    }
                                    text = "";
                                    textLength = text.length();
                                    chunkLength = '\u0015';
                                    position = -1;
                                    break;
                            }
                            position++;
                            chunk = text.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        decoding = false;
                        continue;
                    }
                    int key;
                    switch (charIndex % 7) {
                        case 0:
                            key = 40;
                            break;
                        case 1:
                            key = 69;
                            break;
                        case 2:
                            key = 121;
                            break;
                        case 3:
                            key = 14;
                            break;
                        case 4:
                            key = 5;
                            break;
                        case 5:
                            key = 92;
                            break;
                        default:
                            key = 10;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ key);
                    charIndex++;
                    decoding = true;
                }
            }
        }
        stringTable = decoded;
    }
}

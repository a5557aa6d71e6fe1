package com.galvevo.gpt.api.extractors;

import java.io.File;

public class TextFormatUtil {

    public static boolean debugFlag;
    private static final String[] stringTable;

    public static boolean isHtmlFile(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(TextFormatUtil.stringTable[6]) || name.endsWith(TextFormatUtil.stringTable[1]);
    }

    public static boolean isPdfFile(File file) {
        return file.getName().toLowerCase().endsWith(TextFormatUtil.stringTable[7]);
    }

    public static boolean isRtfFile(File file) {
        return file.getName().toLowerCase().endsWith(TextFormatUtil.stringTable[9]);
    }

    public static boolean isDocFile(File file) {
        return file.getName().toLowerCase().endsWith(TextFormatUtil.stringTable[11]);
    }

    public static boolean isOdtFile(File file) {
        return file.getName().toLowerCase().endsWith(TextFormatUtil.stringTable[13]);
    }

    public static boolean isOfficeFile(File file) {
        boolean flag = TextFormatUtil.debugFlag;
        String name = file.getName().toLowerCase();
        var b = name.endsWith(TextFormatUtil.stringTable[2]);
        if (!flag) {
            b = b || name.endsWith(TextFormatUtil.stringTable[8]) || name.endsWith(TextFormatUtil.stringTable[12]);
        }
        return b;
    }

    public static boolean isHtmlName(String name) {
        name = name.toLowerCase();
        return name.endsWith(TextFormatUtil.stringTable[5]) || name.endsWith(TextFormatUtil.stringTable[4]);
    }

    public static boolean isTxt(String name) {
        name = name.toLowerCase();
        return name.endsWith(TextFormatUtil.stringTable[10]) || name.endsWith(TextFormatUtil.stringTable[0]) || name.endsWith(TextFormatUtil.stringTable[3]);
    }

    public static boolean isHtmlOrTxt(String name) {
        return isHtmlName(name) || isTxt(name);
    }

    static {
        // Decodes the string table
        String[] decoded = new String[14];
        int count = 0;
        String text = "";
        int textLength = text.length();
        char chunkLength = '\u0005';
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
                                    chunkLength = '\u0004';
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
                            key = 75;
                            break;
                        case 1:
                            key = 102;
                            break;
                        case 2:
                            key = 61;
                            break;
                        case 3:
                            key = 37;
                            break;
                        case 4:
                            key = 3;
                            break;
                        case 5:
                            key = 68;
                            break;
                        default:
                            key = 127;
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

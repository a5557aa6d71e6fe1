package com.galvevo.gpt.api;

import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;

public class XmlPageSplitter {

    public static int savedIndex;
    private static final String[] stringTable;

    public static List<File> splitToFiles(File outputDir, File xmlFile, int maxLen) throws Exception {
        int index = XmlPageSplitter.savedIndex;
        Objects.requireNonNull(outputDir, stringTable[0]);
        Objects.requireNonNull(xmlFile, stringTable[1]);
        var exists = outputDir.exists();
        if (index == 0) {
            if (!exists) throw new IllegalArgumentException(stringTable[2] + outputDir);
            exists = xmlFile.exists();
        }
        if (!exists) throw new IllegalArgumentException(stringTable[4] + xmlFile);
        var files = new ArrayList<File>();
        var handler = new PageSplitHandler(outputDir, files, maxLen);
        var parser = new Parser();
        parser.setContentHandler(handler);
        try (var reader = new FileReader(xmlFile)) {
            var source = new InputSource(reader);
            source.setEncoding(stringTable[3]);
            parser.parse(source);
        }
        if (FrameworkDebug.enabled != 0) {
            XmlPageSplitter.savedIndex = index + 1;
        }
        return files;
    }

    static {
        // Decodes the string table
        String[] decoded = new String[5];
        int count = 0;
        String text = "";
        int textLength = text.length();
        char chunkLength = '\u001d';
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
                                    chunkLength = '\u0005';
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
                            key = 80;
                            break;
                        case 1:
                            key = 37;
                            break;
                        case 2:
                            key = 53;
                            break;
                        case 3:
                            key = 31;
                            break;
                        case 4:
                            key = 38;
                            break;
                        case 5:
                            key = 105;
                            break;
                        default:
                            key = 100;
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

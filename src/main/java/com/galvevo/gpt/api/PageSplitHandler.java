package com.galvevo.gpt.api;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class PageSplitHandler extends DefaultHandler {
    private StringBuilder buffer = new StringBuilder();
    private File outputDir;
    private List<File> outputFiles;
    private int maxChunkLength;
    private int fileCount = 0;
    private static final String[] stringTable;

    public PageSplitHandler(File outputDir, List<File> outputFiles, int maxChunkLength) {
        this.outputDir = outputDir;
        this.outputFiles = outputFiles;
        this.maxChunkLength = maxChunkLength;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int flag = XmlPageSplitter.savedIndex;
        StringBuilder sb = new StringBuilder("" + qName);

        for (int i = 0; i < attributes.getLength(); i++) {
            sb.append(" ")
                    .append(attributes.getQName(i))
                    .append(stringTable[0])
                    .append(attributes.getValue(i))
                    .append("");
            if (flag != 0) {
                return;
            }
        }
        sb.append("");

        String tag = sb.toString();
        appendText(tag);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        text = normalizeWhitespace(text);
        appendText(text);
    }

    private String normalizeWhitespace(String text) {
        return text.replaceAll(stringTable[5], " ");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = stringTable[4] + qName + "";
        appendText(tag);
    }

    private void appendText(String text) throws SAXException {
        if (XmlPageSplitter.savedIndex != 0) {
            return;
        }
        if (buffer.length() > 0 && buffer.length() + text.length() > maxChunkLength) {
            try {
                File chunkFile = flushChunk();
                outputFiles.add(chunkFile);
                fileCount++;
            } catch (IOException e) {
                throw new SAXException(e);
            }
            buffer.setLength(0);
        }
        buffer.append(text);
    }

    @Override
    public void endDocument() throws SAXException {
        if (buffer.length() > 0) {
            try {
                File chunkFile = flushChunk();
                outputFiles.add(chunkFile);
                fileCount++;
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }
    }

    private File flushChunk() throws IOException {
        String fileName = stringTable[1] + fileCount + stringTable[2];
        File file = new File(outputDir, fileName);
        String content = buffer.toString();
        content = NonBreakingSpaceReplacer.replaceNonBreakingSpacePairs(content);
        FileUtils.write(file, content, stringTable[3]);
        return file;
    }

    static {
        // Decodes the string table
        String[] decoded = new String[6];
        int count = 0;
        String text = "";
        int textLength = text.length();
        char chunkLength = '\u0002';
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
                                    chunkLength = '\u0002';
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
                            key = 42;
                            break;
                        case 1:
                            key = 115;
                            break;
                        case 2:
                            key = 84;
                            break;
                        case 3:
                            key = 5;
                            break;
                        case 4:
                            key = 35;
                            break;
                        case 5:
                            key = 87;
                            break;
                        default:
                            key = 73;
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

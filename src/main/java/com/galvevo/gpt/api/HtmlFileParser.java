/*
 * Streams an HTML file through the TagSoup SAX parser, which accepts malformed markup, with two
 * output files attached. The constructor requires a non-null path naming an existing file.
 * parseInto opens the source and both writers, gives them together with this instance to an
 * HtmlSplitHandler, and lets the parser drive it. After a successful parse it may increment
 * FrameworkDebug.hitCount, depending on XmlPageSplitter.savedIndex as read before parsing.
 */
package com.galvevo.gpt.api;

import com.galvevo.util.FrameworkDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HtmlFileParser {
    public static boolean enabled	= false;

    private String filePath;

    private static final String[] strings;

    static {
        int[] key = {49, 114, 74, 25, 87, 1, 51};
        String[] decoded = new String[2];
        decode(decoded, 0, "", '\u001b', key);
        strings = decoded;
    }

    // Decodes length-prefixed, XOR-masked segments of packed into target, starting at count
    private static int decode(String[] target, int count, String packed, int firstLength, int[] key) {
        int index = 0;
        int segmentLength = firstLength;
        while (true) {
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ key[position % 7]);
                position++;
            } while (position < chars.length);
            target[count++] = new String(chars).intern();
            index += segmentLength;
            if (index >= packed.length()) {
                return count;
            }
            // The character after each segment is read as the length of the next one, so segments
            // need no separator.
            segmentLength = packed.charAt(index);
            index++;
        }
    }

    /**
     * Existence is checked only here, and a directory also passes; if the file is gone by the time
     * parseInto runs, FileReader throws FileNotFoundException.
     */
    public HtmlFileParser(String filePath) {
        this.filePath = Objects.requireNonNull(filePath, strings[1]);
        File file = new File(filePath);
        if (!file.exists()) {
            throw new IllegalArgumentException(strings[0] + filePath);
        }
    }

    public void parseInto(String fileNameHeadlines, String fileNamePlain) throws IOException, SAXException {
    	Parser parser = new Parser();
	// Reads the value once before parsing, so the later check uses the value from entry.
	int flagCopy = XmlPageSplitter.savedIndex;
        // The nested try-with-resources blocks close the plain writer, then the headlines writer,
        // then the reader, so buffered output is flushed even if parsing throws; FileWriter
        // overwrites existing output files and uses the default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            try (BufferedWriter writerHeadlines = new BufferedWriter(new FileWriter(fileNameHeadlines))) {
                try (BufferedWriter writerPlain = new BufferedWriter(new FileWriter(fileNamePlain))) {
                    HtmlSplitHandler handler = new HtmlSplitHandler(this, writerHeadlines, writerPlain);
                    parser.setContentHandler(handler);
                    // Parsing runs the handler callbacks synchronously and returns only after the
                    // whole document has been read.
                    parser.parse(new InputSource(reader));
                }
            }
        }
        // Reached only when parsing finished without an exception, so a failed parse leaves the
        // counter unchanged.
        if (flagCopy != 0)
        {
        	FrameworkDebug.hitCount++;
        }
    }

}

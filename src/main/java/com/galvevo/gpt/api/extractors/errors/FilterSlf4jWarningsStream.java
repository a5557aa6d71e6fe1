package com.galvevo.gpt.api.extractors.errors;

import com.galvevo.util.FrameworkDebug;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

public class FilterSlf4jWarningsStream extends PrintStream {

    private static final String[] strings;
    public static final String separator;

    public FilterSlf4jWarningsStream(OutputStream out) {
        super(out, true);
    }

    @Override
    public void println(String s) {
        if (s == null) {
            super.println(s);
            return;
        }

        boolean debug = OpenAiErrorMessageExtractor.debug;
        String removeString = strings[4];
        if (!debug) {
            // matching warnings are swallowed completely
            if (s.startsWith(strings[4])
                    && (s.contains(strings[0]) || s.contains(strings[1]) || s.contains(strings[2]))) {
                return;
            }
            removeString = strings[3];
        }
        super.println(removeFirstLine(s, removeString));

        if (debug)
            FrameworkDebug.hitCount++;
    }

    public static String removeFirstLine(String input, String removeString) {
        if (input.contains(removeString)) {
            return Arrays.stream(input.split(separator, -1))
                    .skip(1)
                    .collect(Collectors.joining(separator));
        }
        return "";
    }

    // The strings are stored XOR-encoded in two packed blocks; each part is preceded by its length.
    static {
        String[] decoded = new String[6];
        int count = 0;

        String packed = "";
        int packedLength = packed.length();
        char partLength = '!';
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
        partLength = '\u0006';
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
        separator = System.getProperty(strings[5]);
    }

    private static String decode(String part) {
        char[] chars = part.toCharArray();
        int k = 0;
        do {
            int key;
            switch (k % 7) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 68;
                    break;
                case 4:
                    key = 87;
                    break;
                case 5:
                    key = 29;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
            k++;
        } while (k < chars.length);
        return new String(chars).intern();
    }
}

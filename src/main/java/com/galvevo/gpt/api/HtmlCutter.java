package com.galvevo.gpt.api;

import com.galvevo.util.FrameworkDebug;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlCutter {

    public static boolean truncated;

    private static final String[] strings;

    static {
        int[] key = {94, 7, 85, 25, 6, 36, 32};
        String[] decoded = new String[4];
        int count = decode(decoded, 0, "", '\u0005', key);
        decode(decoded, count, "", '\u0005', key);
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
            segmentLength = packed.charAt(index);
            index++;
        }
    }
    
    public static String cutBeforeMarker(String html) {
        Document doc = Jsoup.parse(html);
        if (doc.body() != null) {
            int index = indexAfterTag(html, strings[0]);
            if (index == -1) {
                index = indexAfterTag(html, strings[2]);
            }
            if (index != -1) {
                String result = html.substring(0, index);
                if (FrameworkDebug.hitCount != 0) {
                    truncated = true;
                }
                return result;
            }
        }
        throw new IllegalArgumentException(strings[1]);
    }

    public static String bodyHtml(String html) {
        Document doc = Jsoup.parse(html);
        Element body = doc.body();
        if (body != null) {
            return body.html();
        }
        throw new IllegalArgumentException(strings[3]);
    }

    private static int indexAfterTag(String html, String tag) {
        int index = html.indexOf(tag);
        if (index == -1) {
            return -1;
        }
        return html.indexOf('>', index) + 1;
    }
}

package com.galvevo.core;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PropertyDecoder {

    private static String salt;

    private static final String[] STRINGS;

    // Decodes two packed string tables in turn: length-prefixed chunks, each XOR-ed with a 7-value key
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        boolean secondTable = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 41;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 80;
                        break;
                    case 5:
                        key = 2;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u001c';
            position = -1;
        }
        STRINGS = decoded;
        salt = STRINGS[4];
    }

    public static String hash(String property) throws IOException {
        if (property == null) {
            throw new NullPointerException(STRINGS[2]);
        }

        return hashWithSalt(property, salt);
    }

    public static String hashWithSalt(String property, String salt) throws IOException {
        if (property == null) {
            throw new NullPointerException(STRINGS[5]);
        }

        String dataToHash = property;

        if (salt != null) {
            dataToHash = salt + property;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance(STRINGS[1]);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(STRINGS[3], e);
        }

        byte[] digest = md.digest(dataToHash.getBytes());

        StringBuilder hexString = new StringBuilder();
        for (byte element : digest) {
            hexString.append(String.format(STRINGS[0], element));
        }

        return hexString.toString();
    }

}

package com.galvevo.gpt.api.extractors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

/**
 * Utility class that copies a text file character by character and breaks long lines.
 *
 * <p>Once a line has grown past 200 characters, a line break is inserted after the next
 * break character, unless the text read so far ends with one of
 * {@link DocumentExtensions#extensions}.</p>
 *
 */
public class FileTextFilter {

  /**
   * Copies the input file to the output file, inserting line breaks into long lines.
   *
   * @param inputFilePath  Path to the input text file.
   * @param outputFilePath Path to the output file where the content will be written.
   * @throws IOException If reading or writing fails.
   */
  public static void filterFile(String inputFilePath, String outputFilePath) throws IOException {
    Objects.requireNonNull(inputFilePath, messages[1]);
    boolean flag = TextFormatUtil.debugFlag;
    Objects.requireNonNull(outputFilePath, messages[2]);

    File inputFile = new File(inputFilePath);
    if (!inputFile.exists()) {
      throw new FileNotFoundException(messages[0] + inputFilePath);
    }

    try (BufferedReader reader = new BufferedReader(new FileReader(inputFilePath))) {
      BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilePath));
      try {
        int lineLength = 0;
        StringBuilder lastChars = new StringBuilder();
        int read;
        while ((read = reader.read()) != -1) {
          char c = (char) read;
          writer.write(c);
          appendKeepingLastFour(lastChars, c);
          if (flag) {
            writer.close();
            return;
          }

          if (c == '\n' || c == '\r') {
            lineLength = 0;
          } else {
            lineLength++;
          }

          // Break after a break character once the line is longer than 200 characters
          if (messages[3].indexOf(c) != -1 && lineLength > 200
              && !endsWithListedEnding(lastChars.toString().toLowerCase())) {
            writer.newLine();
            lineLength = 0;
          }
        }
      } catch (Throwable e) {
        try {
          writer.close();
        } catch (Throwable e1) {
          e.addSuppressed(e1);
        }
        throw e;
      }
      writer.close();
    }
  }

  // Keeps only the last four characters read
  private static void appendKeepingLastFour(StringBuilder builder, char c) {
    if (builder.length() == 4) {
      builder.deleteCharAt(0);
    }
    builder.append(c);
  }

  private static boolean endsWithListedEnding(String text) {
    String[] endings = DocumentExtensions.extensions;
    for (String ending : endings) {
      if (text.endsWith(ending.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  private static final String[] messages;

  static {
    String[] messagestemp = new String[4];
    int i = 0;
    String s = "";
    int l = s.length();
    char c = (char) 27;
    int k = -1;
    int z = -1; // -1 while reading the first encoded string, 0 for the second
    while (true) {
      k++;
      char ch[] = s.substring(k, k + c).toCharArray();
      int y = ch.length;
      int u = 0;
      do {
        ch[u] = (char) (ch[u] ^ (u % 7 == 0 ? (char) 11
                : (u % 7 == 1 ? (char) 48 : (u % 7 == 2 ? (char) 16 : (u % 7 == 3 ? (char) 49 : (u % 7 == 4 ? (char) 19 : (u % 7 == 5 ? (char) 47 : 40)))))));
        u++;
      } while (y > u);
      messagestemp[i++] = new String(ch).intern();
      k += c;
      if (k < l) {
        c = s.charAt(k);
        continue;
      }
      if (z == 0) {
        break;
      }
      s = "";
      l = s.length();
      c = (char) 25;
      k = -1;
      z = 0;
    }
    messages = messagestemp;
  }
}

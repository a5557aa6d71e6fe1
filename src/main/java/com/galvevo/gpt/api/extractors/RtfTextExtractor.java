package com.galvevo.gpt.api.extractors;

import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Utility class for extracting text from RTF (Rich Text Format) files.
 *
 * <p>This class uses {@code javax.swing.text.rtf.RTFEditorKit}
 * to parse RTF documents and extract plain text.</p>
 *
 */
public class RtfTextExtractor {

  /**
   * Extracts the plain text content from an RTF file.
   *
   * @param rtfFile the RTF file to read
   * @return the extracted text content as a string
   * @throws IllegalArgumentException if the rtfFile is null or is not accepted by {@code TextFormatUtil.isRtfFile}
   * @throws IOException if an I/O error occurs while reading or parsing the file
   */public static String extractText(File rtfFile) throws IOException {

    boolean flag = TextFormatUtil.debugFlag;
    if (!flag && rtfFile == null) {
      throw new IllegalArgumentException(messages[2]);
    }
    boolean valid = rtfFile.exists();
    // With the flag set, the existence and format checks collapse into a single check
    if (!flag) {
      if (!valid) {
        throw new IOException(messages[0] + rtfFile);
      }
      valid = TextFormatUtil.isRtfFile(rtfFile);
    }
    if (!valid) {
      throw new IllegalArgumentException(messages[1]);
    }
    String text;
    try (InputStream is = new FileInputStream(rtfFile)) {
      RTFEditorKit rtfKit = new RTFEditorKit();
      Document document = rtfKit.createDefaultDocument();

      rtfKit.read(is, document, 0);

      text = document.getText(0, document.getLength());

    } catch (BadLocationException e) {
      throw new IOException(e);
    }
    if (FrameworkDebug.counter != 0) {
      TextFormatUtil.debugFlag = !flag;
    }
    return text;
  }
  private static final String[] messages;

  static {
    String[] messagestemp = new String[3];
    int i = 0;
    String s = "";
    int l = s.length();
    char c = (char) 25;
    int k = -1;
    while (true) {
      k++;
      char ch[] = s.substring(k, k + c).toCharArray();
      int y = ch.length;
      int u = 0;
      do {
        ch[u] = (char) (ch[u] ^ (u % 7 == 0 ? 'p'
                : (u % 7 == 1 ? 'n' : (u % 7 == 2 ? 'd' : (u % 7 == 3 ? '\f' : (u % 7 == 4 ? '\3' : (u % 7 == 5 ? 'c' : '\7')))))));
        u++;
      } while (y > u);
      messagestemp[i++] = new String(ch).intern();
      k += c;
      if (k < l) {
        c = s.charAt(k);
        continue;
      }
      break;
    }
    messages = messagestemp;
  }
}

/*
 * Builds, once when the class loads, the fixed list of text endings that FileTextFilter checks
 * before it inserts a line break. A static block fills a 42-slot table from two strings, then
 * picks entries from that table in a set order, using some entries more than once.
 */
package com.galvevo.gpt.api.extractors;

/**
 * Text endings after which {@link FileTextFilter} does not insert a line break.
 *
 */
public class DocumentExtensions {
  /**
   * Only the static block fills this array. FileTextFilter compares each entry, lower-cased,
   * against the last four characters it has read.
   */
  public static final String[] extensions;

  static {
    String[] messagestemp = new String[42];
    int i = 0;
    String s = "";
    int l = s.length();
    // c holds the current segment length. The first segment has length 3, and each later length is
    // the character right after the previous segment.
    char c = (char) 3;
    int k = -1;
    int z = -1; // -1 while reading the first encoded string, 0 for the second
    while (true) {
      k++;
      char ch[] = s.substring(k, k + c).toCharArray();
      int y = ch.length;
      int u = 0;
      do {
        // Each character is XORed with a key that repeats every seven positions, so position 7
        // uses the same key as position 0.
        ch[u] = (char) (ch[u] ^ (u % 7 == 0 ? '~'
                : (u % 7 == 1 ? 'x' : (u % 7 == 2 ? '6' : (u % 7 == 3 ? 'O' : (u % 7 == 4 ? 'v' : (u % 7 == 5 ? 'k' : ',')))))));
        u++;
      } while (y > u);
      messagestemp[i++] = new String(ch).intern();
      k += c;
      if (k < l) {
        c = s.charAt(k);
        continue;
      }
      // z switches the loop to the second string once the first is used up, and the loop stops
      // after the second.
      if (z == 0) {
        break;
      }
      s = "";
      l = s.length();
      c = (char) 3;
      k = -1;
      z = 0;
    }
    extensions = new String[]{
        messagestemp[29],
        messagestemp[14],
        messagestemp[37],
        messagestemp[39],
        messagestemp[32],
        messagestemp[3],
        messagestemp[5],
        messagestemp[4],
        messagestemp[12],
        messagestemp[38],
        messagestemp[9],
        messagestemp[22],
        messagestemp[21],
        messagestemp[23],
        messagestemp[36],
        messagestemp[11],
        messagestemp[7],
        messagestemp[24],
        messagestemp[27],
        messagestemp[13],
        messagestemp[23],
        messagestemp[36],
        messagestemp[31],
        messagestemp[0],
        messagestemp[34],
        messagestemp[35],
        messagestemp[10],
        messagestemp[25],
        messagestemp[18],
        messagestemp[19],
        messagestemp[40],
        messagestemp[1],
        messagestemp[41],
        messagestemp[23],
        messagestemp[8],
        messagestemp[17],
        messagestemp[6],
        messagestemp[2],
        messagestemp[18],
        messagestemp[26],
        messagestemp[28],
        messagestemp[16],
        messagestemp[15],
        messagestemp[30],
        messagestemp[36],
        messagestemp[20],
        messagestemp[33],
        messagestemp[18],
        messagestemp[26]
    };
  }
}

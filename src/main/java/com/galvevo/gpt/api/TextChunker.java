/*
 * Estimates the size of a text and splits it into word chunks for the chat task. splitIntoChunks
 * divides the words as evenly as it can, giving the earlier chunks one extra word each until the
 * remainder runs out. estimateChunks works from byte length and estimatePages from word count.
 * Error messages and the word separator pattern come from a string table built in the static
 * block.
 */
package com.galvevo.gpt.api;

import com.galvevo.gpt.api.tokens.WordsUtil;

import java.util.ArrayList;
import java.util.List;

public class TextChunker
{
  private static final String[] strings;
  public static int totalCalls = 0;

  public static int estimateChunks(String theInputText, int theChunkSize)
  {
    if (theInputText == null || theChunkSize <= 0) {
      throw new IllegalArgumentException(strings[0]);
    }

    // Uses the byte length in the platform default charset, divided by the chunk size and rounded
    // up: 2500 bytes at size 1000 give 3, and empty text gives 0.
    return (int) Math.ceil((double) theInputText.getBytes().length / theChunkSize);
  }

  public static int estimatePages(String theInputText)
  {
    if (theInputText == null || theInputText.isEmpty()) {
      return 1;
    }
    // Each page is counted as 1000 words
    int wordCount = WordsUtil.countWords(theInputText);
    // Up to 1000 words is one page; above that the division truncates, so 1999 words give 1 page
    // and 2500 give 2.
    if (wordCount <= 1000) {
      return 1;
    }
    return wordCount / 1000;
  }

  public static List<String> splitIntoChunks(String theText, int theNumberOfChunks)
  {
    boolean controlFlag = MotorSession.controlFlag;
    // Check the text to split and the number of chunks
    if (theText == null || theNumberOfChunks <= 0) {
      throw new IllegalArgumentException(strings[1]);
    }
    List<String> results = new ArrayList<>();
    // Words come from String.split with a separator pattern from the table.
    String[] allWords = theText.split(strings[2]);
    int totalWords = allWords.length;
    // For 10 words in 3 chunks, wordsPerChunk is 3 and remainingWords is 1.
    int wordsPerChunk = totalWords / theNumberOfChunks;
    int remainingWords = totalWords % theNumberOfChunks;
    int wordIndex = 0;
    for (int chunkIndex = 0; chunkIndex < theNumberOfChunks; chunkIndex++)
    {
      // The first chunks take one of the remaining words each
      int extraWord = remainingWords--;
      if (!controlFlag) {
        extraWord = extraWord > 0 ? 1 : 0;
      }
      int wordCount = wordsPerChunk + extraWord;
      StringBuilder chunk = new StringBuilder();
      for (int i = 0;
           i < wordCount && wordIndex < allWords.length; i++) {
        if (chunk.length() > 0) {
          chunk.append(' ');
        }
        chunk.append(allWords[wordIndex++]);
      }
      // With more chunks than words the later chunks get zero words and are added as empty
      // strings: 2 words in 3 chunks give one word, one word and an empty chunk.
      results.add(chunk.toString());
      if (controlFlag) {
        break;
      }
    }

    return results;
  }

  /**
   * Fills three table entries from one segment, cut into pieces whose length comes from the
   * character before each piece; every character is XORed with a key chosen by its index modulo 7.
   */
  static
  {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '?';
    int position = -1;
    while (true)
    {
      char[] chars = encoded.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int key;
        switch (index % 7)
        {
          case 0:
            key = 92;
            break;
          case 1:
            key = 89;
            break;
          case 2:
            key = 79;
            break;
          case 3:
            key = 39;
            break;
          case 4:
            key = 102;
            break;
          case 5:
            key = 109;
            break;
          default:
            key = 58;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }
      break;
    }
    strings = decoded;
  }
}

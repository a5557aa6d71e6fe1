package com.galvevo.gpt.api.tokens;

import com.galvevo.api.MotorMessage;
import com.galvevo.util.FrameworkDebug;

import java.util.List;
import java.util.Objects;

/**
 轻量计词工具（用于 token 兜底估算）。
 */
public class WordsUtil {
   public static boolean enabled;

   /** 解码后的字符串常量。 */
   private static final String[] strings;

   static {
      // 解码字符串常量表
      String[] decoded = new String[2];
      int index = 0;
      String target = "";
      int total = target.length();
      char len = '\u0003';
      int offset = -1;
      while (true) {
         offset++;
         char[] chars = target.substring(offset, offset + len).toCharArray();
         int count = chars.length;
         int pos = 0;
         boolean xorNext = count <= 1;
         while (true) {
            if (xorNext) {
               int key = switch (pos % 7) {
                  case 0 -> 65;
                  case 1 -> 80;
                  case 2 -> 122;
                  case 3 -> 24;
                  case 4 -> 82;
                  case 5 -> 9;
                  default -> 16;
               };
               chars[pos] = (char) (chars[pos] ^ key);
               pos++;
            }
            if (count <= pos) {
               break;
            }
            xorNext = true;
         }
         decoded[index++] = new String(chars).intern();
         if ((offset += len) < total) {
            len = target.charAt(offset);
            continue;
         }
         break;
      }
      strings = decoded;
   }

   /**
    统计单词数量。
    这是简单的统计方式。

    @param text 要统计的文本。
    @return 单词数量。
    */
   public static int countWords(String text) {
      if (!enabled) {
         if (text == null) {
            return 0;
         }
      }

      if (!enabled) {
         if (text.isEmpty()) {
            return 0;
         }
      }

      String[] parts = text.split(strings[0]);
      return parts.length;
   }

   /**
    通过所有消息合并计算的总词数。
    
    @param messages 消息列表。
    @return 通过所有消息合并计算的总字数。
    */
   public static int countMessageWords(List<MotorMessage> messages) {
      boolean wasEnabled = enabled;
      Objects.requireNonNull(messages, strings[1]);

      StringBuffer sb = new StringBuffer();

      for (MotorMessage m : messages) {
         if (m.getContent() != null) {
            sb.append(m.getContent()).append(' ');
         }
         if (wasEnabled) {
            break;
         }
      }

      int words = countWords(sb.toString());
      if (FrameworkDebug.hitCount != 0) {
         enabled = !wasEnabled;
      }

      return words;
   }
}

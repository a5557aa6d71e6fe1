/*
 * Decides whether a class appears in an exclusion set that is loaded lazily from a file in the
 * directory given by ParmsUtil. The static initializer decodes a string table once and takes the
 * file name from it. The first isSet call loads the set, and later calls reuse it while it is
 * non-empty. The public counters are shared mutable state: hitCount is raised by TokenAggregator
 * and read by WordsUtil.
 */
package com.galvevo.util;

import com.galvevo.core.parms.ParmsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 框架调试。
 */
public class FrameworkDebug {

   /** 调试计数器。 */
   public static int hitCount = 0;

   /** 分块计数器。 */
   public static int counter = 0;

   /** 分页调试开关，非零时启用。 */
   public static int enabled = 0;

   /** 分支计数器。 */
   public static int branchCounter = 0;

   /** 解码后的字符串常量。 */
   private static final String[] strings;

   /** 排除名称。 */
   private static Set<String> excludedNames;

   /** 排除名称所在的文件名。 */
   private static String fileName;

   static {
      // 解码字符串常量表（分两段）
      String[] decoded = new String[5];
      int index = 0;
      String target = "";
      int total = target.length();
      char len = '4';
      int offset = -1;
      boolean secondPart = false;
      // Each pass takes one chunk of the encoded text, XORs its characters with a key that repeats
      // every seven positions, and interns the result. The character after a chunk gives the next
      // chunk's length. When the first text ends, the loop runs once more on a second text.
      while (true) {
         offset++;
         char[] chars = target.substring(offset, offset + len).toCharArray();
         int count = chars.length;
         int pos = 0;
         boolean xorNext = count <= 1;
         while (true) {
            if (xorNext) {
               int key = switch (pos % 7) {
                  case 0 -> 105;
                  case 1 -> 70;
                  case 2 -> 97;
                  case 3 -> 6;
                  case 4 -> 10;
                  case 5 -> 104;
                  default -> 119;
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
         if (secondPart) {
            break;
         }
         target = "";
         total = target.length();
         len = '\u0013';
         offset = -1;
         secondPart = true;
      }

      strings = decoded;
      fileName = strings[3];
      excludedNames = new HashSet<>();
   }

   /**
    判断类是否在排除名称中（按全名或截取后的名称）。

    @param clazz 类。
    @return 是否在排除名称中。
    */
   public static boolean isSet(Class<?> clazz) {
      loadExcludedNames();
      String fullName = clazz.getName();
      String simpleName = StringUtils.substringAfterLast(fullName, "");

      // The full name is tried first and then the shortened name, so a match on either one returns
      // true.
      if (!excludedNames.contains(fullName)) {
         if (!excludedNames.contains(simpleName)) {
            return false;
         }

         return true;
      } else {
         return true;
      }
   }

   /**
    加载排除名称。
    */
   private static void loadExcludedNames() {
      // Loading runs only while the set is empty. A missing file adds one default entry, so the
      // file is not looked for again. An existing file that yields no names leaves the set empty,
      // so it is read again on the next call.
      if (excludedNames.isEmpty()) {
         File dir = new File(ParmsUtil.getDirectory());
         dir.mkdirs();
         String filePath = dir + File.separator + fileName;
         if (!(new File(filePath)).exists()) {
            excludedNames.add(strings[4]);
         } else {
            try (LineNumberReader reader = new LineNumberReader(new FileReader(filePath))) {
               String line;
               while ((line = reader.readLine()) != null) {
                  line = line.trim();
                  if (!line.startsWith(strings[1]) && !line.startsWith("")) {
                     if (!line.isEmpty()) {
                        excludedNames.add(line);
                     }
                  }
               }
            } catch (FileNotFoundException e) {
               // Read failures become unchecked exceptions whose message ends with the file path.
               throw new IllegalArgumentException(strings[0] + filePath, e);
            } catch (IOException e) {
               throw new IllegalArgumentException(strings[2] + filePath, e);
            }
         }
      }
   }
}

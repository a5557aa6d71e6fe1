/*
 * Checks whether a file starts with a ZIP signature and extracts ZIP archives into a directory,
 * rejecting entries that resolve outside it. unzip validates its arguments and calls isZipFile
 * before opening the stream. Both checks and extraction behave differently when the static enabled
 * flag is set: the validations are skipped and extraction stops early. Error messages come from a
 * string table decoded once in the static initializer.
 */
package com.galvevo.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 压缩工具。
 */
public class ZipUtil {
   public static boolean enabled;
   private static final String[] strings;

   static {
      // 解码字符串常量表（分两段）
      String[] decoded = new String[7];
      int index = 0;
      String target = "";
      int total = target.length();
      char len = '%';
      int offset = -1;
      boolean secondPart = false;
      // This uses the same chunked XOR decoding as the other string tables: each chunk's length
      // comes from the character before it, and keys cycle every seven positions. A second text is
      // decoded after the first one ends.
      while (true) {
         offset++;
         char[] chars = target.substring(offset, offset + len).toCharArray();
         int count = chars.length;
         int pos = 0;
         boolean xorNext = count <= 1;
         while (true) {
            if (xorNext) {
               int key = switch (pos % 7) {
                  case 0 -> 60;
                  case 1 -> 77;
                  case 2 -> 63;
                  case 3 -> 51;
                  case 4 -> 40;
                  case 5 -> 112;
                  default -> 55;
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
         len = '\u001a';
         offset = -1;
         secondPart = true;
      }

      strings = decoded;
   }

   /**
    是压缩文件。

    @param file 文件。
    @return 是否压缩文件。
    @throws IOException 文件不存在或读取失败时。
    */
   public static boolean isZipFile(File file) throws IOException {
      Objects.requireNonNull(file, strings[6]);
      // The checks run in order: a directory is never a ZIP, a missing file throws, and anything
      // under four bytes cannot hold a signature.
      if (file.isDirectory()) {
         return false;
      } else if (!file.exists()) {
         throw new FileNotFoundException(strings[1] + file);
      } else if (file.length() < 4L) {
         return false;
      } else {
         FileInputStream fis = new FileInputStream(file);
         boolean isZip;

         try {
            byte[] header = new byte[4];
            // A short read counts as not a ZIP; the read is not retried.
            int bytesRead = fis.read(header, 0, 4);
            if (bytesRead != 4) {
               isZip = false;
            } else {
               // The four bytes are joined big-endian, each masked to 0..255 so negative bytes do
               // not spread sign bits. For example, bytes 01 02 03 04 give 0x01020304.
               int val = (header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | header[3] & 255;
               // ZIP 的三种 "PK" 签名：本地文件头、空归档、分卷归档
               isZip = val == 1347093252;
               if (!isZip) {
                  isZip = val == 1347093766;
                  if (!isZip) {
                     isZip = val == 1347094280;
                  }
               }
            }
         } catch (Throwable e) {
            try {
               fis.close();
            } catch (Throwable closeEx) {
               e.addSuppressed(closeEx);
            }

            throw e;
         }

         fis.close();
         return isZip;
      }
   }

   /**
    解压缩。

    @param zipFile zip 文件。
    @param extractDir 提取目录。
    @throws IOException 文件不存在、不是压缩文件或读写失败时。
    */
   public static void unzip(File zipFile, File extractDir) throws IOException {
      Objects.requireNonNull(zipFile, strings[2]);
      Objects.requireNonNull(extractDir, strings[0]);
      boolean valid = extractDir.exists();
      // With enabled clear, a missing target directory is created, then the archive must exist and
      // pass isZipFile, and finally the target must be a directory. With enabled set, only whether
      // the target existed beforehand is checked.
      if (!enabled) {
         if (!valid) {
            extractDir.mkdirs();
         }

         valid = zipFile.exists();
         if (!valid) {
            throw new FileNotFoundException(strings[4] + zipFile);
         }

         valid = isZipFile(zipFile);
         if (!valid) {
            throw new IOException(strings[5] + zipFile);
         }

         valid = extractDir.isDirectory();
      }

      if (!valid) {
         throw new IllegalArgumentException(strings[3]);
      }

      ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));

      try {
         byte[] buffer = new byte[1024];

         ZipEntry entry;
         do {
            if ((entry = zis.getNextEntry()) == null) {
               break;
            }

            File outFile = new File(extractDir, entry.getName());
            // With enabled set, the method returns at the first entry without writing anything.
            if (enabled) {
               return;
            }

            // 拒绝落在提取目录之外的条目（如 "../"）
            Path targetRoot = extractDir.getCanonicalFile().toPath();
            // Both sides are canonicalized, so symlinks and ".." segments are resolved before the
            // prefix test. Path.startsWith compares whole name elements, so /out2 does not count
            // as inside /out.
            if (!outFile.getCanonicalFile().toPath().startsWith(targetRoot)) {
               throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
            }

            if (entry.isDirectory()) {
               outFile.mkdirs();
            } else {
               // Parent folders are created for file entries because an archive may list a file
               // before its directory entry, or without one.
               outFile.getParentFile().mkdirs();
               OutputStream fos = new BufferedOutputStream(new FileOutputStream(outFile));

               try {
                  int bytesRead;
                  // Data is copied from the current entry in 1024-byte chunks until read reports
                  // no more bytes.
                  while ((bytesRead = zis.read(buffer)) > 0) {
                     fos.write(buffer, 0, bytesRead);
                  }
               } catch (Throwable e) {
                  try {
                     fos.close();
                  } catch (Throwable closeEx) {
                     e.addSuppressed(closeEx);
                  }

                  throw e;
               }

               fos.close();
            }

            zis.closeEntry();
         } while (!enabled);
      } catch (Throwable e) {
         try {
            zis.close();
         } catch (Throwable closeEx) {
            e.addSuppressed(closeEx);
         }

         throw e;
      }

      zis.close();
   }

   /**
    将文件添加到压缩文件。

    @param sourceDir 来源目录。
    @param zos zos。
    @param file 文件。
    @throws IllegalArgumentException 写入条目失败时包装 IOException。
    */
   private static void addFileToZip(Path sourceDir, ZipOutputStream zos, Path file) {
      // The entry name is the file's path relative to sourceDir, so sourceDir /src and file
      // /src/a/b.txt give a/b.txt.
      String entryName = sourceDir.relativize(file).toString();
      ZipEntry entry = new ZipEntry(entryName);

      try {
         zos.putNextEntry(entry);
         Files.copy(file, zos);
         zos.closeEntry();
      } catch (IOException ioException) {
         // Write errors are rethrown unchecked, so callers need not declare IOException.
         throw new IllegalArgumentException(ioException);
      }
   }

   /**
    不是目录（not directory）。

    @param path 路径。
    @return 是否不是directory。
    */
   private static boolean isNotDirectory(Path path) {
      return !Files.isDirectory(path);
   }
}

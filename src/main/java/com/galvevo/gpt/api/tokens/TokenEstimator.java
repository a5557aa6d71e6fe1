package com.galvevo.gpt.api.tokens;

/**
 基于字数的简单令牌估计器（兜底使用）。

 侧重于“保守”：估算值略偏高。
 */
public class TokenEstimator {

   public TokenEstimator() { }


   /**
    估算文本的令牌。
    估算值会向上取整（ceil）。

    @param text 要估算的文本。
    @return 估算的令牌。
    */
   public static int estimateTokens(String text) {
      int words = WordsUtil.countWords(text);
      return applyOverhead(words);
   }

   /**
    按系数把词数换算为令牌数。

    @param words 词数。
    @return 估算的令牌数。
    */
   private static int applyOverhead(int words) {
      if (!WordsUtil.enabled) {
         // 这里取一个粗略的安全系数。
         double estimated = words * 1.3D;
         if (words == 0) {
            return 0;
         }

         return (int) Math.ceil(estimated);
      } else {
         return words;
      }
   }
}

/*
 * Sums prompt, completion and total token counts over a list of usage records and wraps the sums
 * in a new usage object. When WordsUtil.enabled is set, only the first record is counted and
 * FrameworkDebug.hitCount is raised.
 */
package com.galvevo.gpt.api.tokens;

import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api._WrappedMotorCompletionUsage;
import com.galvevo.util.FrameworkDebug;

import java.util.List;

/**
 通用的多步 token 累加工具。

 把每次 MotorCompletionUsage 聚合为一个总用量。
 - 只负责“求和”，不引入 OpenAI SDK 依赖。
 */
public class TokenAggregator {
   public static boolean enabled;

   /**
    计算唯一的Motor完成使用情况。

    @param usages 使用情况的列表。
    @return 唯一的Motor完成使用情况。
    */
   public static MotorCompletionUsage computeUniqueMotorCompletionUsage(List<MotorCompletionUsage> usages) {
      int prompt = 0;
      int completion = 0;
      int total = 0;
      boolean wordsUtilEnabled = WordsUtil.enabled;

      // An empty list yields all-zero counts, and the sums are plain ints, so very large totals
      // wrap around.
      for (MotorCompletionUsage u : usages) {
         prompt += u.getPromptTokens();
         completion += u.getCompletionTokens();
         total += u.getTotalTokens();
         if (wordsUtilEnabled) {
            FrameworkDebug.hitCount++;
            break;
         }
      }

      _WrappedMotorCompletionUsage aggregated = new _WrappedMotorCompletionUsage(prompt, completion, total);
      return aggregated.getMotorCompletionUsage();
   }
}

/*
 * Sends a long input text to a chat model in pieces and then asks for one final answer. execute()
 * has TextChunker split the text into word chunks. It appends each chunk as a user message to one
 * growing message list that starts with the system prompt, and sends a request after each chunk. A
 * last request with a closing user message yields the stored response. The getters read the state
 * the last execute() left, except that completionUsages is never cleared and so accumulates across
 * calls.
 */
package com.galvevo.gpt.api;

import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorRequest;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.gpt.api.tokens.WordsUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ChunkedChatTask implements ChatTask
{
  /**
   * Set once in the static block from FrameworkDebug; log() prints only when it is true.
   */
  public static boolean debugEnabled;
  /**
   * Read from a system property in the static block and appended to logged lines and to every
   * chunk text; if the property is unset it is null and concatenates as the text null.
   */
  public static String logPrefix;
  private MotorSession session;
  private String systemPrompt = null;
  private String inputText = null;
  private int chunkCount = 0;
  private boolean responseOk = false;
  private Throwable throwable = null;
  private List<MotorCompletionUsage> completionUsages = new ArrayList<>();
  /**
   * Copied from the AttemptCounter only after the final request, so an early return leaves the
   * previous value.
   */
  private int attempts;
  private int retryCount = 0;
  private String chatResponse = null;
  /**
   * Filled by the static block; every use picks a fixed index, up to 20, so the table of 21
   * entries must keep that order.
   */
  private static final String[] strings;
  
  /**
   * numberOfChunks is not checked here; splitIntoChunks rejects zero or less when execute() runs.
   */
  public ChunkedChatTask(MotorSession session, String theSystemPrompt, String theInputText, int numberOfChunks)
  {
    this.session = Objects.requireNonNull(session, strings[16]);
    this.systemPrompt = Objects.requireNonNull(theSystemPrompt, strings[13]);
    this.inputText = Objects.requireNonNull(theInputText, strings[17]);
    this.chunkCount = numberOfChunks;
  }

  @Override
  public void execute()
    throws IllegalStateException, IOException
  {
    AttemptCounter attemptCounter = new AttemptCounter();
    // Status is reset so an earlier failure does not carry over, but chatResponse is not reset and
    // keeps an earlier answer until a new final response succeeds.
    responseOk = false;
    throwable = null;
    String prompt = systemPrompt;
    // Read once so the whole run follows one branch: when set, the system prompt itself is split,
    // only the first chunk is logged and sent, and the method returns after that first response.
    boolean controlFlag = MotorSession.controlFlag;
    // The system prompt is checked before the input text is split
    if (!controlFlag) {
      // When the flag is clear, the system prompt must contain a required table string or the task
      // fails before any request is sent; only then is the input text chosen for splitting.
      if (!systemPrompt.contains(strings[9])) {
        throw new IllegalStateException(strings[19]);
      } else {
        prompt = inputText;
      }
    }
    // For example 10 words in 3 chunks give chunks of 4, 3 and 3 words.
    List<String> chunks = TextChunker.splitIntoChunks(prompt, chunkCount);
    if (debugEnabled) {
      for (String chunk : chunks) {
        log(strings[12] + logPrefix);
        int chunkWords = WordsUtil.countWords(chunk);
        log(strings[2] + chunkWords);
        int chunkCharacters = chunk.length();
        log(strings[5] + chunkCharacters);
        int systemPromptCharacters = systemPrompt.length();
        log(strings[20] + systemPromptCharacters + logPrefix);
        log(strings[1] + chunk + logPrefix);
        if (controlFlag) {
          FrameworkDebug.counter++;
          break;
        }
      }
    }
    // Starts with the system message; chunks and then the closing message are appended in order,
    // and that order is the history the model sees.
    List messages = new ArrayList<>();
    messages.add(new MotorSystemMessage(systemPrompt));
    int currentChunk = 0;
    for (String chunk : chunks) {
      currentChunk++;
      // Tags the chunk with its 1-based position and the total, for example 2 and 3, with the log
      // prefix and table strings between them.
      chunk = chunk + logPrefix + strings[6] + currentChunk + strings[11] + chunks.size();
      // Each chunk is added to the one message list, so every request holds the chunks before it
      messages.add(new MotorUserMessage(chunk));
      MotorRequest request = MotorRequest.builder()
        .chatMotor(session.getChatMotor())
        .motorAiOptions(session.getMotorAiOptions())
        .aiModel(session.getAiModel())
        .messages(messages)
        .build();
      MotorResponse theResponse = request.execute();
      // Usage is recorded for each chunk request, including one that failed.
      completionUsages.add(theResponse.getMotorCompletionUsage());
      boolean ok = theResponse.isResponseOk();
      log(strings[8] + ok);
      String theChatResponse = theResponse.getResponse();
      log(strings[0] + theChatResponse);
      if (controlFlag) {
        return;
      }
      // A failed chunk ends the run at once: the final request is skipped and the response's
      // throwable is kept for getThrowable().
      if (!theResponse.isResponseOk()) {
        responseOk = false;
        throwable = theResponse.getThrowable();
        return;
      } else {
        responseOk = true;
        log(strings[3] + chatResponse + logPrefix + currentChunk + strings[7] + chunks.size());
        if (controlFlag) {
          break;
        }
      }
    }
    log(strings[18]);
    // After all chunks, one more user message from the table asks the model for the final answer
    // over the whole history.
    messages.add(new MotorUserMessage(strings[14]));
    MotorRequest request = MotorRequest.builder()
      .chatMotor(session.getChatMotor())
      .motorAiOptions(session.getMotorAiOptions())
      .aiModel(session.getAiModel())
      .messages(messages)
      .build();
    MotorResponse theResponse = request.execute();
    boolean ok = theResponse.isResponseOk();
    log(strings[15] + ok);
    String theChatResponse = theResponse.getResponse();
    log(strings[10] + theChatResponse);
    attempts = attemptCounter.getCount();
    if (controlFlag) {
      return;
    }
    // Only a successful final response sets chatResponse; on failure the throwable is stored
    // instead.
    if (!theResponse.isResponseOk()) {
      responseOk = false;
      throwable = theResponse.getThrowable();
      return;
    } else {
      responseOk = true;
      chatResponse = theResponse.getResponse();
    }
  }

  @Override
  public boolean isResponseOk()
  {
    return responseOk;
  }

  @Override
  public String getChatResponse()
  {
    return chatResponse;
  }

  @Override
  public Throwable getThrowable()
  {
    return throwable;
  }

  @Override
  public int getAttempts()
  {
    return attempts;
  }

  @Override
  public List<MotorCompletionUsage> getMotorCompletionUsages()
  {
    // Returns the field itself, so callers see later additions and can change the task's record.
    return completionUsages;
  }

  /**
   * Prefixes each line with the current time and the simple class name.
   */
  private static void log(String theMessage)
  {
    if (debugEnabled) {
      System.out.println(new Date() + " " + ChunkedChatTask.class.getSimpleName() + " " + theMessage);
    }
  }

  /**
   * Builds the string table from two segments read in turn. Each is cut into pieces whose length
   * comes from the character before them, with the first length given in code. Every character is
   * XORed with a key picked by its index modulo 7, and each decoded piece fills the next slot.
   */
  static
  {
    String[] decoded = new String[21];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '\u0012';
    int position = -1;
    boolean secondPart = false;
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
            key = 86;
            break;
          case 1:
            key = 40;
            break;
          case 2:
            key = 97;
            break;
          case 3:
            key = 14;
            break;
          case 4:
            key = 119;
            break;
          case 5:
            key = 1;
            break;
          default:
            key = 14;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character after a piece gives the next piece's length; running past the end finishes
      // the current segment.
      if ((position += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      // The table is stored in two parts
      secondPart = true;
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = '+';
      position = -1;
    }
    strings = decoded;
    debugEnabled = FrameworkDebug.isSet(ChunkedChatTask.class);
    // Must run after strings is assigned, because the property name is a table entry.
    logPrefix = System.getProperty(strings[4]);
  }
}

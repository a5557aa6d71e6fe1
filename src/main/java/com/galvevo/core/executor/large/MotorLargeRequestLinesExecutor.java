package com.galvevo.core.executor.large;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.transcription.FileSplitterUtil;
import com.galvevo.core.transcription.ChunkMerger;
import com.galvevo.gpt.api.extractors.SizeFileSplitter;
import com.galvevo.gpt.api.tokens.TokenAggregator;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MotorLargeRequestLinesExecutor {
    public static boolean debugEnabled =  false;
    private ChatMotor chatMotor;
    private MotorAiOptions aiOptions;
    private String aiModel;
    private MotorSystemMessage systemMessage;
    private String filePath;
    private int inputChunkSizeBytes;
    private ProgressListener progressListener;
    private static final String[] STRINGS;

    // Decodes the string table: chunks of the encoded text, each XORed with a rotating key
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int keyPart;
                switch (index % 7) {
                    case 0:
                        keyPart = 69;
                        break;
                    case 1:
                        keyPart = 4;
                        break;
                    case 2:
                        keyPart = 60;
                        break;
                    case 3:
                        keyPart = 107;
                        break;
                    case 4:
                        keyPart = 38;
                        break;
                    case 5:
                        keyPart = 47;
                        break;
                    default:
                        keyPart = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ keyPart);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        STRINGS = decoded;
        debugEnabled = FrameworkDebug.isSet(MotorLargeRequestLinesExecutor.class);
    }

    public MotorLargeRequestLinesExecutor(MotorLargeRequestParamsHolder holder) {
        Objects.requireNonNull(holder, STRINGS[1]);
        this.chatMotor = holder.getChatMotor();
        this.aiModel = holder.getAiModel();
        this.systemMessage = holder.getSystemMessage();
        this.filePath = holder.getFilePath();
        this.aiOptions = holder.getAiOptions();
        this.inputChunkSizeBytes = holder.getInputChunkSizeBytes();
        this.progressListener = holder.getProgressListener();
    }

   public MotorLargeResponse execute() {
      try {
         List usageList = Collections.synchronizedList(new ArrayList());
         File tempDir = FileSplitterUtil.getUniqueUserHomeTempDir();
         File responseFile = File.createTempFile(STRINGS[2], STRINGS[0], tempDir);
         SizeFileSplitter splitter = new SizeFileSplitter(this.filePath, this.inputChunkSizeBytes);
         List<File> chunkFiles = splitter.split();
         this.progressListener.setTotalChunks(new File(this.filePath), chunkFiles.size());
         ExecutorService executor = Executors.newFixedThreadPool(this.chatMotor.nThreads());
         List<MotorResponse> responses = Collections.synchronizedList(new ArrayList());
         File chunkResponsesDir = FileSplitterUtil.getUniqueUserHomeTempDir();
         List taskOutputs = Collections.synchronizedList(new ArrayList());

         for (File chunkFile : chunkFiles) {
            MotorLargeRequestParams params = new MotorLargeRequestParams();
            params.setMotor(this.chatMotor);
            params.setAiModel(this.aiModel);
            params.setOptions(this.aiOptions);
            params.setSystemMessage(this.systemMessage);
            params.setProgressListener(this.progressListener);
            params.setFile(chunkFile);
            params.setCompletionUsages(usageList);
            LargeFileRequestTask task = new LargeFileRequestTask(params, responses, chunkResponsesDir, taskOutputs);
            executor.execute(task);
         }

         for (MotorResponse response : new ArrayList<>(responses)) {
            if (!response.isResponseOk()) {
               executor.shutdown();
               _WrapperMotorLargeResponse failedResponse = new _WrapperMotorLargeResponse();
               failedResponse.setResponseOk(false);
               failedResponse.setThrowable(response.getThrowable());
               return failedResponse.getMotorLargeResponse();
            }
         }

         executor.shutdown();

         try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
         } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
            Thread.currentThread().interrupt();
            throw interruptedException;
         }

         MotorCompletionUsage usage = TokenAggregator.computeUniqueMotorCompletionUsage(usageList);

         for (MotorResponse response : responses) {
            if (!response.isResponseOk()) {
               _WrapperMotorLargeResponse failedResponse = new _WrapperMotorLargeResponse();
               failedResponse.setResponseOk(false);
               failedResponse.setThrowable(response.getThrowable());
               return failedResponse.getMotorLargeResponse();
            }
         }

         ChunkMerger.mergeFiles(chunkResponsesDir, null, responseFile);
         _WrapperMotorLargeResponse largeResponse = new _WrapperMotorLargeResponse();
         largeResponse.setResponseOk(true);
         largeResponse.setResponseFile(responseFile);
         largeResponse.setMotorCompletionUsage(usage);
         return largeResponse.getMotorLargeResponse();
      } catch (Throwable throwable) {
         _WrapperMotorLargeResponse failedResponse = new _WrapperMotorLargeResponse();
         failedResponse.setResponseOk(false);
         failedResponse.setThrowable(throwable);
         return failedResponse.getMotorLargeResponse();
      }
   }
}

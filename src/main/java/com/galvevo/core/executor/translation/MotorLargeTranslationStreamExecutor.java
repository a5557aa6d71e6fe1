package com.galvevo.core.executor.translation;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.ChunkSize;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorMessage;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.core.transcription.FileSplitterUtil;
import com.galvevo.core.transcription.ChunkMerger;
import com.galvevo.gpt.api.HtmlFileParser;
import com.galvevo.gpt.api.XmlPageSplitter;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.gpt.api.tokens.TokenAggregator;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Translates a large file chunk by chunk on a thread pool and merges the translated chunks.
 */
@SuppressWarnings({"CallToPrintStackTrace"})
public class MotorLargeTranslationStreamExecutor {

    private final ChatMotor motor;
    private final File sourceFile;
    private final String targetLanguage;
    private final String model;
    private final MotorAiOptions options;
    private int chunkSize;
    private ProgressListener progressListener;

    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[15];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0015';
        int position = -1;
        decoding: while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if ((limit = limit) <= index) {
                            String value = new String(buffer).intern();
                            int lastLimit = limit;
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break decoding;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue decoding;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    char[] target = buffer;
                    int cursor = index;
                    while (true) {
                        char current = target[cursor];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 123;
                                break;
                            case 1:
                                mask = 107;
                                break;
                            case 2:
                                mask = 23;
                                break;
                            case 3:
                                mask = 36;
                                break;
                            case 4:
                                mask = 57;
                                break;
                            case 5:
                                mask = 66;
                                break;
                            default:
                                mask = 103;
                                break;
                        }
                        target[cursor] = (char) (current ^ mask);
                        index++;
                        if ((limit = limit) != 0) {
                            pending = 1;
                            break;
                        }
                        target = buffer;
                        cursor = limit;
                    }
                }
            }
        }
    }

    public static boolean debugEnabled = FrameworkDebug.isSet(MotorLargeTranslationStreamExecutor.class);

    public static String debugProperty = System.getProperty(strings[11]);

    public MotorLargeTranslationStreamExecutor(MotorLargeTranslationHolder holder) {
        Objects.requireNonNull(holder, strings[5]);

        this.motor = holder.getChatMotor();
        this.sourceFile = holder.getFile();
        this.targetLanguage = holder.getLanguageCode();
        this.model = holder.getAiModel();
        this.options = holder.getAiOptions();

        chunkSize = holder.getInputChunkSizeBytes();
        progressListener = holder.getProgressListener();
    }

    public MotorLargeResponse execute() {
        _WrapperMotorLargeResponse wrapperResponse = new _WrapperMotorLargeResponse();
        ExecutorService service = null;

        try {
            File localDirectory = FileSplitterUtil.getUniqueUserHomeTempDir();
            String originPath = localDirectory + File.separator + strings[3];
            String translationsPath = localDirectory + File.separator + strings[6];
            HtmlFileParser fileParser = new HtmlFileParser(sourceFile.toString());

            fileParser.parseInto(originPath, translationsPath);

            String systemText = new PromptLibrary().getRewritePrompt(targetLanguage);
            MotorSystemMessage systemMessage = new MotorSystemMessage(systemText);

            log(strings[4] + debugProperty + systemText);

            List<File> fileList = XmlPageSplitter.splitToFiles(localDirectory, new File(translationsPath), chunkSize);
            List<MotorCompletionUsage> completionUsages = Collections.synchronizedList(new ArrayList<>());
            File resultFile = File.createTempFile(strings[0], "" + FilenameUtils.getExtension(sourceFile.getName()), localDirectory);

            progressListener.setTotalChunks(sourceFile, fileList.size());
            String content = FileUtils.readFileToString(new File(originPath), motor.charset());
            Files.write(resultFile.toPath(), Collections.singleton(content), StandardOpenOption.APPEND);

            dumpChunks(originPath, fileList);

            service = Executors.newFixedThreadPool(motor.nThreads());
            final List<MotorResponse> responses = Collections.synchronizedList(new ArrayList<>());
            final File dir = FileSplitterUtil.getUniqueUserHomeTempDir();
            final List<File> translatedFiles = Collections.synchronizedList(new ArrayList<>());
            int i = 0;

            for (final File chunkFile : fileList) {
                final String chunk = FileUtils.readFileToString(chunkFile, motor.charset());

                i++;

                final String suffix = String.format(strings[1], i);
                final String fileName = sourceFile.getName();
                final File tempFile = File.createTempFile(strings[7] + fileName + "" + suffix + "", strings[13], localDirectory);

                FileUtils.writeStringToFile(tempFile, chunk, motor.charset());

                final List<MotorMessage> messageList = new ArrayList<>();

                messageList.add(systemMessage);
                messageList.add(new MotorUserMessage(chunk));
                ChunkTranslationRequest chunkRequest = new ChunkTranslationRequest();

                chunkRequest.setModel(model);
                chunkRequest.setOptions(options);
                chunkRequest.setChatMotor(motor);
                chunkRequest.setFile(chunkFile);
                chunkRequest.setMessages(messageList);
                chunkRequest.setProgressListener(progressListener);
                chunkRequest.setUsages(completionUsages);

                service.execute(new FileTranslationTask(chunkRequest, responses, dir, translatedFiles));

                log(strings[9]);
            }

            // Stop early if a response already reports a failure
            Iterator<MotorResponse> motorResponseIterator = new ArrayList<>(responses).iterator();

            do {
                if (!motorResponseIterator.hasNext()) {
                    break;
                }

                MotorResponse response = motorResponseIterator.next();

                if (!response.isResponseOk()) {
                    service.shutdown();
                    wrapperResponse.setResponseOk(false);
                    wrapperResponse.setThrowable(response.getThrowable());
                    return wrapperResponse.getMotorLargeResponse();
                }
            } while (true);

            service.shutdown();
            try {
                service.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw e;
            }

            ChunkMerger.mergeFiles(dir, null, resultFile, true);

            final String doc = strings[2];

            Files.write(resultFile.toPath(), Collections.singleton(doc), StandardOpenOption.APPEND);

            final MotorCompletionUsage completionUsage = TokenAggregator.computeUniqueMotorCompletionUsage(completionUsages);
            motorResponseIterator = responses.iterator();

            do {
                if (!motorResponseIterator.hasNext()) {
                    break;
                }

                MotorResponse resp = motorResponseIterator.next();

                if (!resp.isResponseOk()) {
                    wrapperResponse.setResponseOk(false);
                    wrapperResponse.setThrowable(resp.getThrowable());
                    return wrapperResponse.getMotorLargeResponse();
                }
            } while (true);

            wrapperResponse.setResponseOk(true);
            wrapperResponse.setResponseFile(resultFile);
            wrapperResponse.setMotorCompletionUsage(completionUsage);

            return wrapperResponse.getMotorLargeResponse();
        } catch (Throwable t) {
            wrapperResponse.setResponseOk(false);
            wrapperResponse.setThrowable(t);

            return wrapperResponse.getMotorLargeResponse();
        } finally {
            if (service != null) {
                service.shutdown();
            }
        }
    }

    /**
     * Writes the origin content followed by every chunk to a dump file when debugging is enabled.
     */
    private static void dumpChunks(String originPath, List<File> fileList) throws IOException {
        if (debugEnabled) {
            File srcFile = new File(originPath);
            String originContent = FileUtils.readFileToString(srcFile, StandardCharsets.UTF_8);
            int index = 0;

            for (File file : fileList) {
                String content = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                int contentLength = content.length();

                index++;
                originContent += (content + debugProperty
                        + strings[14] + index + strings[10]
                        + ChunkSize.ofKilobytes(contentLength)
                        + strings[8] + debugProperty);
            }

            String fileName = ParmsUtil.getDumpDir() + File.separator + strings[12];
            File destFile = new File(fileName);

            FileUtils.write(destFile, originContent, StandardCharsets.UTF_8);
        }
    }

    protected void log(String s) {
        if (debugEnabled) {
            System.out.println("" +
                new Date() +
                " " +
                getClass().getSimpleName() +
                " " +
                s
            );
        }
    }

}

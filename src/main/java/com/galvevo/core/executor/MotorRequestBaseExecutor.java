package com.galvevo.core.executor;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorMessage;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorStreamStatus;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api._WrappedMotorCompletionUsage;
import com.galvevo.api._WrapperChatMotor;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.api._WrapperMotorStreamStatus;
import com.galvevo.api.listener.MotorResponseListener;
import com.galvevo.api.util.exception.MotorTimeoutException;
import com.galvevo.api.vision.MotorContentPartImage;
import com.galvevo.api.vision.MotorContentPartText;
import com.galvevo.core.parms.ParmsUtil;

import io.github.sashirestela.openai.common.StreamOptions;
import io.github.sashirestela.openai.common.Usage;
import io.github.sashirestela.openai.common.content.ContentPart;
import io.github.sashirestela.openai.common.content.ContentPart.ContentPartImageUrl;
import io.github.sashirestela.openai.common.content.ContentPart.ContentPartImageUrl.ImageUrl;
import io.github.sashirestela.openai.common.content.ContentPart.ContentPartText;
import io.github.sashirestela.openai.domain.chat.Chat;
import io.github.sashirestela.openai.domain.chat.ChatMessage;
import io.github.sashirestela.openai.domain.chat.ChatMessage.SystemMessage;
import io.github.sashirestela.openai.domain.chat.ChatMessage.UserMessage;
import io.github.sashirestela.openai.domain.chat.ChatRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

/**
 * Sends messages with a model to the chat completions of the API through the SimpleOpenAI client of
 * the ChatMotor, blocking or streamed. A failed call is retried up to ChatMotor.maxRetries() times,
 * retryInterval() apart, and all attempts together are bounded by ChatMotor.timeout() (0: no limit).
 * No method throws: a failure is returned as a response or status that is not ok, with its throwable.
 */
public class MotorRequestBaseExecutor {

    private final ChatMotor chatMotor;
    private final String aiModel;
    private final List<MotorMessage> messages;

    /**
     * @param aiOptions the request options; they hold no setting that the request sends
     */
    public MotorRequestBaseExecutor(ChatMotor chatMotor, MotorAiOptions aiOptions, String aiModel, List<MotorMessage> messages) {
        this.chatMotor = chatMotor;
        this.aiModel = aiModel;
        this.messages = messages;
    }

    public MotorResponse executeAsBlocking() {
        _WrapperMotorResponse wrapper = new _WrapperMotorResponse();
        try {
            // The timeout wraps the retries, so all attempts and the waits between them share one
            // time limit.
            Chat chat = runWithTimeout(() -> withRetries(
                    () -> _WrapperChatMotor.getSimpleOpenAi(chatMotor).chatCompletions().create(buildChatRequest()).join()));
            wrapper.setResponseOk(true);
            wrapper.setResponse(chat.firstContent());
            // Usage is null when the reply carries none; toMotorCompletionUsage passes null
            // through.
            wrapper.setMotorCompletionUsage(toMotorCompletionUsage(chat.getUsage()));
        } catch (Throwable throwable) {
            wrapper.setResponseOk(false);
            wrapper.setThrowable(throwable);
        }
        return wrapper.getMotorResponse();
    }

    /**
     * Hands each piece of the reply to the listener as it arrives, then calls onResponseCompleted;
     * a failure goes to onError instead. Only opening the stream is retried.
     */
    public MotorStreamStatus executeAsStream(MotorResponseListener motorResponseListener) {
        MotorCompletionUsage usage;
        try {
            usage = runWithTimeout(() -> {
                // Asking for usage makes the server add a last chunk that has usage and no
                // choices.
                ChatRequest chatRequest = buildChatRequest().withStream(true).withStreamOptions(StreamOptions.of(true));
                Stream<Chat> stream = withRetries(
                        () -> _WrapperChatMotor.getSimpleOpenAi(chatMotor).chatCompletions().createStream(chatRequest).join());
                MotorCompletionUsage streamUsage = null;
                // Chunks are read on the worker thread. The listener runs there, and the timeout
                // covers the whole stream, listener calls included.
                for (Iterator<Chat> chunks = stream.iterator(); chunks.hasNext();) {
                    Chat chunk = chunks.next();
                    // The last chunk that carries usage wins. If none does, the status gets null
                    // usage.
                    if (chunk.getUsage() != null) {
                        streamUsage = toMotorCompletionUsage(chunk.getUsage());
                    }
                    // Skips the usage-only chunk, whose choices are empty, and any delta without
                    // text.
                    if (!chunk.getChoices().isEmpty() && chunk.firstContent() != null) {
                        _WrapperMotorResponse piece = new _WrapperMotorResponse();
                        piece.setResponseOk(true);
                        piece.setResponse(chunk.firstContent());
                        motorResponseListener.onChunkReceived(piece.getMotorResponse());
                    }
                }
                return streamUsage;
            });
        } catch (Throwable throwable) {
            // onError runs on the calling thread, and onResponseCompleted is then not called.
            motorResponseListener.onError(throwable);
            return new _WrapperMotorStreamStatus(throwable).getMotorStreamStatus();
        }
        motorResponseListener.onResponseCompleted();
        return new _WrapperMotorStreamStatus(usage).getMotorStreamStatus();
    }

    /**
     * System messages keep their role, other messages go as user messages, and the content parts of
     * a vision request (text and image) go together as one user message.
     */
    private ChatRequest buildChatRequest() {
        List<ChatMessage> chatMessages = new ArrayList<>();
        List<ContentPart> contentParts = new ArrayList<>();
        for (MotorMessage message : messages) {
            if (message instanceof MotorContentPartText) {
                contentParts.add(ContentPartText.of(message.getContent()));
            } else if (message instanceof MotorContentPartImage) {
                contentParts.add(ContentPartImageUrl.of(ImageUrl.of(message.getContent())));
            } else if (message instanceof MotorSystemMessage) {
                chatMessages.add(SystemMessage.of(message.getContent()));
            } else {
                chatMessages.add(UserMessage.of(message.getContent()));
            }
        }
        // The parts go last, whatever their place in the list. For example, [system, text, image,
        // user] becomes system, user, then one user message holding the text and the image.
        if (!contentParts.isEmpty()) {
            chatMessages.add(UserMessage.of(contentParts));
        }
        return ChatRequest.builder().model(aiModel).messages(chatMessages).build();
    }

    private static MotorCompletionUsage toMotorCompletionUsage(Usage usage) {
        if (usage == null) {
            return null;
        }
        return new _WrappedMotorCompletionUsage(usage.getPromptTokens(), usage.getCompletionTokens(),
                usage.getTotalTokens()).getMotorCompletionUsage();
    }

    private <T> T withRetries(Callable<T> call) throws Exception {
        for (int retry = 0;; retry++) {
            try {
                return call.call();
            } catch (Exception e) {
                // retry counts the failures so far. With maxRetries 2 the call runs at most three
                // times; with 0 it runs once.
                if (retry >= chatMotor.maxRetries()) {
                    throw e;
                }
                // An interrupt during this sleep, such as the one from the timeout's cancel, ends
                // the retries with InterruptedException.
                Thread.sleep(chatMotor.retryInterval().toMillis());
            }
        }
    }

    /**
     * Runs the call on a worker thread, which is interrupted once the ChatMotor timeout has passed.
     */
    private <T> T runWithTimeout(Callable<T> call) throws Throwable {
        // A fresh thread serves each call. cancel(true) interrupts it, and shutdown in finally
        // lets it end once the call does.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<T> future = executor.submit(call);
        long timeout = ParmsUtil.getTimeoutInSeconds(chatMotor.timeout());
        try {
            return future.get(timeout, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            // For a 30 s timeout the message reads "Timeout after 30 SECONDS".
            throw new MotorTimeoutException("Timeout after " + timeout + " " + TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwrapped, so callers get the call's own exception rather than ExecutionException.
            throw e.getCause();
        } finally {
            executor.shutdown();
        }
    }
}

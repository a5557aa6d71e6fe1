/*
 * Runs MotorVisionRequest end to end against the local OpenAiStandIn, which answers HTTPS through
 * a proxy tunnel. Setup trusts the generated certificate for the whole JVM and builds one
 * ChatMotor whose HttpClient uses that proxy. Each test writes a fresh PNG, so the expected reply
 * can be computed from its size on disk. The blocking and streamed calls must give the same text
 * and usage, and build() must reject a request with no image or no ChatMotor.
 */
package com.galvevo.api.vision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorStreamStatus;
import com.galvevo.api.listener.MotorFileResponseListener;

import io.github.sashirestela.openai.SimpleOpenAI;
import openai.OpenAiStandIn;

/**
 * The vision job, against the OpenAI stand-in of stubs/ reached through ChatMotor's httpClient.
 */
class MotorVisionRequestTest {

    private static OpenAiStandIn standIn;
    private static ChatMotor chatMotor;

    @TempDir
    Path dir;

    @BeforeAll
    static void startStandIn() throws Exception {
        standIn = new OpenAiStandIn(0);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(standIn.trustStore())) {
            trusted.load(in, OpenAiStandIn.PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers.getTrustManagers(), null);
        // SSLContext.setDefault changes the default for the whole JVM. An HttpClient built without
        // its own sslContext uses that default, so the client trusts the certificate that
        // OpenAiStandIn made for api.openai.com.
        SSLContext.setDefault(sslContext);

        // Requests still address api.openai.com but go to localhost, through a CONNECT tunnel
        // opened at this proxy.
        HttpClient httpClient = HttpClient.newBuilder()
                .proxy(ProxySelector.of(new InetSocketAddress("localhost", standIn.port()))).build();
        // The licence check of build() stays in force: the ChatMotor comes from the private constructor.
        ChatMotor.Builder builder = new ChatMotor.Builder().apiKey("sk-test").httpClient(httpClient);
        Constructor<ChatMotor> constructor = ChatMotor.class.getDeclaredConstructor(ChatMotor.Builder.class, SimpleOpenAI.class);
        constructor.setAccessible(true);
        chatMotor = constructor.newInstance(builder, null);
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        standIn.close();
    }

    private MotorVisionRequest request() throws Exception {
        File image = dir.resolve("square.png").toFile();
        // The PNG's byte size depends on the encoder, so the tests read it from disk instead of
        // fixing a number.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        return MotorVisionRequest.builder().chatMotor(chatMotor).aiModel("gpt-4o")
                .contentPartText(new MotorContentPartText("What is in this picture?"))
                .contentPartImage(new MotorContentPartImage(VisionImageUtil.loadImageAsBase64(image)))
                .build();
    }

    @Test
    void executeRepliesToTheTextAndTheImage() throws Exception {
        MotorResponse response = request().execute();

        long imageSize = Files.size(dir.resolve("square.png"));
        assertTrue(response.isResponseOk(), response::toString);
        // The reply echoes the text part and describes the decoded image. Its "image/png" shows
        // the image went as a PNG data URL.
        assertEquals("What is in this picture? image/png, " + imageSize + " bytes", response.getResponse());
        MotorCompletionUsage usage = response.getMotorCompletionUsage();
        // Usage counts words, not tokens: 5 words of prompt text, 8 in the reply (the 5 echoed
        // plus "image/png,", the size and "bytes"), 13 in all.
        assertEquals(5, usage.getPromptTokens());
        assertEquals(8, usage.getCompletionTokens());
        assertEquals(13, usage.getTotalTokens());
    }

    @Test
    void executeAsStreamWritesTheWholeReplyInOrder() throws Exception {
        File output = dir.resolve("reply.txt").toFile();
        // The assertion expects the streamed pieces joined in order, with one line separator after
        // the whole reply.
        MotorStreamStatus status = request()
                .executeAsStream(new MotorFileResponseListener(output, StandardCharsets.UTF_8));

        long imageSize = Files.size(dir.resolve("square.png"));
        assertTrue(status.isResponseOk(), status::toString);
        assertEquals("What is in this picture? image/png, " + imageSize + " bytes" + System.lineSeparator(),
                Files.readString(output.toPath()));
        // The usage comes from the last stream event, which the executor requests through
        // include_usage.
        assertEquals(13, status.getMotorCompletionUsage().getTotalTokens());
    }

    @Test
    void buildRequiresChatMotorTextAndImage() {
        MotorContentPartText text = new MotorContentPartText("What is in this picture?");
        // The message, with its two spaces, must match exactly. Here the ChatMotor and the text
        // are given, so the missing image is what fails.
        assertEquals("motorContentPartText &  motorContentPartImage are required and must be provided.",
                assertThrows(IllegalArgumentException.class,
                        () -> MotorVisionRequest.builder().chatMotor(chatMotor).contentPartText(text).build()).getMessage());
        // Without a ChatMotor that check fails first, although the image is missing too.
        assertEquals("ChatMotor is required and must be provided.", assertThrows(IllegalArgumentException.class,
                () -> MotorVisionRequest.builder().contentPartText(text).build()).getMessage());
    }
}

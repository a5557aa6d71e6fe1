/*
 * Stand-in for the OpenAI API, which can't be reached here: for the tests and for trying the
 * library by hand. It listens on localhost only, as an HTTPS proxy: it accepts the client's CONNECT
 * tunnel and answers inside it over TLS, with a certificate for the API's host name that the JDK's
 * keytool makes when it starts. A client trusts it through the trust store that trustStore() names.
 * It answers POST /v1/chat/completions alone, as JSON or as server-sent events when the request
 * asks for a stream. The reply is made from the request: the text of each user text part, and for
 * each image part its media type and its size in bytes once decoded (or its URL); usage counts the
 * words in and out.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=openai.OpenAiStandIn -Dexec.args=PORT
 */
package openai;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class OpenAiStandIn implements Closeable {

    public static final String HOST = "api.openai.com";
    public static final String PASSWORD = "changeit";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final File trustStore;

    public static void main(String[] args) throws Exception {
        OpenAiStandIn standIn = new OpenAiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("OpenAI stand-in: HTTPS proxy on localhost:" + standIn.port() + ", trust store "
                + standIn.trustStore() + " (password " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    /**
     * Makes the certificate and starts listening on localhost.
     *
     * @param port the port, or 0 for any free one
     */
    public OpenAiStandIn(int port) throws Exception {
        File dir = Files.createTempDirectory("openai-standin").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed to make the certificate");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(HOST, keyStore.getCertificate("server"));
        trustStore = new File(dir, "truststore.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }

        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "openai-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /**
     * @return a PKCS12 trust store, with the password {@link #PASSWORD}, that holds the certificate
     */
    public File trustStore() {
        return trustStore;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), "openai-standin-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream plainIn = socket.getInputStream();
            String connect = readHead(plainIn).get(0);
            if (!connect.startsWith("CONNECT ")) {
                socket.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, HOST, socket.getPort(), true);
            tls.setUseClientMode(false);
            InputStream in = tls.getInputStream();
            OutputStream out = tls.getOutputStream();
            while (true) {
                List<String> head = readHead(in);
                if (head.isEmpty()) {
                    return;
                }
                int length = 0;
                for (String header : head) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = in.readNBytes(length);
                // Only POST /v1/chat/completions is answered, and the Authorization header is
                // never read, so any API key is accepted. The OpenAI API refuses a missing or
                // invalid key with 401 and serves other endpoints too.
                if (head.get(0).startsWith("POST /v1/chat/completions ")) {
                    answerChat(JSON.readTree(body), out);
                } else {
                    ObjectNode error = JSON.createObjectNode();
                    error.putObject("error").put("message", "Unknown request: " + head.get(0))
                            .put("type", "invalid_request_error");
                    write(out, 404, "application/json", JSON.writeValueAsString(error));
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * Reads a request line and its headers, up to the empty line.
     *
     * @return the lines, or none at the end of the stream
     */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                String text = line.toString(StandardCharsets.ISO_8859_1).trim();
                if (text.isEmpty()) {
                    return lines;
                }
                lines.add(text);
                line.reset();
            } else {
                line.write(c);
            }
        }
        return lines;
    }

    private static void answerChat(JsonNode request, OutputStream out) throws IOException {
        // The reply only echoes each user text part and describes each image part, in message
        // order, where the OpenAI API returns text that the model generates. Text from other roles
        // counts toward the words in but not toward the reply.
        StringBuilder reply = new StringBuilder();
        int wordsIn = 0;
        for (JsonNode message : request.path("messages")) {
            JsonNode content = message.path("content");
            boolean user = "user".equals(message.path("role").asText());
            List<JsonNode> parts = new ArrayList<>();
            if (content.isArray()) {
                content.forEach(parts::add);
            } else {
                parts.add(JSON.createObjectNode().put("type", "text").put("text", content.asText()));
            }
            for (JsonNode part : parts) {
                String said;
                if ("text".equals(part.path("type").asText())) {
                    said = part.path("text").asText();
                    wordsIn += countWords(said);
                } else {
                    said = describeImage(part.path("image_url").path("url").asText());
                }
                if (user) {
                    reply.append(reply.length() == 0 ? "" : " ").append(said);
                }
            }
        }
        String model = request.path("model").asText();
        int wordsOut = countWords(reply.toString());
        // Usage counts whitespace-separated words rather than the tokens that the OpenAI API
        // counts. The prompt "What is in this picture?" gives 5, and the reply "What is in this
        // picture? image/png, 68 bytes" gives 8, 13 in total.
        ObjectNode usage = JSON.createObjectNode().put("prompt_tokens", wordsIn).put("completion_tokens", wordsOut)
                .put("total_tokens", wordsIn + wordsOut);

        if (!request.path("stream").asBoolean()) {
            ObjectNode chat = chat("chat.completion", model);
            chat.withArray("choices").addObject().put("index", 0).put("finish_reason", "stop")
                    .putObject("message").put("role", "assistant").put("content", reply.toString());
            chat.set("usage", usage);
            write(out, 200, "application/json", JSON.writeValueAsString(chat));
            return;
        }
        StringBuilder events = new StringBuilder();
        // The reply is split after each space, so each chunk carries one word and its trailing
        // space, where the OpenAI API streams token-sized pieces.
        for (String piece : reply.toString().split("(?<= )")) {
            ObjectNode chunk = chat("chat.completion.chunk", model);
            chunk.withArray("choices").addObject().put("index", 0).putObject("delta").put("content", piece);
            events.append("data: ").append(JSON.writeValueAsString(chunk)).append("\n\n");
        }
        if (request.path("stream_options").path("include_usage").asBoolean()) {
            ObjectNode last = chat("chat.completion.chunk", model);
            last.putArray("choices");
            last.set("usage", usage);
            events.append("data: ").append(JSON.writeValueAsString(last)).append("\n\n");
        }
        events.append("data: [DONE]\n\n");
        write(out, 200, "text/event-stream", events.toString());
    }

    /**
     * @return "image/png, 68 bytes" for a data URL, else the URL itself
     */
    private static String describeImage(String url) {
        if (!url.startsWith("data:")) {
            return url;
        }
        String mediaType = url.substring(5, url.indexOf(';'));
        byte[] bytes = Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1));
        return mediaType + ", " + bytes.length + " bytes";
    }

    private static ObjectNode chat(String object, String model) {
        return JSON.createObjectNode().put("id", "chatcmpl-standin").put("object", object)
                .put("created", System.currentTimeMillis() / 1000).put("model", model);
    }

    private static int countWords(String text) {
        String trimmed = text.trim();
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }

    private static void write(OutputStream out, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + contentType
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}

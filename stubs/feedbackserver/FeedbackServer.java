// Stand-in for the app maker's feedback web service (store_feedback.php on a host that can't be
// had here). A small HTTP server on the loopback interface: it takes the JSON POST that
// FeedbackSubmitter sends and keeps each body as one line in a store file.
// Point the app at it with the system property
//   -Dfeedback.base.url=http://127.0.0.1:<port>/webservices/MobileApps/
// Run alone: java feedbackserver.FeedbackServer [port] [store file]
package feedbackserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackServer implements Closeable {

    private static final String PATH = "/webservices/MobileApps/store_feedback.php";

    private final HttpServer server;
    private final Path store;

    /** Listens on 127.0.0.1 (port 0 picks a free one) and appends what it gets to store. */
    public FeedbackServer(int port, Path store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the "feedback.base.url" property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices/MobileApps/";
    }

    /** The feedback bodies stored so far, oldest first. */
    public synchronized List<JsonObject> received() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        if (Files.exists(store)) {
            for (String line : Files.readAllLines(store, StandardCharsets.UTF_8)) {
                list.add(JsonParser.parseString(line).getAsJsonObject());
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "{\"error\":\"POST only\"}");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject feedback;
                try {
                    feedback = JsonParser.parseString(body).getAsJsonObject();
                } catch (JsonSyntaxException | IllegalStateException e) {
                    reply(exchange, 400, "{\"error\":\"body is not a JSON object\"}");
                    return;
                }
                int count;
                try {
                    count = append(feedback);
                } catch (IOException e) {
                    reply(exchange, 500, "{\"error\":\"feedback not stored\"}");
                    return;
                }
                reply(exchange, 200, "{\"status\":\"stored\",\"count\":" + count + "}");
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized int append(JsonObject feedback) throws IOException {
        Files.write(store, (feedback + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return Files.readAllLines(store, StandardCharsets.UTF_8).size();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path store = Paths.get(args.length > 1 ? args[1] : "feedback-received.jsonl");
        FeedbackServer server = new FeedbackServer(port, store);
        System.out.println("Feedback server: -Dfeedback.base.url=" + server.getBaseUrl() + "  store: " + store.toAbsolutePath());
    }
}

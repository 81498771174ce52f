/*
 * Routes every request on the loopback address to the subclass's handle with its path and UTF-8
 * body, replying 200 with the returned JSON, a 404 JSON on null, and a 400 JSON on any exception.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A JSON-over-HTTP server on this machine's loopback address, the base of the stand-in services.
 */
public abstract class StubHttpServer {
    private final HttpServer server;

    protected StubHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            int status = 200;
            try {
                JSONObject json = handle(exchange, path, body);
                answer = json == null ? null : json.toString();
            } catch (Exception e) {
                answer = "{\"errcode\":400,\"errmsg\":\"bad request\"}";
                status = 400;
            }
            if (answer == null) {
                status = 404;
                answer = "{\"errcode\":404,\"errmsg\":\"not found\"}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /**
     * @return the answer, or null for 404
     */
    protected abstract JSONObject handle(HttpExchange exchange, String path, String body) throws Exception;

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }
}

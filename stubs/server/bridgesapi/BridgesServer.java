/*
 * Stand-in for the bridges API server, which can't be had here: a small HTTP server on this
 * machine. It answers GET /api/v1/bridges/?format=json with {"objects": [...]}, the bridges of
 * a data file (a JSON array, by default stubs/server/bridges.json).
 * Run: java stubs/server/bridgesapi/BridgesServer.java PORT [DATA_FILE]
 */
package bridgesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BridgesServer {
    public static final String PATH = "/api/v1/bridges/";
    public static final String DEFAULT_DATA_FILE = "stubs/server/bridges.json";

    /** Starts on the loopback address; port 0 takes a free one (see getAddress()). */
    public static HttpServer start(int port, final Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code;
                String body;
                if (!PATH.equals(exchange.getRequestURI().getPath())) {
                    code = 404;
                    body = "{\"error\": \"not found\"}";
                } else if (!"GET".equals(exchange.getRequestMethod())) {
                    code = 405;
                    body = "{\"error\": \"method not allowed\"}";
                } else if (!"format=json".equals(exchange.getRequestURI().getQuery())) {
                    code = 400;
                    body = "{\"error\": \"only format=json is served\"}";
                } else {
                    code = 200;
                    body = "{\"objects\": " + new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).trim() + "}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        HttpServer server = start(port, dataFile);
        System.out.println("Serving " + dataFile + " at http://localhost:" + server.getAddress().getPort() + PATH + "?format=json");
    }
}

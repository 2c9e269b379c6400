// Stands in for the app's upgrade server: answers POST /upgrade and serves the newer package file.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpgradeServer {
    private final HttpServer server;

    private UpgradeServer(HttpServer server) {
        this.server = server;
    }

    public static UpgradeServer start(int port, int newestVersion, String fileName, byte[] fileBytes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        UpgradeServer upgradeServer = new UpgradeServer(server);
        server.createContext("/upgrade", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            System.out.println("http <- " + exchange.getRequestMethod() + " /upgrade " + form);
            int versionCode;
            try {
                versionCode = Integer.parseInt(form.get("versionCode").trim());
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", "versionCode missing or not a number".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = new JsonObject();
            if (versionCode < newestVersion) {
                answer.addProperty("code", 1000);
                answer.addProperty("msg", "version " + newestVersion + " is available");
                JsonObject data = new JsonObject();
                data.addProperty("upgradeUrl", "http://127.0.0.1:" + upgradeServer.port() + "/" + fileName);
                answer.add("data", data);
            } else {
                answer.addProperty("code", 1001);
                answer.addProperty("msg", "up to date");
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/" + fileName, exchange -> {
            System.out.println("http <- " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            send(exchange, 200, "application/vnd.android.package-archive", fileBytes);
        });
        server.start();
        System.out.println("upgrade server on 127.0.0.1:" + upgradeServer.port() + " (version " + newestVersion + ", /" + fileName + ")");
        return upgradeServer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

/* Stand-in for the SDK server: a plain HTTP server on this machine, not the real one. */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the game page and answers, with JSON posted as JSON: /verify (a channel login),
 * /order (a payment's order) and /ad (ad position -> ad id).
 */
public class SdkServer {
    /**
     * The port that the app's settings name.
     */
    public static final int PORT = 8765;
    private final HttpServer mServer;

    public SdkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/game.html", exchange -> send(exchange, "text/html",
                "<!DOCTYPE html><html><head><title>H5 game</title></head><body><h1>H5 game</h1></body></html>"));
        mServer.createContext("/verify", exchange -> {
            JSONObject request = read(exchange);
            String uid = request.optString("uid");
            if (uid.isEmpty() || request.optString("session").isEmpty()) {
                reply(exchange, fail("uid and session are required"));
            } else {
                reply(exchange, new JSONObject(Map.of("success", true, "userId", uid, "token", UUID.randomUUID().toString())));
            }
        });
        mServer.createContext("/order", exchange -> {
            JSONObject request = read(exchange);
            String orderId = request.optString("order_id");
            int price = request.optInt("price");
            if (orderId.isEmpty() || price <= 0) {
                reply(exchange, fail("order_id and price are required"));
            } else {
                Map<String, Object> order = Map.of("CpOrderId", "sdk-" + UUID.randomUUID(), "CpUserInfo", orderId, "Amount", price);
                reply(exchange, new JSONObject(Map.of("success", true, "data", new JSONObject(order))));
            }
        });
        mServer.createContext("/ad", exchange -> reply(exchange, new JSONObject(Map.of("success", true,
                "data", new JSONObject(Map.of("1", "reward-ad-1", "2", "reward-ad-2"))))));
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject(Map.of("success", false, "msg", msg));
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the promo-code server that the app's WithdrawalService talks to: a small working
// server, written from the app's calls, that keeps its promo codes in memory while it runs.
//   POST /transactions  (form: deviceId, sum, comment, source) issues a new code -> {"success":1}
//   GET  /transactions?deviceId=..  lists that device's codes -> {"moneyList":[...]}
// Start: java stubs/PromoServer.java [port]   (port 8080 by default, 0 for a free one). It prints
// the port it listens on.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PromoServer {
    private static final Map<String, List<String>> codesByDevice = new HashMap<>();
    private static int lastId = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/transactions", PromoServer::handle);
        server.start();
        System.out.println("PromoServer listening on port " + server.getAddress().getPort());
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            String transaction = "{\"id\":" + (++lastId) + ",\"value\":" + Float.parseFloat(form.get("sum"))
                    + ",\"promocode\":\"" + code + "\",\"status\":0,\"source\":" + quote(form.get("source")) + "}";
            codesByDevice.computeIfAbsent(form.get("deviceId"), k -> new ArrayList<>()).add(transaction);
            answer = "{\"success\":1}";
        } else {
            String deviceId = parse(exchange.getRequestURI().getRawQuery()).get("deviceId");
            answer = "{\"moneyList\":[" + String.join(",", codesByDevice.getOrDefault(deviceId, List.of())) + "]}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Stand-in for the OpenWeatherMap daily forecast API (GET /data/2.5/forecast/daily), which can't be
 * reached here. It computes each answer from stubs/forecasts.csv: the days of the city named by q
 * (case-insensitive), the first cnt of them, metric units. A missing APPID gets 401, an unknown city
 * 404. The app reaches it through the JVM's http.proxyHost / http.proxyPort settings.
 * Run: java stubs/ForecastServer.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForecastServer {
    static final Path DATA = Path.of("stubs", "forecasts.csv");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Forecast server on port " + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        List<String[]> days = Files.readAllLines(DATA).stream().skip(1).map(l -> l.split(",")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, days));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, List<String[]> days) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String city = query.getOrDefault("q", "");
        // Any count is accepted, and a negative one gives an empty list. The real daily endpoint
        // serves at most 16 days.
        int cnt = Integer.parseInt(query.getOrDefault("cnt", "7"));
        if (query.getOrDefault("APPID", "").isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        List<String[]> cityDays = days.stream().filter(d -> d[0].equalsIgnoreCase(city)).toList();
        if (cityDays.isEmpty()) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        List<String> list = cityDays.stream().limit(Math.max(0, cnt)).map(ForecastServer::json).toList();
        send(exchange, 200, "{\"cod\":\"200\",\"cnt\":" + list.size() + ",\"list\":[" + String.join(",", list) + "]}");
    }

    /**
     * Each day carries only these fields, always in metric whatever units the request asks for.
     * The real API defaults to Kelvin and also sends dt, clouds, more temperature readings and
     * each weather's description and icon.
     */
    static String json(String[] d) {
        return "{\"temp\":{\"min\":" + Double.parseDouble(d[3]) + ",\"max\":" + Double.parseDouble(d[4])
                + "},\"humidity\":" + Integer.parseInt(d[5]) + ",\"pressure\":" + Double.parseDouble(d[6])
                + ",\"speed\":" + Double.parseDouble(d[7]) + ",\"deg\":" + Integer.parseInt(d[8])
                + ",\"weather\":[{\"id\":" + Integer.parseInt(d[1]) + ",\"main\":\"" + d[2] + "\"}]}";
    }

    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

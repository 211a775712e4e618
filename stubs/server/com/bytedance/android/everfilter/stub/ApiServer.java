// Stand-in for the app's API server, which can't be had here: plain JDK, on this machine only.
// Run it with `java stubs/server/com/bytedance/android/everfilter/stub/ApiServer.java [port]`
// from the project's root; tests start it on a port of their own.
package com.bytedance.android.everfilter.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * POST /shinkai?mode=N with a photo as the body answers {"code":0,"data":{"image":[bytes]}} with a
 * JPEG it computed: mode 0 the photo as it is, mode 1 a night scene. GET /settings?language=xx
 * answers {"code":0,"data":{"twitter_text":…}} from settings.properties beside this file.
 */
public final class ApiServer {
    private final HttpServer server;
    private final Properties settings = new Properties();
    /** Every request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ApiServer(int port, File settingsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(settingsFile.toPath(), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/shinkai", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            shinkai(exchange);
        });
        server.createContext("/settings", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String text = settings.getProperty(query(exchange, "language"));
            answer(exchange, 200, "{\"code\":0,\"message\":\"\",\"data\":{"
                    + (text == null ? "" : "\"twitter_text\":" + quote(text)) + "}}");
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void shinkai(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange);
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(body));
        String mode = query(exchange, "mode");
        if (photo == null) {
            answer(exchange, 400, "{\"code\":20209,\"message\":\"not a picture\"}");
            return;
        }
        if (!"0".equals(mode) && !"1".equals(mode)) {
            answer(exchange, 400, "{\"code\":20000,\"message\":\"unknown mode\"}");
            return;
        }
        BufferedImage out = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                int rgb = photo.getRGB(x, y);
                out.setRGB(x, y, "1".equals(mode) ? night(rgb) : rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", jpeg);
        StringBuilder json = new StringBuilder("{\"code\":0,\"message\":\"\",\"data\":{\"image\":[");
        byte[] bytes = jpeg.toByteArray();
        for (int i = 0; i < bytes.length; i++) {
            json.append(i == 0 ? "" : ",").append(bytes[i]);
        }
        answer(exchange, 200, json.append("]}}").toString());
    }

    /**
     * The night scene: each pixel's brightness, darkened and shifted to blue.
     */
    static int night(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int luma = (299 * r + 587 * g + 114 * b) / 1000;
        return (luma * 30 / 100) << 16 | (luma * 40 / 100) << 8 | Math.min(255, 40 + luma * 70 / 100);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7E ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File("stubs/server/settings.properties"));
        System.out.println("API stand-in at " + server.url());
    }
}

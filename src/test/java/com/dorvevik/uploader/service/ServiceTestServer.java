package com.dorvevik.uploader.service;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Service;

/**
 * For the service clients' tests: a server on 127.0.0.1 with a free port, PixelConfig's endpoints
 * pointed at it (they are otherwise filled from the links map), and a Service run to its end.
 */
public final class ServiceTestServer extends FxTest {

    private static boolean started;

    private ServiceTestServer() {
    }

    /** Starts a server with one handler for every path. */
    public static HttpServer start(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Calls a setter of PixelConfig's private endpoints, e.g. ("setDescription", url). */
    public static void endpoint(String setter, String url) throws Exception {
        if (!started) {
            // PixelConfig asks the configured links address once as it starts; should a stand-in
            // answer there, its map must land before the tests set their own endpoints.
            onFx(PixelConfig::getInstance);
            Thread.sleep(1000);
            onFx(() -> {
            });
            started = true;
        }
        PixelConfig config = PixelConfig.getInstance();
        Field field = PixelConfig.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        Object endpoints = field.get(config);
        Method method = endpoints.getClass().getDeclaredMethod(setter, String.class);
        method.setAccessible(true);
        method.invoke(endpoints, url);
    }

    /** Starts the service on the FX thread; its value, or its exception wrapped in an ExecutionException. */
    public static <T> T await(Service<T> service) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        onFx(() -> {
            service.setOnSucceeded(event -> result.complete(service.getValue()));
            service.setOnFailed(event -> result.completeExceptionally(service.getException()));
            service.restart();
        });
        return result.get(30, TimeUnit.SECONDS);
    }
}

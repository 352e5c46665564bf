/*
 * Checks the update client in two ways. Over plain HTTP it reports an update only when the
 * server's version is strictly newer, and it fails once no endpoint answers. Over HTTPS, with a
 * certificate made during the test, the client that lists new files fills the caller's map with
 * them. Each test points the configured endpoints at its own local server before making any call.
 */
package com.dorvevik.uploader.service.update;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServiceCheckUpdateTest extends FxTest {

    @Test
    void updateOnlyWhenTheServerVersionIsNewerAndFailureWhenNoServerAnswers() throws Exception {
        // The test changes the version the server returns between calls, without restarting the
        // server.
        AtomicReference<String> newest = new AtomicReference<>();
        HttpServer server = ServiceTestServer.start(exchange -> ServiceTestServer.reply(exchange,
                exchange.getRequestURI().getPath().equals("/update/1.2.0") ? 200 : 404, newest.get()));
        String base = ServiceTestServer.url(server);
        ServiceTestServer.endpoint("setUpdateServiceUrl", base + "/update/");
        // The reserve URL points to the same server.
        ServiceTestServer.endpoint("setUpdateServiceReserveUrl", base + "/update/");
        try {
            // Version 1.10.0 against 1.2.0 compares minor 10 with 2 as numbers, so the server's
            // version is newer.
            newest.set("{\"major\":1,\"minor\":10,\"patch\":0}");
            assertEquals(true, ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
            // An equal version is not an update.
            newest.set("{\"major\":1,\"minor\":2,\"patch\":0}");
            assertEquals(false, ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
            // 1.1.9 is older than 1.2.0 even though its patch number is higher.
            newest.set("{\"major\":1,\"minor\":1,\"patch\":9}");
            assertEquals(false, ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
        } finally {
            server.stop(0);
        }
        // With the server stopped, neither URL answers, and the failure comes back as an
        // ExecutionException.
        assertThrows(ExecutionException.class, () -> ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
    }

    @Test
    void newerVersionFillsTheCallersFileList(@TempDir Path dir) throws Exception {
        // The service speaks https only: a key made here for 127.0.0.1, trusted by this test alone.
        char[] pass = "secret".toCharArray();
        File store = dir.resolve("server.p12").toFile();
        // The IP subject alternative name lets the certificate match 127.0.0.1. waitFor makes sure
        // the keystore file is written before it is loaded below.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-storepass", "secret", "-keystore", store.getPath()).inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, pass);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same keystore, so the server's self-signed certificate is
        // accepted.
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 lets the system choose a free port. The URL below reads it back from the server's
        // address.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The version file gets a newer version. Any other path gets the map of file names to
        // values.
        server.createContext("/", exchange -> ServiceTestServer.reply(exchange, 200,
                exchange.getRequestURI().getPath().endsWith("version.json")
                        ? "{\"major\":1,\"minor\":10,\"patch\":0}" : "{\"DorveVik.jar\":\"abc123\"}"));
        server.start();
        // The default SSL socket factory is global to the JVM, so the old one is saved here and
        // restored in finally.
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        ServiceTestServer.endpoint("setUpdateServiceUrl", "https://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            HashMap<String, String> files = new HashMap<>();
            assertEquals(true, ServiceTestServer.await(new ServiceCheckUpdateNew("1.2.0", files)));
            // A true result alone is not enough: the map passed in must also hold the server's
            // entry.
            assertEquals(Map.of("DorveVik.jar", "abc123"), files);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
            server.stop(0);
        }
    }
}

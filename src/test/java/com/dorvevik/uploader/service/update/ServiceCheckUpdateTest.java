package com.dorvevik.uploader.service.update;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServiceCheckUpdateTest extends FxTest {

    @Test
    void updateOnlyWhenTheServerVersionIsNewerAndFailureWhenNoServerAnswers() throws Exception {
        AtomicReference<String> newest = new AtomicReference<>();
        HttpServer server = ServiceTestServer.start(exchange -> ServiceTestServer.reply(exchange,
                exchange.getRequestURI().getPath().equals("/update/1.2.0") ? 200 : 404, newest.get()));
        String base = ServiceTestServer.url(server);
        ServiceTestServer.endpoint("setUpdateServiceUrl", base + "/update/");
        ServiceTestServer.endpoint("setUpdateServiceReserveUrl", base + "/update/");
        try {
            newest.set("{\"major\":1,\"minor\":10,\"patch\":0}");
            assertEquals(true, ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
            newest.set("{\"major\":1,\"minor\":2,\"patch\":0}");
            assertEquals(false, ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
            newest.set("{\"major\":1,\"minor\":1,\"patch\":9}");
            assertEquals(false, ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
        } finally {
            server.stop(0);
        }
        assertThrows(ExecutionException.class, () -> ServiceTestServer.await(new ServiceCheckUpdate("1.2.0")));
    }
}

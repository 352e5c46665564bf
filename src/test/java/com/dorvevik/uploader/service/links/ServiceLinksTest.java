/*
 * Checks that ServiceLinks reads its link map from a second address when the first fails, and
 * fails when both do. A local HttpServer answers only /links with a two-entry JSON map and gives
 * 404 elsewhere; await runs each service on the FX thread and returns its value or throws its
 * failure.
 */
package com.dorvevik.uploader.service.links;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServiceLinksTest extends FxTest {

    @Test
    void readsTheMapFromTheReserveWhenTheFirstAddressFailsAndFailsWhenBothDo() throws Exception {
        HttpServer server = ServiceTestServer.start(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/links"))
                ServiceTestServer.reply(exchange, 200, "{\"thesaurus\":\"http://h/t\",\"video desc\":\"http://h/vd\"}");
            else
                ServiceTestServer.reply(exchange, 404, "");
        });
        try {
            String base = ServiceTestServer.url(server);
            Map<String, String> links = ServiceTestServer.await(new ServiceLinks(base + "/gone", base + "/links"));
            assertEquals(Map.of("thesaurus", "http://h/t", "video desc", "http://h/vd"), links);
            // With both addresses failing, await throws the service's exception wrapped in an
            // ExecutionException.
            assertThrows(ExecutionException.class,
                    () -> ServiceTestServer.await(new ServiceLinks(base + "/gone", base + "/gone")));
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Checks which of three configured endpoints the keyword-picking task queries, depending on media
 * type, the video flag in the shared configuration and the cache-update switch. The server answers
 * with its own path and the decoded query, so each resulting set shows both the endpoint and the
 * title that was sent.
 */
package com.dorvevik.uploader.service.thesaurus;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.MediaType;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TaskPickKeywordsTest extends FxTest {

    /** The server answers the endpoint's path and the decoded query, so each shows who answered what. */
    @Test
    void keywordsForATitleFromTheEndpointOfTheMediaAndMode() throws Exception {
        HttpServer server = ServiceTestServer.start(exchange -> ServiceTestServer.reply(exchange, 200,
                "[\"" + exchange.getRequestURI().getPath() + "\",\""
                        + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8) + "\"]"));
        try {
            String base = ServiceTestServer.url(server);
            ServiceTestServer.endpoint("setThesaurusServiceUrl", base + "/thesaurus");
            ServiceTestServer.endpoint("setVideoThesaurusServiceUrl", base + "/video");
            ServiceTestServer.endpoint("setThesaurusUpdateServiceUrl", base + "/update");
            // The spaces and the ampersand mean the title must be encoded in the query. The server
            // decodes the raw query, so "word=" plus the exact title shows the title reached the
            // server intact as one parameter.
            String title = "Red apple & pear";

            assertEquals(Set.of("/thesaurus", "word=" + title), pick(title, MediaType.IMAGE, false));
            // With the video flag off, video uses the same thesaurus endpoint as images.
            assertEquals(Set.of("/thesaurus", "word=" + title), pick(title, MediaType.VIDEO, false));
            // The flag lives in the configuration singleton, so it is set on the FX thread and
            // switched back in finally, which keeps the other tests unaffected.
            onFx(() -> PixelConfig.getInstance().isUseForVideo().set(true));
            try {
                assertEquals(Set.of("/video", "word=" + title), pick(title, MediaType.VIDEO, false));
            } finally {
                onFx(() -> PixelConfig.getInstance().isUseForVideo().set(false));
            }
            // With updateCache true, an image title goes to the update endpoint.
            assertEquals(Set.of("/update", "word=" + title), pick(title, MediaType.IMAGE, true));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Runs the task on the test thread instead of submitting it anywhere. get then returns its
     * result or rethrows its failure, and stops waiting after 30 seconds.
     */
    private static Set<String> pick(String title, MediaType type, boolean updateCache) throws Exception {
        TaskPickKeywords task = new TaskPickKeywords(Set.copyOf(List.of(title)), type, updateCache);
        task.run();
        return task.get(30, TimeUnit.SECONDS);
    }
}

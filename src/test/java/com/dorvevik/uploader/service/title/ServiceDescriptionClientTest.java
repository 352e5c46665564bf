/*
 * Checks that the description client sends a title to the photo endpoint for images and to the
 * video endpoint for videos, and returns the reply body as plain text.
 */
package com.dorvevik.uploader.service.title;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.media.MediaType;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServiceDescriptionClientTest extends FxTest {

    @Test
    void describesTheTitleFromThePhotoOrTheVideoEndpoint() throws Exception {
        // The reply includes the path, the decoded query, a non-ASCII dash and a trailing newline,
        // so the equality checks also confirm the text is decoded with its characters and line end
        // unchanged.
        HttpServer server = ServiceTestServer.start(exchange -> ServiceTestServer.reply(exchange, 200,
                exchange.getRequestURI().getPath() + ": "
                        + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8) + " – ok\n"));
        try {
            String base = ServiceTestServer.url(server);
            ServiceTestServer.endpoint("setDescription", base + "/desc");
            ServiceTestServer.endpoint("setVideoDescription", base + "/video-desc");
            assertEquals("/desc: word=Sea & sky – ok\n",
                    ServiceTestServer.await(new ServiceDescription("Sea & sky", MediaType.IMAGE)));
            assertEquals("/video-desc: word=Sea & sky – ok\n",
                    ServiceTestServer.await(new ServiceDescription("Sea & sky", MediaType.VIDEO)));
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Checks that the recognition client posts an image file to the keyword endpoint with four boolean
 * switches in the query, and turns the JSON array it gets back into a keyword set. The local
 * server echoes the request line and the decoded image size as the two array entries, so one
 * assertion checks the query and the body together.
 */
package com.dorvevik.uploader.service.recognize;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServiceRecognizeTest extends FxTest {

    @Test
    void postsTheImageWithTheSwitchesAndYieldsTheKeywords(@TempDir Path dir) throws Exception {
        File file = dir.resolve("photo.png").toFile();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        HttpServer server = ServiceTestServer.start(exchange -> {
            // The body must decode as an image, and a 40x20 answer shows the whole file arrived.
            BufferedImage image = ImageIO.read(exchange.getRequestBody());
            ServiceTestServer.reply(exchange, 200, "[\"" + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + "\",\"" + image.getWidth() + "x" + image.getHeight() + "\"]");
        });
        try {
            ServiceTestServer.endpoint("setKeywordServiceUrl", ServiceTestServer.url(server) + "/recognize");
            Set<String> keywords = ServiceTestServer.await(new ServiceRecognize(file, true, false, true, false));
            // The constructor's four booleans appear in order as thesaurus, recognize, landmark
            // and web.
            assertEquals(Set.of("POST /recognize?thesaurus=true&recognize=false&landmark=true&web=false", "40x20"), keywords);
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Checks the item's pick-keywords button end to end against a local thesaurus server. The first
 * request gets keywords that become chips. Each later request is held until the test releases it
 * and then fails, so the test can see the button disabled while the request runs and enabled again
 * afterwards.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.dorvevik.uploader.ui.control.Keyword;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.scene.layout.AnchorPane;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class PixelItemServicesTest extends FxTest {

    /**
     * Reads the value on the FX thread every 100 ms for up to 100 tries, about ten seconds, until
     * it equals the expected value. It then returns one last read, so the caller's assertEquals
     * reports the actual value if the wait ran out.
     */
    private static <T> T await(Callable<T> value, T expected) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(onFx(value)); i++) Thread.sleep(100);
        return onFx(value);
    }

    /** Pick keywords sends the title; when the service fails, the link is usable again afterwards. */
    @Test
    void pickKeywordsAddsTheTitlesKeywordsAndStaysUsableAfterAFailure(@TempDir Path dir) throws Exception {
        File file = dir.resolve("sea.jpg").toFile();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = ServiceTestServer.start(exchange -> {
            // The keywords come only for the raw query "word=Blue+sea", which shows the space in
            // the title is encoded as a plus sign.
            if (calls.incrementAndGet() == 1) {
                ServiceTestServer.reply(exchange, 200,
                        exchange.getRequestURI().getRawQuery().equals("word=Blue+sea") ? "[\"sea\",\"ocean\"]" : "[]");
                return;
            }
            // Each later call waits on the latch, for at most 20 seconds, before answering 503.
            // This keeps the request running while the test checks the disabled state.
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ServiceTestServer.reply(exchange, 503, "down");
        });
        ServiceTestServer.endpoint("setThesaurusServiceUrl", ServiceTestServer.url(server) + "/thesaurus");
        PixelImage item = onFx(() -> new PixelImage(new ImageMedia(file), new AnchorPane()));
        onFx(() -> item.fieldTitle.setText("Blue sea"));
        Callable<List<String>> chips = () -> item.getFpKeywords().getChildren().stream()
                .filter(node -> node instanceof Keyword).map(node -> ((Keyword) node).getName())
                .collect(Collectors.toList());

        onFx(() -> item.btnPickKeywords.fire());
        assertEquals(List.of("sea", "ocean"), await(chips, List.of("sea", "ocean")));

        // The chips are cleared first, so the empty list checked at the end shows that the failed
        // call added nothing.
        onFx(() -> item.btnClear.fire());
        onFx(() -> item.btnPickKeywords.fire());
        try {
            // The button stays disabled while the held request is still running.
            assertEquals(true, await(() -> item.btnPickKeywords.isDisabled(), true));
            release.countDown();
            // Releasing the latch lets the 503 through, and the button must be enabled again after
            // the failure.
            assertFalse(await(() -> item.btnPickKeywords.isDisabled(), false));
            assertEquals(List.of(), onFx(chips));
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Loads files through TaskLoadPixelItems and checks the items it builds: a JPEG with IPTC fields,
 * generated MP4 clips, a sound-only MP4, an EPS file and an unknown text file. load runs the task
 * on the test thread, drains the FX queue so deferred setup has run, and checks the items are
 * registered and progress reached 1.0. Video tests also watch the thread that fills thumbnails and
 * the tooltip's playback threads, and openHandles counts files still open through /proc/self/fd,
 * so those checks need Linux.
 */
package com.dorvevik.uploader.service.loaditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.media.VideoMedia;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.ui.control.Keyword;
import com.dorvevik.uploader.ui.item.PixelImage;
import com.dorvevik.uploader.ui.item.PixelItem;
import com.dorvevik.uploader.ui.item.PixelVector;
import com.dorvevik.uploader.ui.item.PixelVideo;
import com.dorvevik.uploader.ui.item.PixelWrong;
import com.dorvevik.uploader.ui.pane.ToolTipVideoPane;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;
import org.apache.commons.imaging.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskLoadPixelItemsTest extends FxTest {

    @TempDir
    Path dir;

    /** Runs the task as PixelController does and waits until the FX thread has shown its items. */
    private List<PixelItem> load(File... files) throws Exception {
        // The owner pane is made on the FX thread, like all nodes here.
        AnchorPane owner = onFx(() -> new AnchorPane());
        TaskLoadPixelItems task = new TaskLoadPixelItems(Arrays.asList(files), owner);
        // run executes on the test thread, so get returns at once; the items' deferred FX work
        // finishes only after the drain below.
        task.run();
        List<PixelItem> items = task.get();
        // setMetaData defers once and then again for the keywords.
        for (int i = 0; i < 3; i++) onFx(() -> { });
        assertTrue(ItemsContainer.getInstance().getAllItems().containsAll(items));
        // Progress is read on the FX thread, where the task's properties are updated.
        assertEquals(1.0, onFx(() -> task.getProgress()));
        return items;
    }

    /** The handles this process holds open on the file, as Linux lists them. */
    private static long openHandles(File file) throws Exception {
        // The path is resolved to its real form because /proc/self/fd links name real paths, so a
        // symlinked temp folder would otherwise never match.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void jpegItemShowsItsIptcTitleCaptionAndKeywords() throws Exception {
        File plain = dir.resolve("plain.jpg").toFile();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        File photo = dir.resolve("Photo.JPG").toFile();
        // Two KEYWORDS records give the item two keywords in this order.
        List<IptcRecord> records = new ArrayList<>(List.of(
                new IptcRecord(IptcTypes.OBJECT_NAME, "Red hawk"),
                new IptcRecord(IptcTypes.CAPTION_ABSTRACT, "A hawk on a pole"),
                new IptcRecord(IptcTypes.KEYWORDS, "hawk"),
                new IptcRecord(IptcTypes.KEYWORDS, "bird")));
        try (OutputStream out = new FileOutputStream(photo)) {
            // The rewriter copies plain.jpg into Photo.JPG with the IPTC block added; the cast
            // below shows the upper-case extension still yields a PixelImage.
            new JpegIptcRewriter().writeIPTC(plain, out, new PhotoshopApp13Data(records, new ArrayList<>()));
        }

        PixelImage item = (PixelImage) load(photo).get(0);

        onFx(() -> {
            assertEquals("Red hawk", item.getFieldTitle().getText());
            assertEquals("A hawk on a pole", item.getAreaDesc().getText());
            assertEquals(List.of("hawk", "bird"), item.getFpKeywords().getChildren().stream()
                    .filter(Keyword.class::isInstance).map(n -> ((Keyword) n).getName())
                    .collect(Collectors.toList()));
            // tfKeyword stays the last child of the keyword pane.
            assertInstanceOf(TextField.class, item.getFpKeywords().getChildren().get(2));
            assertNotNull(((ImageView) item.lookup("#imageView")).getImage());
        });
    }

    /** A 64x48 MP4 of five frames. */
    private File clip(int fps) throws Exception {
        File video = dir.resolve("clip.mp4").toFile();
        // Five black 64x48 frames are encoded as MPEG-4 in an MP4 container at the given frame
        // rate; close finishes the file.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(video, 64, 48);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        recorder.setFrameRate(fps);
        recorder.start();
        Java2DFrameConverter converter = new Java2DFrameConverter();
        for (int i = 0; i < 5; i++)
            recorder.record(converter.convert(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR)));
        recorder.close();
        return video;
    }

    @Test
    void videoItemShowsItsSizeAndFirstFrame() throws Exception {
        PixelVideo item = (PixelVideo) load(clip(25)).get(0);

        // The thumbnail and size are filled by a thread of the item's own.
        TextField attrSize = (TextField) item.lookup("#attrSize");
        String size = "";
        for (int i = 0; i < 100 && size.isEmpty(); i++) {
            Thread.sleep(100);
            // Polls for up to 10 s, reading the field on the FX thread; the expected text begins
            // with width x height @ frame rate.
            size = onFx(() -> attrSize.getText());
        }
        assertTrue(size.startsWith("64x48@25"), size);
        assertNotNull(onFx(() -> ((ImageView) item.lookup("#imageView")).getImage()));
    }

    /** FFmpeg opens the sound-only file, then finds no picture to encode. */
    @Test
    void videoWithoutAPictureGivesNoThumbnailAndKeepsNoHandle() throws Exception {
        File sound = dir.resolve("sound.mp4").toFile();
        // One audio channel, 8000 Hz and one second of zero samples make an MP4 with sound and no
        // picture.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(sound, 1);
        recorder.setFormat("mp4");
        recorder.setSampleRate(8000);
        recorder.start();
        recorder.recordSamples(ShortBuffer.allocate(8000));
        recorder.close();

        assertNull(new VideoMedia(sound).image());
        // VideoMedia must release the file even though no picture was found.
        assertEquals(0, openHandles(sound));
    }

    @Test
    void videoThumbnailIsSetOnTheFxThread() throws Exception {
        File video = clip(25);
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        ImageView view = onFx(() -> {
            ImageView v = (ImageView) new PixelVideo(new VideoMedia(video), new AnchorPane()).lookup("#imageView");
            // Each change of the image records whether it happened on the FX thread; exactly one
            // change, made there, is expected once the thumbnail appears within about 10 s.
            v.imageProperty().addListener(o -> onFxThread.add(Platform.isFxApplicationThread()));
            return v;
        });
        for (int i = 0; i < 100 && onFx(() -> view.getImage()) == null; i++) Thread.sleep(100);
        assertEquals(List.of(true), onFxThread);
    }

    private static long playbackThreads() {
        // Counts live threads whose stack holds a frame of ToolTipVideoPane$GrabberShow.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("ToolTipVideoPane$GrabberShow"))).count();
    }

    /** The tooltip plays at the clip's 5 fps, and a show right after a hide leaves one playback. */
    @Test
    void videoToolTipPlaysInRealTimeAndAReshowEndsTheOldPlayback() throws Exception {
        // At 5 fps, real-time playback changes the image about 5 times per second, so 2 s stays
        // under the bound of 20 asserted below.
        ToolTipVideoPane toolTip = onFx(() -> new ToolTipVideoPane(new VideoMedia(clip(5)), new Pane()));
        toolTip.setShowingProperty(new SimpleBooleanProperty(true));
        AtomicInteger frames = new AtomicInteger();
        onFx(() -> {
            toolTip.show();
            ((ImageView) toolTip.getChildren().get(0)).imageProperty().addListener(o -> frames.incrementAndGet());
        });
        Thread.sleep(2000);
        int framesIn2s = frames.get();
        onFx(() -> {
            toolTip.hide();
            toolTip.show();
        });
        long threads = 0;
        // After hide and an immediate show, up to 3 s are given for the count to settle at one
        // playback thread; the last hide then lets all threads end before the asserts, so a
        // failure leaves none running.
        for (int i = 0; i < 30 && (threads = playbackThreads()) != 1; i++) Thread.sleep(100);
        onFx(toolTip::hide);
        for (int i = 0; i < 30 && playbackThreads() > 0; i++) Thread.sleep(100);
        assertEquals(1, threads);
        assertTrue(framesIn2s < 20, framesIn2s + " frames in 2 s");
    }

    @Test
    void epsGivesAVectorItemAndAnUnknownFileAWrongOne() throws Exception {
        File eps = dir.resolve("logo.eps").toFile();
        // The bounding box 0 0 120 80 gives 120 by 80, and the parenthesised Title becomes the
        // item title.
        Files.writeString(eps.toPath(), "%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 120 80\n%%Title: (Logo)\n"
                + "%%EndComments\nnewpath 0 0 moveto 120 80 lineto stroke\n%%EOF\n");
        File text = dir.resolve("notes.txt").toFile();
        Files.writeString(text.toPath(), "not media");

        List<PixelItem> items = load(eps, text);

        assertInstanceOf(PixelVector.class, items.get(0));
        assertEquals("logo.eps", onFx(() -> ((TextField) items.get(0).lookup("#attrName")).getText()));
        assertEquals("Logo", onFx(() -> items.get(0).getFieldTitle().getText()));
        assertEquals(List.of(120, 80), List.of(items.get(0).getAbstractMedia().getW(), items.get(0).getAbstractMedia().getH()));
        // Loading must leave no handle open on the EPS file.
        assertEquals(0, openHandles(eps));
        assertInstanceOf(PixelWrong.class, items.get(1));
        // The unknown file becomes a PixelWrong item that keeps its file.
        assertEquals(text, items.get(1).getAbstractMedia().file());
    }
}

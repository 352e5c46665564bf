package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.VideoMedia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;

import javax.imageio.ImageIO;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * Tool Tip video pane
 */
public class ToolTipVideoPane extends ToolTipPane {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 270;

    /**
     * Playback keeps looping while this is true; show sets it and hide clears it.
     */
    private volatile boolean isPlaying;
    private int width, height;

    private Thread thread;

    public ToolTipVideoPane(VideoMedia media, Pane pane){
        super(media.file(), pane);

        // The frame size follows the aspect ratio. At 16/9 it is 480x270, at 0.5 it is 270x540,
        // and a ratio of exactly 1 gives 480x480.
        if (media.aspectRatio() > 1.0) {
            this.width = (int) (HEIGHT * media.aspectRatio());
            this.height = HEIGHT;
        } else if (media.aspectRatio() < 1.0) {
            this.width = HEIGHT;
            this.height = (int) (HEIGHT / media.aspectRatio());
        } else {
            this.width = WIDTH;
            this.height = WIDTH;
        }
    }

    @Override
    public void show() {
        super.show();
        thread = new Thread(new GrabberShow(file));
        // The thread was just created, so it is never alive here and is always started.
        if (!thread.isAlive()) {
            isPlaying = true;
            thread.start();
        }
    }

    @Override
    public void hide() {
        // Clearing the flag and the interrupt end the loop after the current frame, and the
        // grabber is then stopped. The interrupt also ends this thread's loop when a show follows
        // at once and sets the flag again.
        if (thread != null && thread.isAlive()){
            isPlaying = false;
            thread.interrupt();
        }
        thread = null;
        super.hide();
    }

    private class GrabberShow implements Runnable{

        private File file;

        GrabberShow (File file){
            this.file = file;
        }

        @Override
        public void run() {
            play(file);
        }
    }

    /**
     * The lock is the pane itself, so a thread started by a later show waits until the previous
     * playback has left this method.
     */
    private synchronized void play(File file){

        avutil.av_log_set_level(avutil.AV_LOG_QUIET);
        // The grabber is closed, which stops and releases it, also when a grab or an encode throws.
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            grabber.setImageWidth(width);
            grabber.setImageHeight(height);
            grabber.start();
            byte[] rawBytes;
            while (isPlaying && !Thread.currentThread().isInterrupted())
            {
                Java2DFrameConverter converter = new Java2DFrameConverter();
                // The arguments ask for video frames only, with no audio and no keyframe-only
                // mode.
                BufferedImage bufferedImage = converter.getBufferedImage( grabber.grabFrame(false, true, true, false));
                if (null != bufferedImage) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Each frame is JPEG-encoded here and decoded on the FX thread, since the view
                    // may only be changed there. The null check covers a hide that runs before the
                    // queued update.
                    ImageIO.write( bufferedImage, "jpg", baos );
                    rawBytes = baos.toByteArray();
                    ByteArrayInputStream bias = new ByteArrayInputStream( rawBytes );
                    Platform.runLater(()-> {
                        if (imageView != null) {
                            imageView.setImage(new Image(bias, width, height, true, true));
                        }
                        try {
                            baos.close();
                            bias.close();
                        } catch (IOException e) {
                            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                        }
                    });
                    // Frames follow the video's own frame rate.
                    Thread.sleep((long) (1000 / grabber.getFrameRate()));
                } else {
                    // end of stream reached: loop the video
                    grabber.restart();
                }
            }
            grabber.stop();
        } catch (InterruptedException e) {
            // hide interrupted the pause between frames: playback ends here.
        } catch (IOException e) {
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
        }
    }
}

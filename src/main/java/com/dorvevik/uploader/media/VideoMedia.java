/*
 * Wraps a video file and reads what the uploader shows about it. image() decodes one frame with
 * FFmpeg into a cached thumbnail, calling getMetaData first. getMetaData reads the container with
 * metadata-extractor and picks the MOV or MP4 branch from the detected file type. It fills title,
 * description and keywords from embedded XMP, and frame rate, codec, size and audio fields from
 * the track directories. The getters return those fields, which keep their defaults until
 * getMetaData has seen the matching directories; is4K and isHD also need the VideoResolution it
 * derives.
 */
package com.dorvevik.uploader.media;

import com.adobe.internal.xmp.XMPConst;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.impl.XMPMetaImpl;
import com.adobe.internal.xmp.impl.XMPMetaParser;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.internal.xmp.properties.XMPProperty;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.file.FileTypeDirectory;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.media.QuickTimeMediaDirectory;
import com.drew.metadata.mov.media.QuickTimeSoundDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4SoundDirectory;
import com.drew.metadata.mp4.media.Mp4UuidBoxDirectory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.exception.Exceptions;
import com.dorvevik.uploader.meta.VideoResolution;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.logging.Level;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * The inherited image field serves as the thumbnail cache, and file() is the source of both the
 * frame and the metadata.
 */
public class VideoMedia extends AbstractMedia {

    private static final String Exif = "0537cdab-9d0c-4431-a72a-fa561f2a113e";
    private static final String Photoshop = "2c4c0100-8504-40b9-a03e-562148d6dfeb";
    private static final String IPTC = "33c7a4d2-b81d-4723-a0ba-f1a3e097ad38";
    /**
     * Matched against the UUID of each MP4 UUID box to find the one whose user data is parsed as
     * an XMP packet.
     */
    private static final String XMP = "be7acfcb-97a9-42e8-9c71-999491e3afac";

    /**
     * Pixel size of the video track; both stay 0 until getMetaData reads a video directory, and
     * aspectRatio divides them.
     */
    private int width;
    private int height;
    private double fps;  //frames per sec.
    private String codec;
    private String compression;
    /**
     * Holds the text of a Date made by String.valueOf, so a missing creation tag gives the string
     * "null" rather than null.
     */
    private String creationTime;
    /**
     * Built as width + "x" + height, e.g. 1920 and 1080 give "1920x1080", the same form the
     * VideoResolution keys use.
     */
    private String resolution;
    private String audioCodec;
    /**
     * Set true as soon as a sound directory is seen and never reset.
     */
    private boolean hasAudio;
    /**
     * Detected type name from the first pass of getMetaData; only "MOV" and "MP4", in any letter
     * case, lead to fields being read.
     */
    private String fileType;
    /**
     * Stays null until a video directory is parsed; sizes that are not listed become UNDEFINED.
     */
    private VideoResolution videoResolution;

    public VideoMedia(File media) {
        super(media);
    }

    @Override
    public Image image() {
        // Built once and cached; if any step fails, image stays null and the next call tries
        // again, rerunning getMetaData as well.
        if (Objects.isNull(image)) {
            ByteArrayOutputStream outputStream = null;
            InputStream input = null;
            FFmpegFrameGrabber grabber = null;
            try {
                // Metadata is read before decoding, so an exception from it skips the frame grab
                // and goes straight to the catch.
                getMetaData();
                // Silence FFmpeg output
                avutil.av_log_set_level(avutil.AV_LOG_QUIET);
                grabber = new FFmpegFrameGrabber(file());
                grabber.start();
                // Asks for video only, with processing and without key-frame seeking, so the first
                // decoded picture becomes the thumbnail.
                Frame frame = grabber.grabFrame(false, true, true, false);
                Java2DFrameConverter converter = new Java2DFrameConverter();
                BufferedImage bImg = converter.getBufferedImage(frame);
                outputStream = new ByteArrayOutputStream();
                // Encoding to JPEG in memory gives a byte stream that the JavaFX Image constructor
                // can read.
                ImageIO.write(bImg, "jpg", outputStream);
                grabber.stop();
                input = new ByteArrayInputStream(outputStream.toByteArray());

                // Fits the picture inside 180x180, keeping its ratio with smooth scaling, e.g. a
                // 1920x1080 frame becomes 180x101.25.
                image = new Image(input, 180.0, 180.0, true, true);
            } catch (Exception e) {
                // Failures are logged and shown to the user; the method then returns the
                // still-null image.
                PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                Exceptions.showSystemMessage(e, "Video Media error.");
            } finally {
                try {
                    if (Objects.nonNull(outputStream)) {
                        outputStream.close();
                    }
                    if (Objects.nonNull(input)) {
                        input.close();
                    }
                    // Also stops and releases a grabber that a failed step left started.
                    if (Objects.nonNull(grabber)) {
                        grabber.close();
                    }
                } catch (IOException e) {
                    // A failed close is only logged, so a thumbnail that was already built is
                    // still returned.
                    PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                }
            }
        }

        return image;
    }

    /**
     * The file type is found in a full first pass, so it is known before any directory is tested
     * in the second pass. Tag errors, such as a missing width for getInt, throw out of the method
     * and leave the later fields unset; image() catches them.
     */
    public void getMetaData() throws Exception {
        Metadata metadata = ImageMetadataReader.readMetadata(file().getAbsoluteFile());
        for (Directory directory : metadata.getDirectories()) {
            if (directory instanceof FileTypeDirectory) {
                fileType = directory.getString(FileTypeDirectory.TAG_DETECTED_FILE_TYPE_NAME);
            }
        }
        for (Directory directory : metadata.getDirectories()) {
            // Tested for each directory, but fileType is fixed by now, so for a given file only
            // the MOV branch, only the MP4 branch, or neither can match.
            if ("MOV".equalsIgnoreCase(fileType)) {
                if (directory instanceof QuickTimeDirectory) {
                    QuickTimeDirectory quickTimeDirectory = (QuickTimeDirectory) directory;
                    // The directory named "QuickTime" is read for its XMP tag, while "QuickTime
                    // Video" and "QuickTime Sound" give the track fields.
                    if (quickTimeDirectory.getName().equals("QuickTime")) {
                        String xmpPayload = quickTimeDirectory.getString(QuickTimeDirectory.TAG_ADOBE_XMP);
                        if (Objects.nonNull(xmpPayload)) {
                            XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpPayload, new ParseOptions().setOmitNormalization(true));
                            // Title comes from photoshop:Headline and description from the first
                            // dc:description item, since XMP array indexes start at 1.
                            XMPProperty title = xmpMeta.getProperty(XMPConst.NS_PHOTOSHOP, "Headline");
                            XMPProperty description = xmpMeta.getArrayItem(XMPConst.NS_DC, "description", 1);
                            // Missing properties set empty strings, replacing any title or
                            // description set before.
                            this.setTitle(title != null ? title.getValue() : "");
                            this.setDescription(description != null ? description.getValue() : "");
                            int i = 1;
                            XMPProperty keyword;
                            // Reads dc:subject items 1, 2, 3 and so on until one is null, e.g.
                            // three subjects add three keywords and item 4 ends the loop; the
                            // post-increment advances i on each test.
                            while ((keyword = xmpMeta.getArrayItem(XMPConst.NS_DC, "subject", i++)) != null) {
                                addKeyword(keyword.getValue());
                            }
                        }
                    } else if (quickTimeDirectory.getName().equals("QuickTime Video")) {
                        // getFloat and getInt throw when their tag is absent, which ends
                        // getMetaData with only the fields read so far.
                        fps = quickTimeDirectory.getFloat(QuickTimeVideoDirectory.TAG_FRAME_RATE);
                        codec = quickTimeDirectory.getString(QuickTimeVideoDirectory.TAG_COMPRESSOR_NAME);
                        compression = quickTimeDirectory.getString(QuickTimeVideoDirectory.TAG_COMPRESSION_TYPE);
                        creationTime = String.valueOf(quickTimeDirectory.getDate(QuickTimeMediaDirectory.TAG_CREATION_TIME));
                        width = quickTimeDirectory.getInt(QuickTimeVideoDirectory.TAG_WIDTH);
                        height = quickTimeDirectory.getInt(QuickTimeVideoDirectory.TAG_HEIGHT);
                        resolution = width + "x" + height;
                        videoResolution = VideoResolution.newResolution(resolution);
                    } else if (quickTimeDirectory.getName().equals("QuickTime Sound")) {
                        // hasAudio becomes true whenever a sound directory exists, even if its
                        // format tag is missing and audioCodec stays null.
                        audioCodec = directory.getString(QuickTimeSoundDirectory.TAG_AUDIO_FORMAT);
                        hasAudio = true;
                    }
                }
            }
            if ("MP4".equalsIgnoreCase(fileType)) {
                if (directory instanceof Mp4Directory) {
                    Mp4Directory mp4Directory = (Mp4Directory) directory;
                    if (mp4Directory.getName().equals("UUID")) {
                        // Only UUID boxes whose UUID string equals the XMP constant are parsed.
                        if (XMP.equals(mp4Directory.getString(Mp4UuidBoxDirectory.TAG_UUID))) {
                            // XMP packets are UTF-8.
                            String xmpPayload = new String(mp4Directory.getByteArray(Mp4UuidBoxDirectory.TAG_USER_DATA), StandardCharsets.UTF_8);
                            // An empty payload is skipped, leaving title, description and keywords
                            // untouched.
                            if (xmpPayload.length() > 0) {
                                // Same extraction as the MOV branch, parsed here through
                                // XMPMetaParser directly.
                                XMPMetaImpl xmpMeta = (XMPMetaImpl) XMPMetaParser.parse(xmpPayload, new ParseOptions().setOmitNormalization(true));
                                XMPProperty titleProp = xmpMeta.getProperty(XMPConst.NS_PHOTOSHOP, "Headline");
                                XMPProperty descriptionProp = xmpMeta.getArrayItem(XMPConst.NS_DC, "description", 1);
                                this.setTitle(titleProp != null ? titleProp.getValue() : "");
                                this.setDescription(descriptionProp != null ? descriptionProp.getValue() : "");
                                int i = 1;
                                XMPProperty keywordProp;
                                while (Objects.nonNull(keywordProp = xmpMeta.getArrayItem(XMPConst.NS_DC, "subject", i++))) {
                                    addKeyword(keywordProp.getValue());
                                }
                            }
                        }
                    } else if (mp4Directory.getName().equals("MP4 Video")) {
                        // Same rules as the QuickTime video branch: absent tags throw, and
                        // creationTime can become the text "null".
                        fps = mp4Directory.getFloat(Mp4VideoDirectory.TAG_FRAME_RATE);
                        codec = mp4Directory.getString(Mp4VideoDirectory.TAG_COMPRESSOR_NAME);
                        compression = mp4Directory.getString(Mp4VideoDirectory.TAG_COMPRESSION_TYPE);
                        creationTime = String.valueOf(mp4Directory.getDate(101));
                        width = mp4Directory.getInt(Mp4VideoDirectory.TAG_WIDTH);
                        height = mp4Directory.getInt(Mp4VideoDirectory.TAG_HEIGHT);
                        resolution = width + "x" + height;
                        videoResolution = VideoResolution.newResolution(resolution);

                    } else if (mp4Directory.getName().equals("MP4 Sound")) {
                        audioCodec = directory.getString(Mp4SoundDirectory.TAG_AUDIO_FORMAT);
                        hasAudio = true;
                    }
                }
            }
        }
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }

    @Override
    public void save(boolean saveMode) {
    }

    public double getFps() {
        return fps;
    }

    public String getCodec() {
        return codec;
    }

    public String getCompression() {
        return compression;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    /**
     * Needs getMetaData to have parsed a video directory; until then videoResolution is null and
     * this throws NullPointerException.
     */
    public boolean is4K() {
        return videoResolution.isUltraHd();
    }

    /**
     * Same precondition as is4K; by the constant names, a resolution is never both HD and Ultra
     * HD.
     */
    public boolean isHD() {
        return videoResolution.isHd();
    }

    /**
     * Checks against every enum key. A null resolution gives false.
     */
    public boolean isVideoResolutionExist() {
        return VideoResolution.isExist(resolution);
    }

    public String getResolution() {
        return resolution;
    }

    public double aspectRatio() {
        // Double division, e.g. 1920/1080 gives about 1.778; a height of 0 gives Infinity, or NaN
        // when width is also 0, rather than an exception.
        return (double) width / height;
    }
}

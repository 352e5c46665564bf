/*
 * Represents an EPS vector file as VECTOR media. The constructor opens the file as an image input
 * stream, lets an EPSImageReader read its header and metadata, then copies the first image's width
 * and height and any Title entry into the metadata. An IOException is only logged, not shown, and
 * the media keeps the AbstractMedia defaults for whatever was not set before the failure.
 */
package com.dorvevik.uploader.media;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.esp.EPSImageReader;
import com.dorvevik.uploader.esp.EPSImageReaderSPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

public class VectorMedia extends AbstractMedia {

    public VectorMedia(File vectorFile) {
        super(vectorFile);

        EPSImageReaderSPI espReaderSPI = new EPSImageReaderSPI();
        EPSImageReader espReader = new EPSImageReader(espReaderSPI);

        // Closing the image input stream leaves the file stream open, so both are closed here.
        try (FileInputStream vectorInputStream = new FileInputStream(vectorFile);
                ImageInputStream imageInputStream = ImageIO.createImageInputStream(vectorInputStream)) {

            espReader.setInput(imageInputStream);

            espReader.readHeader();
            // readMetadata is called here and called again in extractMetaData to fetch the Title
            // entry.
            espReader.readMetadata();
            extractMetaData(espReader);

        } catch (IOException e) {
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
        }

    }

    /**
     * Copies the size from %%BoundingBox and the title from %%Title into the metadata.
     */
    private void extractMetaData(EPSImageReader espReader) throws IOException {
        // Index 0 selects the first image, following the ImageReader convention.
        setW(espReader.getWidth(0));
        setH(espReader.getHeight(0));
        String title = espReader.readMetadata().get("Title");
        // A missing Title entry leaves the default title in place instead of setting it to null.
        if (title != null)
            setTitle(title);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VECTOR;
    }

    @Override
    public void save(boolean clean) {

    }

}

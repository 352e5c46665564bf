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

        // The header and metadata are read, but nothing is copied into MetaData, so the size,
        // title and keywords keep their defaults.
        EPSImageReaderSPI espReaderSPI = new EPSImageReaderSPI();
        EPSImageReader espReader = new EPSImageReader(espReaderSPI);

        try {
            ImageInputStream fileInputStream = ImageIO.createImageInputStream(new FileInputStream(vectorFile));

            espReader.setInput(fileInputStream);

            espReader.readHeader();
            espReader.readMetadata();

        } catch (IOException e) {
            // Read errors are only logged and never shown to the user.
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
        }

    }

    private void extractMetaData() {

    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VECTOR;
    }

    @Override
    public void save(boolean clean) {

    }

}

/*
 * Registers an Image I/O reader provider for EPS input, found through the eps suffix and the
 * application/eps MIME type. The constructor passes the static descriptor fields to
 * ImageReaderSpi. Before a reader is chosen, canDecodeInput scans an ImageInputStream for the
 * PostScript header. createReaderInstance then builds an EPSImageReader tied to this provider.
 */
package com.dorvevik.uploader.esp;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class EPSImageReaderSPI extends ImageReaderSpi {

    static final String vendorName = "DorveVik";

    static final String version = "0.1";

    static final String readerClassName = "com.pixelstocks.uploader.esp.EPSImageReader";

    static final String[] names = { "myformat" };
    static final String[] suffixes = { "eps" };
    static final String[] MIMETypes = { "application/eps" };

    static final String[] writerSpiNames = { "com.spectotechnologies.imageio.plugins.eps.EPSImageWriterSPI" };

    /**
     * No stream metadata format is declared; only a native image metadata format is named below.
     */
    static final boolean supportsStandardStreamMetadataFormat = false;

    static final String nativeStreamMetadataFormatName = null;

    static final String nativeStreamMetadataFormatClassName = null;

    static final String[] extraStreamMetadataFormatNames = null;

    static final String[] extraStreamMetadataFormatClassNames = null;

    static final boolean supportsStandardImageMetadataFormat = false;

    static final String nativeImageMetadataFormatName = "com.spectotechnologies.imageio.plugins.eps.EPSMetaData_1.0";

    static final String nativeImageMetadataFormatClassName = "com.pixelstocks.uploader.esp.EPSMetaData";

    static final String[] extraImageMetadataFormatNames = null;

    static final String[] extraImageMetadataFormatClassNames = null;

    public EPSImageReaderSPI() {

        // STANDARD_INPUT_TYPE limits accepted inputs to ImageInputStream, which matches the type
        // check in canDecodeInput.
        super( vendorName, version, names, suffixes, MIMETypes, readerClassName, STANDARD_INPUT_TYPE,
               writerSpiNames, supportsStandardStreamMetadataFormat, nativeStreamMetadataFormatName,
               nativeStreamMetadataFormatClassName, extraStreamMetadataFormatNames,
               extraStreamMetadataFormatClassNames, supportsStandardImageMetadataFormat,
               nativeImageMetadataFormatName, nativeImageMetadataFormatClassName,
               extraImageMetadataFormatNames, extraImageMetadataFormatClassNames );
    }

    @Override
    public String getDescription( Locale locale ) {

        return "Description goes here";
    }

    @Override
    public boolean canDecodeInput( Object source ) throws IOException {

        byte[] data = new byte[4];
        ImageInputStream stream;

        // Any other source type, including null, is rejected without reading anything.
        if (source instanceof ImageInputStream) {
            stream = (ImageInputStream) source;
        } else {
            return false;
        }

        try {
            stream.mark();
            stream.read(data);

            // Slide a 4-byte window over the stream until the PostScript header is found
            while ( data[0] != '%' || data[1] != '!' || data[2] != 'P' || data[3] != 'S' ) {

                // Example: for the bytes x x % ! P S the window starts as "xx%!", shifts to
                // "x%!P", then to "%!PS", and the loop ends.
                data[0] = data[1];
                data[1] = data[2];
                data[2] = data[3];
                // If the stream ends before the header appears, readByte throws EOFException, an
                // IOException, which lands in the catch block and yields false.
                data[3] = stream.readByte();
            }

            String dataString = new String( data );

            // Rewinds to the mark set before the scan, so the stream is back at its starting
            // position for the reader that later decodes it.
            stream.reset();

            return (dataString.compareTo( "%!PS" ) == 0);
        } catch ( IOException e ) {
            // end of stream reached without a header, or read failure
        }

        return false;
    }

    @Override
    public ImageReader createReaderInstance( Object extension ) {

        // The extension argument is ignored, and every call returns a new reader.
        return new EPSImageReader( this );
    }

}

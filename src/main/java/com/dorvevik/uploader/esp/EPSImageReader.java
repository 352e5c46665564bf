package com.dorvevik.uploader.esp;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the header of an EPS file: the DSC comments of its PostScript part up to %%EndComments.
 * Width and height come from %%BoundingBox. Drawing the PostScript is not supported.
 */
public class EPSImageReader extends ImageReader {

    /** First four bytes of a DOS EPS binary file, which holds the PostScript part at an offset. */
    private static final int DOS_EPS_MAGIC = 0xC5D0D3C6;

    private static final String[] KEYS = {"BoundingBox", "Title", "Creator", "CreationDate"};

    /** DSC comments read by readHeader, keyed without the leading %% and trailing colon. */
    private Map<String, String> comments;
    private int width;
    private int height;

    public EPSImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        comments = null;
        width = 0;
        height = 0;
    }

    /**
     * Reads the header once per input. A missing %!PS line is an IOException; a missing or bad
     * bounding box leaves width and height at 0.
     */
    public void readHeader() throws IOException {
        if (comments != null)
            return;
        if (!(input instanceof ImageInputStream))
            throw new IOException("No input stream is set.");
        ImageInputStream stream = (ImageInputStream) input;

        stream.seek(0);
        stream.setByteOrder(ByteOrder.BIG_ENDIAN);
        if (stream.readInt() == DOS_EPS_MAGIC) {
            // The offset of the PostScript part follows the magic, little-endian.
            stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            long offset = stream.readUnsignedInt();
            stream.setByteOrder(ByteOrder.BIG_ENDIAN);
            stream.seek(offset);
        } else {
            stream.seek(0);
        }

        String line = stream.readLine();
        if (line == null || !line.startsWith("%!PS"))
            throw new IOException("Not an EPS file: no %!PS header.");

        Map<String, String> read = new LinkedHashMap<>();
        // The header comments end at %%EndComments or at the first line that is not a comment.
        while ((line = stream.readLine()) != null && line.startsWith("%") && !line.startsWith("%%EndComments")) {
            for (String key : KEYS) {
                String prefix = "%%" + key + ":";
                // The first value wins; "(atend)" means the value is given later in the file.
                if (line.startsWith(prefix) && !read.containsKey(key)) {
                    String value = line.substring(prefix.length()).trim();
                    if (!value.equals("(atend)"))
                        read.put(key, unwrap(value));
                }
            }
        }
        comments = Collections.unmodifiableMap(read);

        String box = comments.get("BoundingBox");
        if (box != null) {
            String[] parts = box.split("\\s+");
            try {
                if (parts.length == 4) {
                    width = (int) Math.round(Double.parseDouble(parts[2]) - Double.parseDouble(parts[0]));
                    height = (int) Math.round(Double.parseDouble(parts[3]) - Double.parseDouble(parts[1]));
                }
            } catch (NumberFormatException e) {
                // Left at 0 x 0.
            }
        }
    }

    /**
     * The DSC comments found in the header (BoundingBox, Title, Creator, CreationDate), reading
     * the header first if needed.
     */
    public Map<String, String> readMetadata() throws IOException {
        readHeader();
        return comments;
    }

    /** A DSC text value may be written as a PostScript string in parentheses. */
    private static String unwrap(String value) {
        return (value.length() >= 2 && value.startsWith("(") && value.endsWith(")"))
                ? value.substring(1, value.length() - 1) : value;
    }

    private void checkIndex(int imageIndex) {
        if (imageIndex != 0)
            throw new IndexOutOfBoundsException("An EPS file holds one image.");
    }

    @Override
    public int getNumImages(boolean allowSearch) {
        return 1;
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        readHeader();
        return width;
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        readHeader();
        return height;
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) {
        checkIndex(imageIndex);
        return Collections.singletonList(
                ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB)).iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        throw new IOException("Drawing EPS is not supported: only its header is read.");
    }
}

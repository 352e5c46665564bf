/*
 * Checks that EPSImageReader takes the width, height and header comments from an EPS comment
 * block, both as plain PostScript and behind a DOS binary header, and that it rejects other data
 * with an IOException. Each case builds its bytes in memory and feeds them to the reader through
 * an ImageIO stream.
 */
package com.dorvevik.uploader.esp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class EPSImageReaderTest {

    private static EPSImageReader reader(byte[] data) throws IOException {
        EPSImageReader reader = new EPSImageReader(new EPSImageReaderSPI());
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
        return reader;
    }

    @Test
    void readsTheHeaderCommentsAlsoBehindADosBinaryHeader() throws IOException {
        byte[] ps = ("%!PS-Adobe-3.0 EPSF-3.0\r\n%%Creator: Draw 2\r\n%%Title: (Sun set)\r\n"
                + "%%BoundingBox: 10 20 310 220\r\n%%CreationDate: (atend)\r\n%%EndComments\r\n"
                + "%%Title: not a header\r\nshowpage\r\n").getBytes(StandardCharsets.ISO_8859_1);
        // DOS EPS: magic, then the PostScript part's offset and length, little-endian.
        ByteBuffer dos = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 30 is the header's own size, so the PostScript starts right after it; the 18
        // bytes after the three ints stay zero.
        dos.putInt(0xC6D3D0C5).putInt(30).putInt(ps.length);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(dos.array());
        file.write(ps);

        for (byte[] data : new byte[][]{ps, file.toByteArray()}) {
            EPSImageReader reader = reader(data);
            reader.readHeader();
            // The box 10 20 310 220 gives 310 - 10 = 300 wide and 220 - 20 = 200 high.
            assertEquals(300, reader.getWidth(0));
            assertEquals(200, reader.getHeight(0));
            // The expected values show that the parentheses around a value are removed, the later
            // Title after EndComments is not taken, and an (atend) value gives no entry.
            assertEquals("Sun set", reader.readMetadata().get("Title"));
            assertEquals("Draw 2", reader.readMetadata().get("Creator"));
            assertEquals(null, reader.readMetadata().get("CreationDate"));
            assertThrows(IOException.class, () -> reader.read(0));
        }
    }

    @Test
    void anythingElseIsAnIOException() throws IOException {
        EPSImageReader reader = reader("GIF89a".getBytes(StandardCharsets.ISO_8859_1));
        assertThrows(IOException.class, reader::readHeader);
    }
}

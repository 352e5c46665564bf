/*
 * Checks that the editorial flag is written to a CSV field as 1 or 0 when the field type is Bit
 * and as yes or no when it is Text. One media object is flipped both ways and read through both
 * field kinds.
 */
package com.dorvevik.uploader.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.media.ImageMedia;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvBindTest extends FxTest {

    @TempDir
    Path dir;

    @Test
    void editorialIsOneOrZeroForBitAndYesOrNoOtherwise() throws Exception {
        // A real 8 by 8 JPEG is written, since the media object is built from a file on disk.
        Path file = dir.resolve("e.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file.toFile());
        ImageMedia media = new ImageMedia(file.toFile());
        CsvField bit = field(CsvType.Bit);
        CsvField text = field(CsvType.Text);

        media.setIsEditorial(true);
        // Bit gives "1" when editorial is set, and Text gives "yes".
        assertEquals("1", CsvBind.getBoundValue(bit, media));
        assertEquals("yes", CsvBind.getBoundValue(text, media));
        media.setIsEditorial(false);
        assertEquals("0", CsvBind.getBoundValue(bit, media));
        assertEquals("no", CsvBind.getBoundValue(text, media));
    }

    /**
     * Builds a field bound to the editorial flag with an empty value, differing only in its type.
     */
    private static CsvField field(CsvType type) {
        CsvField field = new CsvField();
        field.setName("Editorial");
        field.setValue("");
        field.setBind(CsvBind.EDITORIAL);
        field.setType(type);
        return field;
    }
}

/*
 * Runs CsvExportService over the bundled templates from csv2.json and reads back the files it
 * writes. The media are real 8x8 JPEGs in the temporary folder, with titles, descriptions,
 * keywords and the editorial flag set. Expected file names come from Utils.getCsvExportFilename
 * with the same prefix and timestamp setting the service sees, so the checks hold whichever way
 * that setting is.
 */
package com.dorvevik.uploader.service.csv.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.csv.CsvTemplates;
import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.media.Media;
import com.dorvevik.uploader.util.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvExportServiceTest extends FxTest {

    @TempDir
    Path dir;

    /**
     * Bundled Agency A (comma, double quotes, Bit editorial) and Agency C (tab, bare values, yes/no
     * editorial) enabled, Agency B disabled: two files, each a header and a row per media.
     */
    @Test
    void writesEachEnabledTemplateWithTheBoundValuesOfTwoMedia() throws Exception {
        List<CsvTemplate> templates = new ObjectMapper()
                .readValue(getClass().getResourceAsStream("/csv2.json"), CsvTemplates.class).getCsvTemplates();
        // Index 1 is switched off and index 2 on, whatever the bundled flags are.
        templates.get(1).setEnable(false);
        templates.get(2).setEnable(true);
        List<Media> medias = List.of(
                media("sky.jpg", "Blue sky", "A \"clear\" sky", true, "sky", "blue"),
                media("wall.jpg", "Orange wall", "Plain", false, "wall"));
        // A separate output folder keeps the media JPEGs out of the folder whose files are counted
        // at the end.
        Path out = Files.createDirectory(dir.resolve("out"));

        CsvExportService service = new CsvExportService(out.toFile(), templates, medias, "pre_");
        run(service);

        boolean date = PixelConfig.getInstance().isTimestampInCsvFileName();
        String n = System.lineSeparator();
        // The embedded quotes of the first description come out doubled, keywords are joined with
        // ", ", and neither media sets the last two columns, so both rows carry the same "no" and
        // "25".
        assertEquals("\"Filename\",\"Title\",\"Description\",\"Keywords\",\"Editorial\",\"Mature Content\",\"Price\"" + n
                        + "\"sky.jpg\",\"Blue sky\",\"A \"\"clear\"\" sky\",\"sky, blue\",\"1\",\"no\",\"25\"" + n
                        + "\"wall.jpg\",\"Orange wall\",\"Plain\",\"wall\",\"0\",\"no\",\"25\"" + n,
                Files.readString(out.resolve(Utils.getCsvExportFilename("pre_", templates.get(0), date))));
        // The empty country column still leaves a trailing tab before each line end.
        assertEquals("filename\ttitle\tkeywords\teditorial\tcountry" + n
                        + "sky.jpg\tBlue sky\tsky, blue\tyes\t" + n
                        + "wall.jpg\tOrange wall\twall\tno\t" + n,
                Files.readString(out.resolve(Utils.getCsvExportFilename("pre_", templates.get(2), date))));
        try (var files = Files.list(out)) {
            // Two files means the disabled template wrote nothing.
            assertEquals(2, files.count());
        }
    }

    /** A template whose file cannot be opened is skipped; the export goes on with the others. */
    @Test
    void unopenableFileSkipsOnlyItsTemplate() throws Exception {
        // Here the templates keep their bundled enable flags; template 1 must be among the enabled
        // ones for the final check to pass.
        List<CsvTemplate> templates = new ObjectMapper()
                .readValue(getClass().getResourceAsStream("/csv2.json"), CsvTemplates.class).getCsvTemplates();
        boolean date = PixelConfig.getInstance().isTimestampInCsvFileName();
        // A folder in place of Agency A's file.
        Files.createDirectory(dir.resolve(Utils.getCsvExportFilename("", templates.get(0), date)));

        CsvExportService service = new CsvExportService(dir.toFile(), templates,
                List.of(media("sky.jpg", "Blue sky", "", false)), "");
        run(service);
        assertTrue(Files.readString(dir.resolve(Utils.getCsvExportFilename("", templates.get(1), date)))
                .contains("sky.jpg"));
    }

    /**
     * Both handlers are set before start, all on the FX thread, so completion cannot slip past
     * them; a failure comes out of get as an ExecutionException, and a hang ends after 30 s with a
     * TimeoutException.
     */
    private static void run(CsvExportService service) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        onFx(() -> {
            service.setOnSucceeded(e -> done.complete(null));
            service.setOnFailed(e -> done.completeExceptionally(service.getException()));
            service.start();
        });
        done.get(30, TimeUnit.SECONDS);
    }

    private ImageMedia media(String name, String title, String description, boolean editorial, String... keywords)
            throws Exception {
        // The media file is a real image written first, because ImageMedia is built from a file;
        // keywords are added in the given order, which is the order they appear in the CSV.
        Path file = dir.resolve(name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file.toFile());
        ImageMedia media = new ImageMedia(file.toFile());
        media.setTitle(title);
        media.setDescription(description);
        for (String keyword : keywords) {
            media.addKeyword(keyword);
        }
        media.setIsEditorial(editorial);
        return media;
    }
}

/*
 * Drives the CSV import window end to end on the FX thread. The first test exports two media with
 * CsvExportService, loads fresh items for the same files, registers them in ItemsContainer and
 * fires Import, then checks the item controls and the media. The others write a small CSV by hand
 * and check a moved column, a short row and the header switch. Outcomes are seen through the
 * NotificationPane children added to the center pane, polled by waitFor.
 */
package com.dorvevik.uploader.service.csv.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.csv.CsvTemplates;
import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.media.Media;
import com.dorvevik.uploader.media.MediaType;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.service.csv.export.CsvExportService;
import com.dorvevik.uploader.ui.csv.CsvImportPane;
import com.dorvevik.uploader.ui.item.CreateItem;
import com.dorvevik.uploader.ui.item.PixelItem;
import com.dorvevik.uploader.ui.pane.NotificationPane;
import com.dorvevik.uploader.util.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvImportServiceTest extends FxTest {

    @TempDir
    Path dir;

    /**
     * The bundled Agency A file exported from two media is imported through the import window onto
     * freshly loaded items of the same files: their controls and media take the values.
     */
    @Test
    void importOfAnExportedFileSetsItsValuesOnTheLoadedItems() throws Exception {
        File a = jpg("csv-import-a.jpg");
        File b = jpg("csv-import-b.jpg");
        // Only the first bundled template is used, so the export writes a single comma-separated
        // file for the import to read.
        CsvTemplate template = new ObjectMapper().readValue(getClass().getResourceAsStream("/csv2.json"),
                CsvTemplates.class).getCsvTemplates().get(0);
        ImageMedia ma = new ImageMedia(a);
        ma.setTitle("Blue sky");
        ma.setDescription("A clear sky");
        ma.addKeyword("sky");
        ma.addKeyword("blue");
        ma.setIsEditorial(true);
        ImageMedia mb = new ImageMedia(b);
        mb.setTitle("Orange wall");
        // The second media has only a title, so its row carries empty description and keyword
        // cells and editorial off.
        CsvExportService export = new CsvExportService(dir.toFile(), List.of(template), List.<Media>of(ma, mb), "");
        CompletableFuture<Void> exported = new CompletableFuture<>();
        onFx(() -> {
            export.setOnSucceeded(e -> exported.complete(null));
            export.start();
        });
        exported.get(30, TimeUnit.SECONDS);
        // The file name is rebuilt with the same timestamp setting the export used.
        File csv = dir.resolve(Utils.getCsvExportFilename("", template,
                PixelConfig.getInstance().isTimestampInCsvFileName())).toFile();

        AnchorPane center = new AnchorPane();
        // center gets a BorderPane parent, made on the FX thread like every other node here.
        onFx(() -> new BorderPane(center));
        PixelItem ia = onFx(() -> CreateItem.createItem(a, center, MediaType.IMAGE));
        PixelItem ib = onFx(() -> CreateItem.createItem(b, center, MediaType.IMAGE));
        // The import is expected to reach these items through ItemsContainer, a shared instance;
        // the finally block removes them so later tests do not see them.
        ItemsContainer.getInstance().add(ia);
        ItemsContainer.getInstance().add(ib);
        try {
            onFx(() -> {
                CsvImportPane pane = new CsvImportPane(csv, center);
                // Title is set to the file name column by mistake, then back to its own column.
                ComboBox<String> title = (ComboBox<String>) pane.lookupAll(".combo-box").toArray()[1];
                // Switching away and back checks that the mapping ends on the Title column again
                // rather than keeping Filename.
                title.setValue("Filename");
                title.setValue("Title");
                pane.getBtnAction().fire();
            });

            waitFor(() -> notified(center, "The CSV Import was successfully completed."));
            // The checks also wait until both keywords are on the media before reading anything.
            waitFor(() -> ia.getAbstractMedia().getKeywordsSize() == 2);
            onFx(() -> {
                assertEquals("Blue sky", ia.getFieldTitle().getText());
                assertEquals("A clear sky", ia.getAreaDesc().getText());
                assertEquals("Blue sky", ia.getAbstractMedia().getTitle());
                assertEquals("A clear sky", ia.getAbstractMedia().getDescription());
                assertEquals("sky, blue", ia.getAbstractMedia().keywordsToString());
                assertTrue(ia.getAbstractMedia().isEditorial());
                assertEquals("Orange wall", ib.getFieldTitle().getText());
                assertEquals("Orange wall", ib.getAbstractMedia().getTitle());
                // The second item keeps no keywords and editorial off, matching its empty cells.
                assertEquals(0, ib.getAbstractMedia().getKeywordsSize());
                assertTrue(!ib.getAbstractMedia().isEditorial());
            });
        } finally {
            ItemsContainer.getInstance().remove(ia);
            ItemsContainer.getInstance().remove(ib);
        }
    }

    /**
     * A Title column dragged to the front still shows its own values, and a row shorter than the
     * header (no keywords) imports.
     */
    @Test
    void movedColumnAndShortRowImportTheirOwnValues() throws Exception {
        AnchorPane center = new AnchorPane();
        // The data row has two cells under a three-column header.
        CsvImportPane pane = importPane(center, "Filename,Title,Keywords\na.jpg,Sky\n");
        onFx(() -> {
            TableView table = (TableView) pane.lookup(".table-view");
            // Column 1 (Title) is removed and inserted at index 0; row 0 of the new first visible
            // column must still read Sky.
            table.getColumns().add(0, table.getColumns().remove(1));
            assertEquals("Sky", table.getVisibleLeafColumn(0).getCellData(0));
            pane.getBtnAction().fire();
        });
        // The import ran to its end, which closes the window.
        waitFor(() -> !center.getChildren().contains(pane));
        // Its notice is gone before another test shows the same one.
        waitFor(() -> center.getChildren().isEmpty());
    }

    /** With the header switch turned off no column keeps a field, so Import asks for a mapping. */
    @Test
    void headerSwitchedOffLeavesNoMapping() throws Exception {
        AnchorPane center = new AnchorPane();
        CsvImportPane pane = importPane(center, "Filename,Title\na.jpg,Sky\n");
        onFx(() -> {
            // The toggle whose text begins with "First row" is the header switch; turning it off
            // drops the field names taken from the header row.
            pane.lookupAll(".toggle-button").stream().map(ToggleButton.class::cast)
                    .filter(b -> b.getText().startsWith("First row")).findFirst().get().setSelected(false);
            pane.getBtnAction().fire();
        });
        waitFor(() -> notified(center, "Add fields mapping."));
    }

    /**
     * Each call writes plain.csv with the given text and builds the import pane on the FX thread,
     * after giving center a BorderPane parent.
     */
    private CsvImportPane importPane(AnchorPane center, String text) throws Exception {
        File csv = Files.writeString(dir.resolve("plain.csv"), text).toFile();
        return onFx(() -> {
            new BorderPane(center);
            return new CsvImportPane(csv, center);
        });
    }

    /**
     * Matches a notice by its name among the direct children of center.
     */
    private static boolean notified(AnchorPane center, String name) {
        return center.getChildren().stream().anyMatch(n -> n instanceof NotificationPane
                && ((NotificationPane) n).getName().equals(name));
    }

    private File jpg(String name) throws Exception {
        File file = dir.resolve(name).toFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Polls the condition on the FX thread up to 100 times, 100 ms apart, about 10 s; the final
     * assertTrue evaluates it once more so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onFx(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(onFx(condition));
    }
}

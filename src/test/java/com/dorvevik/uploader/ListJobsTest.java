/*
 * Drives the list through the main window's own buttons, filter field and mouse presses, with
 * items loaded by the same loading task the controller uses. Each test calls load first, which
 * empties the shared item container and then adds fresh files from a temporary folder. Results are
 * read mostly from the count label, which reads total then selected, such as "3 / 1". Events are
 * fired on the JavaFX thread and their effects arrive later, so each check polls for up to five
 * seconds before it fails.
 */
package com.dorvevik.uploader;

import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.service.loaditems.TaskLoadPixelItems;
import com.dorvevik.uploader.ui.control.DateTimePicker;
import com.dorvevik.uploader.ui.control.Filter;
import com.dorvevik.uploader.ui.item.PixelItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The list jobs through the main window's own controls, on items loaded as the controller loads
 * them.
 */
class ListJobsTest extends FxTest {

    /**
     * JUnit gives each test its own new folder and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * A singleton shared with the window, so items left by a previous test are still in it.
     */
    private final ItemsContainer container = ItemsContainer.getInstance();
    private Scene scene;

    /**
     * Creates the named files, loads them through the task and returns the items in name order
     * once the container and count label both report them all.
     */
    private List<PixelItem> load(String... names) throws Exception {
        scene = window().getScene();
        // Items of earlier tests leave the list first.
        onFx(() -> container.getAllItems().forEach(item -> {
            container.selectionRemove(item);
            container.remove(item);
        }));
        waitFor(() -> container.isEmpty() && container.selectionIsEmpty());
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = dir.resolve(names[i]).toFile();
            // A name ending in .jpg gets a plain 64 by 48 black JPEG; any other name gets a tiny
            // EPS text file, which the filter test treats as a non-image.
            if (names[i].endsWith(".jpg")) {
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", files[i]);
            } else {
                // Just the EPS header lines, with a 20 by 10 bounding box.
                Files.writeString(files[i].toPath(), "%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 20 10\n%%EndComments\n");
            }
        }
        TaskLoadPixelItems task = new TaskLoadPixelItems(List.of(files), (AnchorPane) scene.lookup("#anchorCenterPane"));
        // run executes the task on the test thread, so get below returns without waiting; the
        // items still reach the window through later JavaFX work.
        task.run();
        // For three names this waits for a container of three and a label starting "3 /".
        waitFor(() -> container.size() == names.length && count().startsWith(names.length + " /"));
        return task.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 checks, 50 ms apart, so about five seconds; the last assert fails the test if
        // the condition never held.
        for (int i = 0; i < 100 && !onFx(condition); i++) Thread.sleep(50);
        assertTrue(onFx(condition));
    }

    private String count() {
        return ((Label) scene.lookup("#labelCount")).getText();
    }

    private void fire(String buttonId) throws Exception {
        onFx(() -> ((Button) scene.lookup("#" + buttonId)).fire());
    }

    private static void click(PixelItem item, boolean shift) throws Exception {
        // The press goes to the item's image view, since a press on the list's free space selects
        // nothing.
        press(item.lookup("#imageView"), shift);
    }

    private static void press(Node target, boolean shift) throws Exception {
        // A primary-button press at the origin; the boolean arguments set Shift from the parameter
        // and primaryButtonDown to true, with the other modifiers up.
        onFx(() -> Event.fireEvent(target, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                shift, false, false, false, true, false, false, false, false, false, null)));
    }

    private static void key(Node target, KeyCode code) throws Exception {
        // Key events carry no text and no modifiers; only the key code matters here.
        onFx(() -> Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
    }

    @Test
    void clickShiftClickAndSelectAllDriveTheSelection() throws Exception {
        List<PixelItem> items = load("a.jpg", "b.jpg", "c.jpg");

        // A plain click selects the first item: "3 / 1".
        click(items.get(0), false);
        waitFor(() -> count().equals("3 / 1"));
        // Shift on the third selects the range from the first, taking in the middle item too.
        click(items.get(2), true);
        waitFor(() -> count().equals("3 / 3") && items.get(1).isSelected());
        // A plain click on a selected item deselects it alone, leaving two.
        click(items.get(2), false);
        waitFor(() -> count().equals("3 / 2") && !items.get(2).isSelected());

        // Select all toggles: with all three selected the button reads "none", and a second press
        // clears the selection.
        fire("selectAll");
        waitFor(() -> count().equals("3 / 3") && ((Button) scene.lookup("#selectAll")).getText().equals("none"));
        fire("selectAll");
        waitFor(() -> count().equals("3 / 0"));
    }

    @Test
    void filterChipNarrowsTheListAndDropsHiddenItemsFromTheSelection() throws Exception {
        // One JPEG and one EPS file, so the images filter can hide exactly one of them.
        List<PixelItem> items = load("photo.jpg", "logo.eps");
        Pane list = (Pane) scene.lookup("#vboxItemPane");
        TextField field = (TextField) scene.lookup("#filterField");
        fire("selectAll");
        waitFor(() -> count().equals("2 / 2"));

        // Enter turns the typed text into a filter chip; only the JPEG stays listed.
        onFx(() -> field.setText("images"));
        key(field, KeyCode.ENTER);
        waitFor(() -> list.getChildren().equals(List.of(items.get(0))) && count().equals("2 / 1"));
        // The hidden EPS is dropped from the selection, so the count falls from two selected to
        // one.
        assertFalse(items.get(1).isSelected());

        // Backspace in the empty field removes the last chip, and every item shows again.
        key(field, KeyCode.BACK_SPACE);
        // Both items return to the list and no filter chip is left in the filter pane.
        waitFor(() -> list.getChildren().size() == 2
                && ((Pane) scene.lookup("#filterPane")).getChildren().stream().noneMatch(Filter.class::isInstance));
    }

    @Test
    void filterDropsAHiddenItemWhenAsManyShowAsAreSelectedAndShiftClickSkipsAnUnlistedEnd() throws Exception {
        // Two JPEGs and an EPS; the EPS is last and is the item the filter hides.
        List<PixelItem> items = load("a.jpg", "b.jpg", "logo.eps");
        Pane list = (Pane) scene.lookup("#vboxItemPane");
        TextField field = (TextField) scene.lookup("#filterField");
        // Plain clicks add to the selection, so the first and the third end up selected.
        click(items.get(0), false);
        click(items.get(2), false);
        waitFor(() -> count().equals("3 / 2"));
        // A shift press on the list's free space finds no item: the selection stays.
        press(list, true);
        assertEquals("3 / 2", count());

        // Two show and two are selected, yet the selected logo is hidden and leaves the selection.
        onFx(() -> field.setText("images"));
        key(field, KeyCode.ENTER);
        // The list shows the two JPEGs; the selection had two and two still show, yet the EPS
        // leaves it, giving "3 / 1".
        waitFor(() -> list.getChildren().equals(items.subList(0, 2)) && count().equals("3 / 1"));
        assertFalse(items.get(2).isSelected());
        // The hidden logo was the last one changed: shift on b selects b alone.
        click(items.get(1), true);
        waitFor(() -> count().equals("3 / 2") && items.get(1).isSelected());

        // Removing the chip restores all three items, so the next test starts from an unfiltered
        // list.
        key(field, KeyCode.BACK_SPACE);
        waitFor(() -> list.getChildren().size() == 3);
    }

    @Test
    void editsOfOneSelectedItemReachAllAndSaveWritesWhatAFreshLoadReadsBack() throws Exception {
        // Both files are plain JPEGs with no metadata; only the second gets a date below.
        List<PixelItem> items = load("plain.jpg", "dated.jpg");
        fire("selectAll");
        waitFor(() -> count().equals("2 / 2"));
        // Typed into the first item only: the selection carries it to the second.
        onFx(() -> {
            // Title, description and keywords are typed into the first item only, while both are
            // selected.
            items.get(0).getFieldTitle().setText("Green field");
            items.get(0).getAreaDesc().setText("A green field under a blue sky");
            items.get(0).getTfKeyword().setText("grass, sky");
            ((DateTimePicker) items.get(1).lookup("#attrDateTimePicker")).setDateTimeValue(LocalDateTime.of(2020, 1, 2, 3, 4, 5));
        });
        // Enter in the keyword field applies the edit, and the shared values reach the second
        // item.
        key(items.get(0).getTfKeyword(), KeyCode.ENTER);
        waitFor(() -> items.get(1).getFieldTitle().getText().equals("Green field"));
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        for (PixelItem item : items)
            ((Pane) item.lookup("#selectPane")).backgroundProperty().addListener(o -> onFxThread.add(Platform.isFxApplicationThread()));
        fire("saveSelected");

        for (PixelItem item : items) {
            File file = item.getAbstractMedia().file();
            // Saving runs off the test thread, so each file is reread until its title appears or
            // five seconds pass.
            for (int i = 0; i < 100 && !"Green field".equals(new ImageMedia(file).getTitle()); i++) Thread.sleep(50);
            ImageMedia saved = new ImageMedia(file);
            assertEquals("Green field", saved.getTitle());
            assertEquals("A green field under a blue sky", saved.getDescription());
            // Keywords read back as one comma-separated string in the order typed.
            assertEquals("grass, sky", saved.keywordsToString());
        }
        // The date was never shared: the first file has an empty creation time and the second has
        // the picked one in EXIF form.
        assertEquals("", new ImageMedia(items.get(0).getAbstractMedia().file()).getCreationDateTime());
        assertEquals("2020:01:02 03:04:05", new ImageMedia(items.get(1).getAbstractMedia().file()).getCreationDateTime());
        // Both strips must have changed, and every change must have come on the JavaFX thread.
        waitFor(() -> onFxThread.size() >= 2);
        assertFalse(onFxThread.contains(false));
    }

    /** Readers take the image description from the root directory, where the file holds an old one. */
    @Test
    void saveReplacesTheDescriptionThatReadersShow() throws Exception {
        // A plain JPEG is written first and serves as the source the EXIF rewrite copies from.
        File plain = dir.resolve("plain.jpg").toFile();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        File file = dir.resolve("described.jpg").toFile();
        TiffOutputSet old = new TiffOutputSet();
        // The old description is put in the root directory, the one this test says readers take it
        // from.
        old.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION, "Old text");
        try (OutputStream out = new FileOutputStream(file)) {
            // A lossless rewrite copies the image data of the plain file and adds the old EXIF
            // set, writing a new file.
            new ExifRewriter().updateExifMetadataLossless(plain, out, old);
        }

        ImageMedia media = new ImageMedia(file);
        media.setDescription("New text");
        // Saves straight through the media object, with no window or items involved.
        media.save(false);

        // Exactly one image-description field must remain, in the root directory, holding the new
        // text; an old copy left anywhere would add a second entry.
        assertEquals(List.of(TiffDirectoryConstants.DIRECTORY_TYPE_ROOT + ": 'New text'"),
                ((JpegImageMetadata) Imaging.getMetadata(file)).getExif().getAllFields().stream()
                        .filter(field -> field.getTag() == TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION.tag)
                        .map(field -> field.getDirectoryType() + ": " + field.getValueDescription())
                        .collect(Collectors.toList()));
    }

    @Test
    void removeSelectedTakesTheSelectedItemsOut() throws Exception {
        // Only the second item is selected, so the test shows that the unselected item is kept.
        List<PixelItem> items = load("keep.jpg", "drop.jpg");
        click(items.get(1), false);
        waitFor(() -> count().equals("2 / 1"));

        fire("removeSelected");

        // One item is left and none are selected.
        waitFor(() -> count().equals("1 / 0"));
        assertEquals(List.of(items.get(0)), container.getAllItems());
        // The item is gone from both the container and the window's list pane, and the kept one is
        // in each.
        assertEquals(List.of(items.get(0)), ((Pane) scene.lookup("#vboxItemPane")).getChildren());
    }
}

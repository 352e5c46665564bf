/*
 * Drives the keyword area of an image item through its JavaFX controls. It covers entering text,
 * spelling marks and menu actions, dragging chips, fetching synonyms from the thesaurus, the date
 * picker, and clearing items. Each test builds items from small JPEG files in a shared temp
 * directory and acts on them on the FX thread. After each action it drains the event queue, then
 * reads both the chips on screen and the media's keyword list. Several tests rely on selection:
 * while items are selected together, an edit made in one of them reaches the others.
 */
package com.dorvevik.uploader.ui.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.service.ServiceTestServer;
import com.dorvevik.uploader.spelling.SpellChecker;
import com.dorvevik.uploader.ui.control.Keyword;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PixelItemKeywordsTest extends FxTest {

    /**
     * Shared by every test in the class because the field is static.
     */
    @TempDir
    static Path dir;
    /**
     * Counter that gives each item's image file a different name within the shared directory.
     */
    private static int files;

    @BeforeAll
    static void dictionaryLoaded() throws Exception {
        // Waits up to 30 seconds (300 × 100 ms) for the spell checker to accept a common word,
        // which shows the dictionary has loaded.
        for (int i = 0; i < 300 && !SpellChecker.getInstance().isCorrect("sky"); i++) Thread.sleep(100);
    }

    /** Lets the handlers' nested runLater calls finish. */
    private static void settle() throws Exception {
        // Each round trip is queued after the runLater calls already waiting, so six of them drain
        // chains of nested calls up to that depth.
        for (int i = 0; i < 6; i++) onFx(() -> { });
    }

    private static PixelImage item() throws Exception {
        File file = dir.resolve("i" + files++ + ".jpg").toFile();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        PixelImage item = onFx(() -> new PixelImage(new ImageMedia(file), new AnchorPane()));
        settle();
        return item;
    }

    /** Types the text into the keyword field and presses Enter. */
    private static void type(PixelItem item, String text) throws Exception {
        onFx(() -> {
            item.getTfKeyword().setText(text);
            // Sends Enter as a key-pressed event straight to the field, which triggers the same
            // handler a real key press would.
            Event.fireEvent(item.getTfKeyword(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER,
                    false, false, false, false));
        });
        settle();
    }

    private static List<String> chips(PixelItem item) throws Exception {
        return onFx(() -> item.getFpKeywords().getChildren().stream()
                .filter(node -> node instanceof Keyword)
                .map(node -> ((Keyword) node).getName()).collect(Collectors.toList()));
    }

    private static List<String> media(PixelItem item) throws Exception {
        return onFx(() -> new ArrayList<>(item.getAbstractMedia().keywords()));
    }

    private static Keyword chip(PixelItem item, String name) throws Exception {
        // Finds the chip by indexOf with a new Keyword of the same name, so the lookup depends on
        // Keyword's equals. A name that is not present gives index -1, and get then throws.
        return onFx(() -> (Keyword) item.getFpKeywords().getChildren().get(
                item.getFpKeywords().getChildren().indexOf(new Keyword(name))));
    }

    private static void fire(Keyword keyword, String menuText) throws Exception {
        // If no menu item has that text, nothing is fired and the test carries on.
        onFx(() -> keyword.getContextMenu().getItems().stream()
                .filter(menuItem -> menuText.equals(menuItem.getText())).findFirst().ifPresent(MenuItem::fire));
        settle();
    }

    private static void select(boolean selected, PixelItem... items) throws Exception {
        for (PixelItem item : items) onFx(() -> item.setSelected(selected));
        settle();
    }

    @Test
    void enteredTextBecomesChipsWithoutEmptyPartsOrDuplicatesUpToFifty() throws Exception {
        PixelImage item = item();
        // Makes sixty tokens, w0 to w59.
        String many = IntStream.range(0, 60).mapToObj(i -> "w" + i).collect(Collectors.joining(","));

        // Tests surrounding spaces, an empty part between two commas, and a repeated "sky".
        type(item, " sky, sea,,sky , " + many);

        List<String> expected = new ArrayList<>(List.of("sky", "sea"));
        // "sky" and "sea" plus w0 to w47 add up to fifty. Tokens from w48 onward are dropped
        // because the limit has been reached.
        IntStream.range(0, 48).forEach(i -> expected.add("w" + i));
        assertEquals(expected, chips(item));
        assertEquals(expected, media(item));
        // The counter label reads 0 once the item holds fifty keywords.
        assertEquals("0", onFx(() -> item.labelNumberKeywords.getText()));
        assertEquals("", onFx(() -> item.getTfKeyword().getText()));
    }

    /** The item is selected with one that lacks the chips, which the menu entries pass over. */
    @Test
    void misspelledChipOffersSuggestionsAndIsCorrectOnceAddedToTheDictionary() throws Exception {
        PixelImage item = item();
        PixelImage other = item();
        // A new capitalised non-word each run, since the user dictionary file outlives the run.
        String word = "Q" + new Random().ints(8, 'a', 'z' + 1)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);
        type(item, "sky, flowr, blue car, " + word);
        Keyword flowr = chip(item, "flowr");
        Keyword blueCar = chip(item, "blue car");
        // The misspelled single word gets the misspelling style. The two-word phrase keeps the
        // plain keyword style.
        assertTrue(onFx(() -> flowr.getStyleClass().contains("keyword-misspell")));
        assertTrue(onFx(() -> blueCar.getStyleClass().contains("keyword")));
        Keyword added = chip(item, word);
        assertFalse(onFx(added::isCorrect));

        // The second item has none of these chips, and the menu actions below must leave it
        // unchanged and not fail.
        select(true, item, other);
        try {
            // Choosing the suggestion replaces the chip in place, as the order checked below
            // shows.
            fire(flowr, "flower");
            fire(added, "add to my dictionary");
        } finally {
            select(false, item, other);
        }
        assertEquals(List.of("sky", "flower", "blue car", word), chips(item));
        assertEquals(List.of("sky", "flower", "blue car", word), media(item));
        // After the word is added, the only style class starting with "keyword" is the plain one.
        assertEquals(List.of("keyword"), onFx(() -> added.getStyleClass().filtered(c -> c.startsWith("keyword"))));
        assertTrue(onFx(() -> new Keyword(word).isCorrect()));
        // The word is saved in the user dictionary file in the application home directory.
        assertTrue(Files.readAllLines(Path.of(PixelConfig.getInstance().getPixelHomeDir(), "mydictionary.txt"))
                .contains(word));
    }

    @Test
    void wordsWithStraySpacesStillGetSuggestions() throws Exception {
        // A trailing space still produces suggestions, and a blank word produces none.
        assertTrue(SpellChecker.getInstance().getSuggestion("flowr ").contains("flower"));
        assertTrue(SpellChecker.getInstance().getSuggestion(" ").isEmpty());
    }

    /** The chips of the second item came through the selection; its own first chip is not in the first item. */
    @Test
    void chipDraggedOntoAnotherMovesInTheMediaOrderToo() throws Exception {
        PixelImage first = item();
        PixelImage second = item();
        // The second item has "tree" before the selection. Typing in the first item while both are
        // selected appends forest, lake and sun to both items.
        type(second, "tree");
        select(true, first, second);
        type(first, "forest, lake, sun");
        select(false, first, second);
        // The item is placed in a shown scene so its chips have layout and scene coordinates for
        // the drag.
        Stage stage = onFx(() -> {
            Stage s = new Stage();
            s.setScene(new Scene(second, 1000, 400));
            s.show();
            return s;
        });
        settle();

        Keyword sun = chip(second, "sun");
        Keyword tree = chip(second, "tree");
        onFx(() -> {
            // The drag goes from a point inside "sun" to the same point inside "tree". Dropping it
            // there puts "sun" in front of "tree".
            Point2D from = sun.localToScene(4, 4);
            Point2D to = tree.localToScene(4, 4);
            Event.fireEvent(sun, mouse(MouseEvent.MOUSE_PRESSED, from));
            Event.fireEvent(sun, mouse(MouseEvent.MOUSE_DRAGGED, to));
            Event.fireEvent(sun, mouse(MouseEvent.MOUSE_RELEASED, to));
            return null;
        });
        settle();

        assertEquals(List.of("sun", "tree", "forest", "lake"), chips(second));
        assertEquals(List.of("sun", "tree", "forest", "lake"), media(second));
        // The first item's order is unchanged: the move affects only the item that owns the
        // dragged chip.
        assertEquals(List.of("forest", "lake", "sun"), media(first));
        onFx(stage::close);
    }

    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, Point2D at) {
        // A primary-button event with one click and the primary button held down.
        return new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }

    /** The chip came to the second item through the selection; its synonyms go to that item only. */
    @Test
    void addSynonymsOnAChipFillsTheChipsOwnItem() throws Exception {
        // Every request gets "kitten", whatever the query.
        HttpServer server = ServiceTestServer.start(exchange -> ServiceTestServer.reply(exchange, 200, "[\"kitten\"]"));
        ServiceTestServer.endpoint("setThesaurusServiceUrl", ServiceTestServer.url(server) + "/thesaurus");
        PixelImage first = item();
        PixelImage second = item();
        select(true, first, second);
        type(first, "cat");
        select(false, first, second);
        try {
            fire(chip(second, "cat"), "add synonyms");
            // The thesaurus is called asynchronously, so the test polls for up to ten seconds
            // until the synonym chip appears.
            for (int i = 0; i < 100 && chips(second).size() < 2; i++) Thread.sleep(100);
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("cat", "kitten"), chips(second));
        assertEquals(List.of("cat"), chips(first));
    }

    /** A stored all-zero date counts as no date: picking one marks the date changed. */
    @Test
    void pickingADateOverAnAllZeroStoredDateMarksItChanged() throws Exception {
        File file = dir.resolve("zero.jpg").toFile();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ImageMedia media = new ImageMedia(file);
        // An all-zero creation date is stored on the media before the item is built.
        media.setCreationDateTime("0000:00:00 00:00:00");
        PixelImage item = onFx(() -> new PixelImage(media, new AnchorPane()));

        onFx(() -> item.attrDateTimePicker.setDateTimeValue(LocalDateTime.of(2020, 1, 31, 13, 45)));

        assertTrue(media.isChangedCreationDateTime());
        // The picked date is stored in colon-separated date and time form, with the seconds set to
        // zero.
        assertEquals("2020:01:31 13:45:00", media.getChangedCreationDateTime());
    }

    @Test
    void clearOnASelectedItemEmptiesEverySelectedItem() throws Exception {
        PixelImage first = item();
        PixelImage second = item();
        PixelImage other = item();
        // "cat" is given to this item while it is not selected, so the clear below must leave it
        // alone.
        type(other, "cat");
        select(true, first, second);
        try {
            // Typing in the second item while both are selected also fills the first, as the next
            // line checks.
            type(second, "cat, dog");
            assertEquals(List.of("cat", "dog"), media(first));

            // Clear is pressed on the first item but empties both selected items.
            onFx(() -> first.btnClear.fire());
            settle();
        } finally {
            select(false, first, second);
        }
        for (PixelImage item : List.of(first, second)) {
            assertEquals(List.of(), media(item));
            // After clearing, the only node left in the flow pane is the keyword text field.
            assertEquals(List.of(item.getTfKeyword()), onFx(() -> new ArrayList<>(item.getFpKeywords().getChildren())));
        }
        assertEquals(List.of("cat"), media(other));
    }
}

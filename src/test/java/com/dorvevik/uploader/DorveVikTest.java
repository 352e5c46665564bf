/*
 * Checks the main window as the program builds it from its layout file and controller, plus the
 * settings it writes to the user's home directory. The tests share one window from the base class,
 * so state left by one test, such as the settings pane being open, can be seen by the next. The
 * theme test writes the real config file and then sets the theme and update check back.
 */
package com.dorvevik.uploader;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.PixelTheme;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DorveVikTest extends FxTest {

    /**
     * The real config file in the user's home, not a temporary copy, so these tests read and
     * change the user's stored settings.
     */
    private static final Path CONFIG = Paths.get(System.getProperty("user.home"), ".dorvevik", "config.properties");

    @Test
    void windowStartsFromFxmlWithTheControllerJoined() throws Exception {
        Stage stage = window();
        // The stage title is set during start, so this also shows that start ran to the end.
        assertEquals("DorveVik", stage.getTitle());
        // The controller fills the filter list and draws the settings button.
        assertTrue(onFx(() -> ((ListView<?>) stage.getScene().lookup("#filterList")).getItems().contains("selected")));
        // A graphic on the button shows the controller ran its setup after the layout loaded.
        assertNotNull(onFx(() -> ((Button) stage.getScene().lookup("#settingsBtn")).getGraphic()));
        // Starting the window creates both the properties file and the CSV template file beside
        // it.
        assertTrue(Files.exists(CONFIG) && Files.exists(CONFIG.resolveSibling("csv2.json")));
    }

    /** Opening and closing the settings pane steps the item list's padding on the FX thread. */
    @Test
    void settingsPaneOpensAndClosesWithTheListPaddedOnTheFxThread() throws Exception {
        Stage stage = window();
        Pane items = (Pane) stage.getScene().lookup("#vboxItemPane");
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        // Each padding change records whether it ran on the JavaFX thread; a change made from a
        // background thread would add false.
        items.paddingProperty().addListener(o -> onFxThread.add(Platform.isFxApplicationThread()));
        // The start state is recorded because the shared window may have been left with the pane
        // open.
        boolean shown = PixelConfig.getInstance().isSettingPaneShown().get();
        // Two presses open then close the pane, or the reverse, so the flag should end as it
        // began.
        for (int i = 0; i < 2; i++) {
            onFx(() -> ((Button) stage.getScene().lookup("#settingsBtn")).fire());
            // The fire returns at once; the pause gives the open or close time to finish before
            // the next step.
            Thread.sleep(1000);
        }
        assertEquals(shown, PixelConfig.getInstance().isSettingPaneShown().get());
        assertFalse(onFxThread.isEmpty());
        assertFalse(onFxThread.contains(false));
    }

    @Test
    void themeAndSwitchAreWrittenToTheConfigAndReadBack() throws Exception {
        PixelConfig config = PixelConfig.getInstance();
        // Both setters run on the JavaFX thread, and the file is read afterwards to show they are
        // written at once.
        onFx(() -> {
            config.setColorTheme(PixelTheme.BLACK);
            config.isCheckUpdate().set(false);
        });
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(CONFIG.toFile())) {
            stored.load(in);
        }
        // The theme is stored in lower case and the switch as the text true or false.
        assertEquals("black", stored.getProperty("ColorTheme"));
        assertEquals("false", stored.getProperty("CheckUpdate"));
        assertEquals(PixelTheme.BLACK, config.getColorTheme());
        assertFalse(config.isCheckUpdate().get());
        // Sets theme white and update check on, so later runs do not start with the black theme or
        // with checks off.
        onFx(() -> {
            config.setColorTheme(PixelTheme.WHITE);
            config.isCheckUpdate().set(true);
        });
    }
}

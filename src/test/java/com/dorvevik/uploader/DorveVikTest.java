package com.dorvevik.uploader;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.PixelTheme;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DorveVikTest extends FxTest {

    private static final Path CONFIG = Paths.get(System.getProperty("user.home"), ".dorvevik", "config.properties");

    @Test
    void windowStartsFromFxmlWithTheControllerJoined() throws Exception {
        Stage stage = window();
        assertEquals("DorveVik", stage.getTitle());
        // The controller fills the filter list and draws the settings button.
        assertTrue(onFx(() -> ((ListView<?>) stage.getScene().lookup("#filterList")).getItems().contains("selected")));
        assertNotNull(onFx(() -> ((Button) stage.getScene().lookup("#settingsBtn")).getGraphic()));
        assertTrue(Files.exists(CONFIG) && Files.exists(CONFIG.resolveSibling("csv2.json")));
    }

    @Test
    void themeAndSwitchAreWrittenToTheConfigAndReadBack() throws Exception {
        PixelConfig config = PixelConfig.getInstance();
        onFx(() -> {
            config.setColorTheme(PixelTheme.BLACK);
            config.isCheckUpdate().set(false);
        });
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(CONFIG.toFile())) {
            stored.load(in);
        }
        assertEquals("black", stored.getProperty("ColorTheme"));
        assertEquals("false", stored.getProperty("CheckUpdate"));
        assertEquals(PixelTheme.BLACK, config.getColorTheme());
        assertFalse(config.isCheckUpdate().get());
        onFx(() -> {
            config.setColorTheme(PixelTheme.WHITE);
            config.isCheckUpdate().set(true);
        });
    }
}

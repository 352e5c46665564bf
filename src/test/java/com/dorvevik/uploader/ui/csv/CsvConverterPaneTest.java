package com.dorvevik.uploader.ui.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvevik.uploader.FxTest;

import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.Test;

class CsvConverterPaneTest extends FxTest {

    /** Shown again after Hide, the panel opens where it first opened, not above it. */
    @Test
    void showAfterHideOpensInPlace() throws Exception {
        CsvConverterPane pane = onFx(() -> {
            CsvConverterPane p = new CsvConverterPane();
            p.setVisible(false);
            new Scene(new AnchorPane(p), 400, 300);
            p.show();
            return p;
        });
        Thread.sleep(700);
        double top = onFx(pane::getLayoutY);
        onFx(pane::hide);
        Thread.sleep(700);
        onFx(pane::show);
        Thread.sleep(700);
        assertEquals(top, onFx(pane::getLayoutY));
    }
}

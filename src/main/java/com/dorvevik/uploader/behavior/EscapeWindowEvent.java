package com.dorvevik.uploader.behavior;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * A window or pane that the Escape key closes. Implementors register themselves as a
 * KEY_PRESSED filter and write only closeWindow.
 */
public interface EscapeWindowEvent extends EventHandler<KeyEvent> {

    void closeWindow();

    @Override
    default void handle(KeyEvent event) {
        if (event.getCode() == KeyCode.ESCAPE) {
            closeWindow();
            event.consume();
        }
    }
}

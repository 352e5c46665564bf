/*
 * Static helpers that show an exception's message to the user, either in a MessagePane on the
 * given pane or in a SystemMessage prefixed by the given text; both run later on the JavaFX
 * thread, so any thread may call them.
 */
package com.dorvevik.uploader.exception;

import com.dorvevik.uploader.ui.SystemMessage;
import com.dorvevik.uploader.ui.pane.MessagePane;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

public class Exceptions {

    public static void showMessage(Exception exception, Pane pane) {
        Platform.runLater(() -> new MessagePane<>(pane, exception.getMessage()).show());
    }

    public static void showSystemMessage(Exception exception, String message) {
        Platform.runLater(() -> new SystemMessage(null, message + ": " + exception.getMessage()).show());
    }
}

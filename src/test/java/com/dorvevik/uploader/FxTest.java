package com.dorvevik.uploader;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.dorvevik.uploader.ui.ReleaseNote;

import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * Starts the JavaFX toolkit once for all tests and runs code on its thread.
 */
public abstract class FxTest {

    static {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test class
        }
        Platform.setImplicitExit(false);
    }

    private static Stage window;

    /**
     * The main window, started once for all tests as the program starts it: the item container is
     * a singleton bound to this window's list.
     */
    public static synchronized Stage window() throws Exception {
        if (window == null) {
            window = onFx(() -> {
                Stage stage = new Stage();
                new DorveVik().start(stage);
                return stage;
            });
            // The first start shows the release note over the window; Hide closes it.
            onFx(() -> ((Pane) window.getScene().lookup("#anchorCenterPane")).getChildren().stream()
                    .filter(ReleaseNote.class::isInstance).findFirst()
                    .ifPresent(note -> ((ReleaseNote) note).closeWindow()));
        }
        return window;
    }

    public static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future.get(30, TimeUnit.SECONDS);
    }

    public static void onFx(Runnable runnable) throws Exception {
        onFx(() -> {
            runnable.run();
            return null;
        });
    }
}

/*
 * Shows a web page as an overlay inside a given AnchorPane and blocks the rest of the window until
 * it is dismissed. The constructor disables every child of the AnchorPane's BorderPane parent,
 * re-enables the AnchorPane itself and attaches this pane to it; closeWindow undoes those steps.
 * Each time a page finishes loading, every link in it is rewired to open in the desktop browser
 * instead of inside the WebView. The Hide button calls closeWindow, the method this class provides
 * for EscapeWindowEvent.
 */
package com.dorvevik.uploader.ui;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;
import com.dorvevik.uploader.configuration.PixelConfig;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;

import javafx.concurrent.Worker;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;

public class ReleaseNote extends AnchorPane implements EscapeWindowEvent {

    /**
     * The container the overlay lives in; its parent is cast to BorderPane both here and in
     * closeWindow.
     */
    private AnchorPane rootPane;

    public ReleaseNote(AnchorPane rootPane, URL url) {
        this.rootPane = rootPane;
        // Throws ClassCastException if rootPane's parent is not a BorderPane.
        BorderPane parentPane = (BorderPane) rootPane.getParent();

        parentPane.getChildren().forEach(v -> v.setDisable(true));
        // rootPane is one of the parent's children, so the loop above disabled it too; re-enabling
        // it keeps this overlay usable.
        rootPane.setDisable(false);
        rootPane.getChildren().add(this);

        // Registered as a filter, so this object's EscapeWindowEvent handling sees each key press
        // before any control inside the overlay.
        addEventFilter(KeyEvent.KEY_PRESSED, this);
        // Consuming the request suppresses any context menu over the overlay.
        addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());

        getStyleClass().add("web-view-whats-new");

        // Zero on all four anchors makes the overlay cover the whole of rootPane.
        AnchorPanes.align(this, 0d);

        final WebView webView = new WebView();
        webView.contextMenuEnabledProperty().set(false);
        WebEngine engine = webView.getEngine();
        engine.load(url.toString());

        // Listens to every state change, but only SUCCEEDED acts; it fires again for each later
        // page loaded in this engine, so the links of each new page are rewired too.
        engine.getLoadWorker()
                .stateProperty()
                .addListener((value, oldState, newState) -> {
                    if (newState == Worker.State.SUCCEEDED) {
                        // get all anchor elements
                        NodeList list = engine.getDocument().getElementsByTagName("a");

                        // Only anchors already in the document at this moment get a listener.
                        for (int index = 0; index < list.getLength(); index++) {
                            // add the event listener
                            ((EventTarget) list.item(index)).addEventListener("click", event -> {
                                // get the link
                                String href = ((HTMLAnchorElement) event.getCurrentTarget()).getHref();
                                // An href that is not a valid URI, or a browser that fails to
                                // open, is only logged; the click is still cancelled below.
                                try {
                                    // open the link in the default browser
                                    Desktop.getDesktop().browse(new URI(href));
                                } catch (IOException | URISyntaxException e) {
                                    PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                                }
                                // ignore the default action
                                event.preventDefault();
                            }, false);
                        }
                    }
                });

        BorderPane borderPane = new BorderPane();
        borderPane.setCenter(webView);
        AnchorPanes.align(borderPane, 0d);
        getChildren().add(borderPane);

        final Button buttonClose = new Button("Hide");
        buttonClose.getStyleClass().add("button-sys-message");
        buttonClose.setOnAction(value -> closeWindow());

        final HBox hboxButtons = new HBox();
        hboxButtons.setAlignment(Pos.TOP_RIGHT);
        hboxButtons.getChildren().add(buttonClose);

        final Separator separatorButtons = new Separator(Orientation.HORIZONTAL);
        separatorButtons.getStyleClass().add("separator-sys-message");

        final VBox vboxButtons = new VBox();
        vboxButtons.setAlignment(Pos.TOP_CENTER);
        vboxButtons.getChildren().add(hboxButtons);

        // The button row sits above the page.
        borderPane.setTop(vboxButtons);
    }

    /**
     * Reverses the constructor: re-enables every child of rootPane's parent, hides this pane and
     * detaches it from rootPane.
     */
    @Override
    public void closeWindow() {
        ((BorderPane) rootPane.getParent()).getChildren().forEach(v -> v.setDisable(false));
        setVisible(false);
        rootPane.getChildren().remove(this);
    }
}

/*
 * Places a dialog panel over a given AnchorPane with a Close button along its bottom and blocks
 * the rest of the window while it is open. The constructor disables every child of the
 * AnchorPane's BorderPane parent, re-enables the AnchorPane and attaches this pane; closeWindow
 * re-enables those children, hides this pane and detaches it. The centre of its inner BorderPane
 * is left empty.
 */
package com.dorvevik.uploader.ui;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SignIn extends AnchorPane implements EscapeWindowEvent {

    private final int WIDTH_DEFAULT = 440;
    private final int HEIGHT_DEFAULT = 160;

    private AnchorPane rootPane;
    private TextField email;
    private TextField password;

    public SignIn(AnchorPane rootPane) {
        this.rootPane = rootPane;
        // rootPane's parent must be a BorderPane, or this cast throws ClassCastException.
        BorderPane parentPane = (BorderPane) rootPane.getParent();

        parentPane.getChildren().forEach(v -> v.setDisable(true));
        // The loop above also disabled rootPane, one of the parent's children, so it is turned
        // back on here.
        rootPane.setDisable(false);
        rootPane.getChildren().add(this);

        // As a filter, this object's EscapeWindowEvent handling sees key presses before any child
        // control.
        addEventFilter(KeyEvent.KEY_PRESSED, this);
        addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());

        AnchorPanes.align(this, 0d);
        getStyleClass().add("web-view-whats-new");

        BorderPane borderPane = new BorderPane();
        AnchorPanes.align(borderPane, 0d);
        getChildren().add(borderPane);

        final Button buttonClose = new Button("Close");
        buttonClose.getStyleClass().add("button-sys-message");
        buttonClose.setOnAction(value -> closeWindow());

        final HBox hboxButtons = new HBox();
        hboxButtons.setAlignment(Pos.TOP_RIGHT);
        hboxButtons.getChildren().add(buttonClose);

        final Separator separatorButtons = new Separator(Orientation.HORIZONTAL);
        separatorButtons.getStyleClass().add("separator-sys-message");

        final VBox vboxButtons = new VBox();
        vboxButtons.setAlignment(Pos.TOP_CENTER);
        // The separator is added first, so it draws as a line above the button row.
        vboxButtons.getChildren().add(separatorButtons);
        vboxButtons.getChildren().add(hboxButtons);

        borderPane.setBottom(vboxButtons);
    }

    @Override
    public void closeWindow() {
        ((BorderPane) rootPane.getParent()).getChildren().forEach(v -> v.setDisable(false));
        setVisible(false);
        rootPane.getChildren().remove(this);
    }
}

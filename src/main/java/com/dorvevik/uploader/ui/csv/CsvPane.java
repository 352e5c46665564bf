/*
 * Base for a modal overlay placed inside a given AnchorPane whose parent is a BorderPane. The
 * constructor disables every child of that BorderPane except the root pane, adds itself to the
 * root pane stretched to all four edges, and sets a bottom bar with Cancel and an action button
 * into its inner BorderPane. Subclasses reach the action button, the inner pane, the root pane and
 * the ItemsContainer singleton through getters. closeWindow reverses the setup: it re-enables the
 * BorderPane's children, removes the overlay and hides it.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.service.container.ItemsContainer;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public abstract class CsvPane extends AnchorPane implements EscapeWindowEvent {

    static final Color sbColor = Color.web("#3b9dff");
    static PixelConfig config = PixelConfig.getInstance();

    /**
     * Singleton fetched when the pane is built; getItemContainer passes it on to subclasses.
     */
    private ItemsContainer itemContainer = ItemsContainer.getInstance();
    private Button btnAction;
    private AnchorPane rootPane;
    private BorderPane pane;

    public CsvPane(AnchorPane rootPane, String actionText) {

        // Disable all siblings of the root pane while this overlay is shown
        this.rootPane = rootPane;
        ((BorderPane) rootPane.getParent()).getChildren().forEach( node -> node.setDisable(true) );
        // The root pane is itself a child of that BorderPane, so the loop just disabled it, and a
        // disabled parent disables the overlay inside it. The cast throws ClassCastException if
        // the parent is not a BorderPane.
        rootPane.setDisable(false);
        rootPane.getChildren().add(this);

        getStyleClass().add("root-csv-pane");

        AnchorPane.setRightAnchor( this, 0d );
        AnchorPane.setLeftAnchor( this, 0d );
        AnchorPane.setTopAnchor( this, 0d );
        AnchorPane.setBottomAnchor( this, 0d );

        // ----------------------------
        // Main panel
        // ----------------------------
        pane = new BorderPane();

        AnchorPane.setRightAnchor( pane, 0d );
        AnchorPane.setLeftAnchor( pane, 0d );
        AnchorPane.setTopAnchor( pane, 0d );
        AnchorPane.setBottomAnchor( pane, 0d );

        getChildren().add(pane);

        // ----------------------------
        // System message section
        // ----------------------------
        btnAction = new Button(actionText);
        // The caption comes from the caller, and no handler is set here; subclasses get the button
        // through getBtnAction.
        btnAction.getStyleClass().add("button-sys-message");

        Button button = new Button("Cancel");
        button.getStyleClass().add("button-sys-message");
        button.setOnAction( event -> closeWindow() );

        HBox box = new HBox();
        box.setAlignment(Pos.TOP_RIGHT);
        box.getChildren().add(button);
        // Cancel is added first, so the action button sits rightmost in the right-aligned bar.
        box.getChildren().add(btnAction);

        Separator separator = new Separator(Orientation.HORIZONTAL);
        separator.getStyleClass().add("separator-sys-message");

        VBox box1 = new VBox();
        box1.setAlignment(Pos.TOP_CENTER);
        box1.getChildren().add(separator);
        box1.getChildren().add(box);

        pane.setBottom(box1);

    }

    public AnchorPane getRootPane() {
        return rootPane;
    }

    public Button getBtnAction() {
        return btnAction;
    }

    public ItemsContainer getItemContainer() {
        return itemContainer;
    }

    public BorderPane getPane() {
        return pane;
    }

    @Override
    public void closeWindow() {

        ((BorderPane) getRootPane().getParent()).getChildren().forEach( node -> node.setDisable(false) );
        // Children are re-enabled before the overlay detaches, while getRootPane still leads to
        // the same BorderPane.
        getRootPane().getChildren().remove(this);
        this.setVisible(false);

    }

    /**
     * getCells returns the live list, so cells are added through it in order.
     */
    class Row {
        private final List<Cell> list = new ArrayList<>();

        public List<Cell> getCells() {
            return list;
        }

    }

    /**
     * Holds one fixed text value; toString returns it unchanged, null included.
     */
    class Cell {
        private final String value;

        public Cell(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

}

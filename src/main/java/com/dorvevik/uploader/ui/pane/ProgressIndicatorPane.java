/*
 * Wraps a ProgressIndicator, with spinning turned off by style, in a 70 px pane that adds itself
 * to a chosen parent while visible and removes itself when hidden. setParent() must come before
 * setVisible(true), or showing adds it nowhere.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.ui.AnchorPanes;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class ProgressIndicatorPane extends AnchorPane {

    private static final int size = 70;
    private ProgressIndicator indicator;
    private String doneText;
    private Pane parent;

    public ProgressIndicatorPane() {
        this(null);
    }

    public ProgressIndicatorPane(String doneText) {
        indicator = new ProgressIndicator();
        indicator.setStyle("-fx-spin-enabled: false;");

        this.doneText = doneText;
        this.getChildren().add(indicator);
        AnchorPanes.align(indicator, 0.0);

        // Visibility changes are the only way the pane enters or leaves the parent, and the
        // listener fires only on an actual change, so repeated setVisible(true) calls add it once.
        this.visibleProperty().addListener((final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
            if (newValue) {
                this.toFront();
                if (parent != null) {
                    parent.getChildren().add(this);
                }
            } else if (parent != null) {
                parent.getChildren().remove(this);
            }
        });

        this.setPrefSize(size, size);
        this.setVisible(false);
    }

    public ProgressIndicator getIndicator() {
        return indicator;
    }

    public void setParent(Pane parent) {
        this.parent = parent;
    }

    public void setPos(double x, double y) {
        this.setLayoutX(x);
        this.setLayoutY(y);
    }

    public void setSize(int width, int height) {
        this.setPrefSize(width, height);
    }

    public void loadStyle(String style) {
        this.getStylesheets().clear();
        // The path is resolved against this class's resources and replaces any stylesheets set
        // earlier.
        this.getStylesheets().add(getClass().getResource(style).toExternalForm());
    }
    
}

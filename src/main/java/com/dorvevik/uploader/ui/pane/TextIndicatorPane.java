/*
 * Shows a centered text label in an overlay pane that adds itself to a parent pane when made
 * visible and removes itself when hidden. The parent comes from setParent; while it is unset, a
 * visibility change only brings the pane to the front. The pane starts hidden at (30, 30), and
 * flicking adds an endless colour pulse to the label text.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.statics.PixelBackgrounds;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.CacheHint;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * Text indicator pane
 */
public class TextIndicatorPane extends AnchorPane {

    private static final int size = 90;

    private Label indicator;

    private Pane parent;

    public TextIndicatorPane(String text) {
        // Only the minimum size is set, so a layout may still make the pane larger than 90 by 90;
        // setSize later replaces this minimum.
        setMinSize(size, size);
        indicator = new Label(text);
        indicator.getStyleClass().add("indicator-adding");
        indicator.setCache(true);
        indicator.setCacheShape(true);
        indicator.setCacheHint(CacheHint.SPEED);
        BorderPane pane = new BorderPane();
        pane.setBackground(PixelBackgrounds.bgTransparent);
        pane.setCenter(indicator);
        getChildren().add(pane);
        AnchorPanes.align(pane, 0D);
        // The listener fires only on a real change, so setting the same visibility twice adds or
        // removes nothing. The setVisible(false) at the end of the constructor fires it while
        // parent is still null.
        visibleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue){
                toFront();
                if (parent != null){
                    parent.getChildren().add(this);
                }
            } else {
                if (parent != null) {
                    parent.getChildren().remove(this);
                }
            }
        });
        setLayoutX(30);
        setLayoutY(30);
        setVisible(false);
    }

    public Label getIndicator() {
        return indicator;
    }

    public void setParent(Pane parent) {
        this.parent = parent;
    }

    public void setPos(double layoutX, double layoutY){
        this.setLayoutX(layoutX);
        this.setLayoutY(layoutY);
    }

    public void setSize(int width, int height){
        this.setMinSize(width, height);
    }

    public void loadStyle(String style){
        getStylesheets().clear();
        // A path without a leading slash resolves against this class's package. Clearing first
        // means each call replaces the earlier stylesheet instead of adding to it.
        getStylesheets().add(getClass().getResource(style).toExternalForm());
    }

    public void flicking(){
        // Each call restarts a new Service. Its task builds a Timeline that takes the text fill to
        // white over 4 seconds and, with auto-reverse, back to its starting colour, with no end.
        // Timelines from earlier calls keep running.
        Platform.runLater(() -> new Service<Boolean>() {
            @Override
            protected Task<Boolean> createTask() {
                return new Task<Boolean>() {
                    @Override
                    protected Boolean call() {
                        KeyFrame keyFrame = new KeyFrame(Duration.seconds(4),
                                (new KeyValue(indicator.textFillProperty(), Color.WHITE))
                        );
                        Timeline timeAnim = new Timeline();
                        timeAnim.getKeyFrames().add(keyFrame);
                        timeAnim.setCycleCount(Timeline.INDEFINITE);
                        timeAnim.setAutoReverse(true);
                        timeAnim.play();
                        return true;
                    }
                };
            }
        }.restart());
    }
}

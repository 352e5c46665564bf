/*
 * A tree popup that opens and closes the same way as FilterListView. The visible-property listener
 * fades it in and grows it upward to a height of 120. hide shrinks it to zero and fades it out,
 * and clears visibility once the height animation ends. Height changes go through a WritableValue
 * that keeps layoutY and prefHeight in step. The root item from the constructor is passed
 * unchanged to TreeView.
 */
package com.dorvevik.uploader.ui.control;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.geometry.Insets;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Duration;

public class FolderTreeView extends TreeView<String> {

    private static final double HEIGHT_DEFAULT = 120;
    private WritableValue<Double> writableHeight;
    /**
     * Bottom y the tree is anchored to while its height animates; reset to 120 on each opening and
     * set to 0 by hide.
     */
    private double bottomEdge;

    public FolderTreeView(TreeItem<String> root) {
        super(root);

        init();
    }

    private void init() {
        final TreeItem<String> item = getSelectionModel().getSelectedItem();

        // The negative top padding pulls the tree's content up by one pixel.
        setPadding(new Insets(-1, 0, 0, 0));

        // Bottom edge for the growth: layoutY = bottomEdge - height, so 120 and 120 put the
        // top at 0.
        bottomEdge = HEIGHT_DEFAULT;
        setLayoutY(bottomEdge);
        // Zero preferred height keeps the tree collapsed until it first becomes visible.
        setPrefHeight(0);

        writableHeight = new WritableValue<Double>() {
            @Override
            public Double getValue() {
                // The Timeline reads this as the starting height.
                return FolderTreeView.this.getHeight();
            }

            @Override
            public void setValue(Double aDouble) {
                // With bottomEdge at 120 and a height of 60, the top lands at 60.
                setLayoutY(bottomEdge - aDouble);
                setPrefHeight(aDouble);
            }
        };

        visibleProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            // Opening runs only on a change from false to true; calling show on a tree that is
            // already visible does nothing.
            if (newValue) {
                // hide() moved the edge to 0; the tree grows from the constructor's edge again.
                bottomEdge = HEIGHT_DEFAULT;
                // move to front
                toFront();

                // animation
                final FadeTransition showAnimation = new FadeTransition(new Duration(500), this);
                showAnimation.setFromValue(0.0);
                showAnimation.setToValue(1.0);

                final Timeline heightAnimation = new Timeline();
                heightAnimation.getKeyFrames().addAll(
                        new KeyFrame(Duration.millis(200), new KeyValue(writableHeight, HEIGHT_DEFAULT, Interpolator.EASE_OUT))
                );

                showAnimation.play();
                heightAnimation.play();
            }
        });
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        // animation
        bottomEdge = 0.0;

        final FadeTransition fadeOutTransition = new FadeTransition(new Duration(200), this);
        fadeOutTransition.setFromValue(1.0);
        fadeOutTransition.setToValue(0.0);

        // The target is bottomEdge, which was just set to 0.0, so the height animates down to
        // zero.
        final Timeline heightAnimation = new Timeline(
                new KeyFrame(Duration.millis(200), new KeyValue(writableHeight, bottomEdge))
        );

        // The tree is hidden only once its height reaches zero, and the call is deferred with
        // runLater.
        heightAnimation.setOnFinished(event -> Platform.runLater(() -> setVisible(false)));

        fadeOutTransition.play();
        heightAnimation.play();

        // The selection is cleared immediately, not when the animation ends.
        getSelectionModel().clearSelection();
    }
}

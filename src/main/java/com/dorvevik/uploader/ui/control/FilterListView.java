/*
 * A white list popup that fades in while growing upward from a fixed bottom edge, then shrinks and
 * fades out when hidden. show only sets visibility; the listener on the visible property starts
 * the opening animations, so they run whenever the list becomes visible. hide runs the closing
 * animations and sets visibility to false only after the height animation finishes. Both height
 * animations go through a WritableValue that moves layoutY and prefHeight together.
 */
package com.dorvevik.uploader.ui.control;

import com.dorvevik.uploader.ui.statics.PixelEffects;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.geometry.Insets;
import javafx.scene.control.ListView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class FilterListView extends ListView<String> {

    private static final double HEIGHT_DEFAULT = 120;
    private WritableValue<Double> writableHeight;
    /**
     * Y coordinate the list's bottom is pinned to while its height animates: 120 when opening, 0
     * while closing.
     */
    private double bottomEdge;

    public FilterListView() {
        init();
    }

    private void init() {
        // The same insets pad the content and inset the white fill, so the top 10 pixels stay
        // unpainted.
        Insets insets = new Insets(10, 0, 0, 0);
        setPadding(insets);
        setEffect(PixelEffects.dropShadowListView);
        setBackground(new Background(
                new BackgroundFill(
                        Color.rgb(255, 255, 255, 1.0),
                        CornerRadii.EMPTY,
                        insets)
        ));

        final String item = getSelectionModel().getSelectedItem();

        // bottomEdge is the bottom y the list grows from: layoutY = edge - height, so edge
        // 120 and height 120 put the top at 0.
        bottomEdge = HEIGHT_DEFAULT;
        setLayoutY(bottomEdge);
        // Starts at zero preferred height, so the first opening grows from nothing.
        setPrefHeight(0);

        writableHeight = new WritableValue<Double>() {
            @Override
            public Double getValue() {
                // A Timeline reads this as the starting point of its interpolation, so an
                // animation begun partway continues from the current height.
                return FilterListView.this.getHeight();
            }

            @Override
            public void setValue(Double aDouble) {
                // Keeping layoutY equal to bottomEdge minus the height makes the list grow upward
                // rather than downward.
                setLayoutY(bottomEdge - aDouble);
                setPrefHeight(aDouble);
            }
        };

        visibleProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            // The listener fires only on a change, so calling show on a list that is already
            // visible starts no animation.
            if (newValue) {
                // hide() moved the edge to 0; the list grows from the constructor's edge again.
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

        // With the edge now at 0, every frame sets layoutY to minus the height, which keeps the
        // bottom at y 0 while the list shrinks.
        final FadeTransition fadeOutTransition = new FadeTransition(new Duration(200), this);
        fadeOutTransition.setFromValue(1.0);
        fadeOutTransition.setToValue(0.0);

        final Timeline heightAnimation = new Timeline(
                new KeyFrame(Duration.millis(200), new KeyValue(writableHeight, 0.0))
        );

        // Visibility is dropped only after the height reaches 0, and runLater posts it for a later
        // pulse.
        heightAnimation.setOnFinished(event -> Platform.runLater(() -> setVisible(false)));

        fadeOutTransition.play();
        heightAnimation.play();

        // The selection is cleared at once, before the closing animation ends.
        getSelectionModel().clearSelection();
    }
}

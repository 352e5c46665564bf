/*
 * Slides a notification in at the owner's right edge and out again. It has a text label, a Cancel
 * button and an optional extra button. The constructor builds the layout collapsed to zero width
 * and hidden, and show() hands the pane to a shared static NotificationPaneChangeListener. When
 * the pane turns visible, its listener adds it to the owner, fades the content in and grows the
 * width to 400 through writableWidth. hide() runs the reverse animation and, once it ends,
 * unregisters the pane and removes it from the owner.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.behavior.NotificationPaneChangeListener;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.exception.Exceptions;
import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.statics.PixelEffects;

import java.util.logging.Level;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class NotificationPane extends AnchorPane {
   
    private static final double WIDTH_DEFAULT = 400;
    private static final int HEIGHT_DEFAULT = 70;
    
    /**
     * One instance is shared by all notifications; show() registers each pane with it and the end
     * of hide() unregisters it.
     */
    private static final NotificationPaneChangeListener notificationPaneChangeListener = new NotificationPaneChangeListener();
    /**
     * Animation target that moves layoutX together with the width, so the pane grows or shrinks
     * leftward while its right edge stays fixed.
     */
    private WritableValue<Double> writableWidth = null;
    /**
     * Right edge used while animating; hide() recomputes it so a resized owner is taken into
     * account.
     */
    private double screenRightEdge;
    private BorderPane notificationPane;
    private AnchorPane owner;
    private final String name;
    /**
     * Read only through isGrouped(); show(boolean) sets it before the pane is registered.
     */
    private boolean grouped = false; // notification can be part of group
    /**
     * Auto-hide delay in milliseconds, applied when the pane becomes visible; -1, like any value
     * that is not positive, means no auto-hide.
     */
    private int duration = -1;
    
    /**
     * Create notification
     * @param owner
     * @param name
     */
    public NotificationPane(AnchorPane owner, String name) {
        this(owner, name, null);
    }
    
    /**
     * Create notification to hit button
     * @param owner
     * @param name
     */
    public NotificationPane(AnchorPane owner, String name, Button notificationButton, int duration) {
        // The duration is only read when visibility later turns true, so setting it after the
        // delegated constructor still takes effect.
        this(owner, name, notificationButton);
        this.duration = duration;
    }
    
    /**
     * Create notification
     * @param owner
     * @param name
     * @param notificationButton - indicate button pressing info generation
     */
    public NotificationPane(AnchorPane owner, String name, Button notificationButton) {
        this.owner = owner;
        this.setEffect(PixelEffects.dropShadowMessage);
        this.name = name;
        
        Label labelCenter;
        Button closeButton;
        Separator footerSeparator;
        VBox footerBox = null;
        Text notificationText;

        labelCenter = new Label(name);
        labelCenter.setWrapText(true);
        labelCenter.setMinWidth(280);
        labelCenter.getStyleClass().add("label-notification");

        notificationPane = new BorderPane();
        notificationPane.getStyleClass().add("notification-pane");
        notificationPane.setPrefWidth(WIDTH_DEFAULT);
        notificationPane.setCenter(labelCenter);
        BorderPane.setAlignment(labelCenter, Pos.CENTER_LEFT);
        this.getChildren().add(notificationPane);

        closeButton = new Button("Cancel");
        closeButton.setAlignment(Pos.CENTER);
        closeButton.getStyleClass().add("button-notification");

        AnchorPane notificationButtonPane = new AnchorPane();
        notificationButtonPane.setPrefHeight(HEIGHT_DEFAULT);
        Separator notificationSeparator = new Separator(Orientation.VERTICAL);
        notificationSeparator.getStyleClass().add("separator-notification");
        notificationButtonPane.getChildren().add(notificationSeparator);
        AnchorPane.setTopAnchor(notificationSeparator, 0.0);
        AnchorPane.setBottomAnchor(notificationSeparator, 0.0);
        AnchorPanes.align(closeButton, 0.0);

        AnchorPane closeButtonPane = new AnchorPane();
        closeButtonPane.setPrefHeight(HEIGHT_DEFAULT);

        VBox footer = new VBox();
        footer.setPrefWidth(80);

        Separator closeSeparator = new Separator(Orientation.VERTICAL);
        closeSeparator.getStyleClass().add("separator-notification");
        closeButtonPane.getChildren().add(closeSeparator);
        AnchorPane.setTopAnchor(closeSeparator, 0.0);
        AnchorPane.setBottomAnchor(closeSeparator, 0.0);

        // With an extra button, the footer stacks it above Cancel, each in a half of 35 px (70 / 2
        // in integer division) split by a horizontal line; without one, Cancel fills the full 70
        // px.
        if (notificationButton != null) {
            notificationButton.getStyleClass().add("button-notification");
            notificationButton.setAlignment(Pos.CENTER);
            notificationButtonPane.getChildren().add(notificationButton);
            notificationButtonPane.setPrefHeight(HEIGHT_DEFAULT/2);
            closeButtonPane.setPrefHeight(HEIGHT_DEFAULT/2);
            AnchorPanes.align(notificationButton, 0.0);
            
            footer.getChildren().add(notificationButtonPane);
            footer.getChildren().add(new Separator(Orientation.HORIZONTAL));
        }

        closeButtonPane.getChildren().add(closeButton);
        footer.getChildren().add(closeButtonPane);
        notificationPane.setRight(footer);

        Text text = new Text(name);
        text.snapshot(null, null);

        // The collapsed pane starts 30 px inside the owner's right edge, where the right anchor
        // holds it once grown, with width 0.
        // writableWidth grows it leftward from there.
        screenRightEdge = owner.getWidth() + owner.getLayoutX() - 30;
        this.setLayoutX(screenRightEdge);
        this.setWidth(0);
        this.setHeight(HEIGHT_DEFAULT);
        
        this.writableWidth = new WritableValue<Double>() {
            @Override
            public Double getValue() {
                return NotificationPane.this.getWidth();
            }

            @Override
            public void setValue(Double w) {
                // With the owner 1000 wide at layoutX 0, the edge is 970, so a width of 400 puts
                // layoutX at 570 and the pane spans 570 to 970.
                NotificationPane.this.setLayoutX(screenRightEdge - w);
                NotificationPane.this.setWidth(w);
            }
        };

        closeButton.setOnAction((ActionEvent event) -> {
            this.hide();           
        });

        // Only the change to visible does any work; hide() sets visibility to false itself, and
        // this listener ignores that change.
        this.visibleProperty().addListener((final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
            try {
                if (newValue) {
                    this.toFront();
                    // The pane is in the owner's children only while shown, because it is added
                    // here and removed at the end of hide().
                    owner.getChildren().add(this);
                    FadeTransition fadeInTransition = new FadeTransition(new Duration(500), notificationPane);
                    fadeInTransition.setFromValue(0f);
                    fadeInTransition.setToValue(1f);
                    Timeline timeline;
                    timeline = new Timeline();
                    timeline.getKeyFrames().addAll(
                            new KeyFrame(Duration.millis(300), new KeyValue(this.writableWidth, WIDTH_DEFAULT, Interpolator.EASE_BOTH)));
                    timeline.setOnFinished((ActionEvent ae) -> {
                        // Once grown, the right anchor holds the pane 30 px from the owner's right
                        // side through later resizes; hide() clears this anchor before it
                        // animates.
                        AnchorPane.setRightAnchor(this, 30.);
                    });
                    fadeInTransition.play();
                    timeline.play();
                    // A duration given to the four-argument constructor starts its timer only when
                    // the pane actually appears.
                    if (duration > 0) {
                        this.setAutoHide(duration);
                    }
                }
            } catch (Exception e) {
                // Failures while showing are logged and also reported through a message in the
                // owner.
                PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                Exceptions.showMessage(e, owner);
            }
        });
        
        // Hidden until the notification is shown
        this.setVisible(false);
    }
    
    public boolean isGrouped() {
        return grouped;
    }
    
    public void show() {
        // Only registers the pane; it is added to the owner when its visibility turns true.
        this.notificationPaneChangeListener.add(this);
    }
    
    public void show(int duration) {
        this.show();
        // This timer starts at this call, not when the pane appears.
        this.setAutoHide(duration);
    }
    
    public void show(boolean grouped) {
        this.grouped = grouped;
        this.show();
    }
    
    public void hide() {
        // Anchors are cleared first, because a right anchor would make the AnchorPane reposition
        // the pane and override the layoutX changes of the shrink animation.
        this.clearConstraints(this);
        screenRightEdge = owner.getWidth() + owner.getLayoutX() - 30;
        
        FadeTransition fadeOutTransition = new FadeTransition(new Duration(200), notificationPane);
        fadeOutTransition.setFromValue(1f);
        fadeOutTransition.setToValue(0f);
        Timeline timeline;
        // The width falls linearly to 0 over 300 ms, moving layoutX right so the pane retracts
        // into the edge; the fade is shorter at 200 ms.
        timeline = new Timeline(
                new KeyFrame(Duration.millis(300), new KeyValue(this.writableWidth, 0.0))
        );
        // Cleanup waits for the shrink to finish so the pane is not removed mid-animation; focus
        // then returns to the owner.
        timeline.setOnFinished((ActionEvent ae) -> {
            this.notificationPaneChangeListener.remove(this);
            this.setVisible(false);
            owner.getChildren().remove(this);
            owner.requestFocus();
        });
        fadeOutTransition.play();
        timeline.play();
    }
    
    public void setAutoHide(int time) {
        // Times that are not positive are ignored; each positive call starts its own service, so
        // several calls lead to several hide() calls.
        if (time > 0) {
            new AutoHideService(time).restart();
        }
    }
    
    public String getName() {
        return this.name;
    }
    
    private class AutoHideService extends Service {

        int duration;

        AutoHideService(int duration) {
            this.duration = duration;
        }

        @Override
        protected Task createTask() {
            return new Task() {
                @Override
                protected Boolean call() throws Exception {
                    try {
                        Thread.sleep(duration);
                        // hide() changes the scene graph, so it is posted to the JavaFX
                        // application thread instead of running on this worker thread.
                        Platform.runLater(NotificationPane.this::hide);
                    } catch (Exception e) {
                        // An interrupted sleep lands here, is logged, and hide() is not posted.
                        PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                    }
                    return true;
                }
            };
        }
    }
        
}

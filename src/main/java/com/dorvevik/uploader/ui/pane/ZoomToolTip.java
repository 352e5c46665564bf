/*
 * Opens a modal, transparent window over the owner stage that shows an image file scaled to the
 * primary screen, with a close button near its top-left corner. The image is read once in the
 * constructor, and a read failure leaves the constructor as an IOException. Key presses reach this
 * stage's own handler first through an event filter.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;
import com.dorvevik.uploader.media.ImageMedia;

import java.io.FileInputStream;
import java.io.IOException;

import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Zoom tool tip class
 */
public class ZoomToolTip extends Stage implements EscapeWindowEvent {

    /**
     * These set the share of the primary screen's visible area that the image may fill, in each
     * direction.
     */
    private float cropFactorW = .9f;
    private float cropFactorH = .9f;

    public ZoomToolTip(ImageMedia media, final Stage primaryStage) throws IOException {

        super();
        setTitle(media.file().getName());

        addEventFilter(KeyEvent.KEY_PRESSED, this);
        initModality(Modality.APPLICATION_MODAL);
        initStyle(StageStyle.TRANSPARENT);
        initOwner(primaryStage);

        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        // Visual bounds of 1920 by 1040 give w = 1728 and h = 936. The image is loaded to fit
        // inside that area while keeping its ratio.
        double w = bounds.getWidth() * cropFactorW, h = bounds.getHeight() * cropFactorH;

        AnchorPane root = new AnchorPane();
        Pane actionpane = new Pane();
        actionpane.setPrefHeight(22);
        actionpane.setPrefWidth(22);
        Button button = new Button();
        ImageView iv = new ImageView();
        Image img;
        // The Image is built from the stream inside this block, and the stream is closed once that
        // finishes.
        try (FileInputStream in = new FileInputStream(media.file())) {
            img = new Image(in, w, h, true, true);
        }
        iv.setImage(img);
        iv.setPreserveRatio(true);
        iv.setSmooth(true);
        iv.setFitWidth(img.getWidth());
        iv.setFitHeight(img.getHeight());
        root.getChildren().add(iv);

        root.getChildren().add(actionpane);
        root.getChildren().add(button);

        Scene scene = new Scene(root);
        // The leading slash resolves the stylesheet from the classpath root.
        scene.getStylesheets().add(getClass().getResource("/pixel.css").toExternalForm());
        // The fit follows the scene's size, so the image follows the window while keeping its
        // ratio.
        iv.fitWidthProperty().bind(scene.widthProperty());
        iv.fitHeightProperty().bind(scene.heightProperty());

        setScene(scene);
        actionpane.setLayoutX(3);
        actionpane.setLayoutY(3);
        actionpane.getStyleClass().add("pixel-image-action-pane");
        button.setLayoutX(7.5);
        button.setLayoutY(7.5);
        button.getStyleClass().add("button-close");
        button.setOnAction(event -> closeWindow());
    }

    @Override
    public void closeWindow() {
        close();
    }
}

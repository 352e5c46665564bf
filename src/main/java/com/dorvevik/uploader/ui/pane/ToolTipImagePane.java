/*
 * Shows an image file as a tooltip, scaled by a size property supplied from outside, with turns
 * for orientation values 6 and 8. The image is loaded on each show into the view that the base
 * class creates, and both are released on hide.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.ImageMedia;

import java.net.MalformedURLException;
import java.util.logging.Level;

import javafx.beans.property.DoubleProperty;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.transform.Rotate;

/**
 * Tool tip image pane
 */
public class ToolTipImagePane extends ToolTipPane {

    private static final int IMAGE_SIZE = 1000;
    private Image image;
    private DoubleProperty propertyValue;

    private ImageMedia media;

    public ToolTipImagePane(ImageMedia media, Pane pane){
        super(media.file(), pane);
        this.media = media;
    }

    /**
     * This must be set before show, which multiplies the loaded image size by its current value.
     */
    public void setSizeProperty(DoubleProperty propertyValue) {
        this.propertyValue = propertyValue;
    }

    @Override
    public void show() {
        super.show();
        Rotate rotate;
        try {
            // The image is loaded to fit within 1000 by 1000 while keeping its ratio, so a 4000 by
            // 3000 file loads as 1000 by 750. A size value of 0.5 then gives w = 500 and h = 375.
            image = new Image(file.toURI().toURL().toExternalForm(), IMAGE_SIZE, IMAGE_SIZE, true,false);
            double w = image.getWidth() * propertyValue.get();
            double h = image.getHeight() * propertyValue.get();
            switch (media.getOrientationPicture()) {
                case 6:
                    rotate = new Rotate();
                    rotate.setPivotX(0);
                    rotate.setPivotY(0);
                    rotate.setAngle(90);
                    imageView.getTransforms().add(rotate);
                    // A 90 degree turn about the top-left corner places the picture at x from -h
                    // to 0, so shifting it right by h brings it back into view; in the example
                    // that shift is 375.
                    imageView.setLayoutX(h);
                    break;
                case 8:
                    rotate = new Rotate();
                    rotate.setPivotX(0);
                    rotate.setPivotY(0);
                    rotate.setAngle(-90);
                    imageView.getTransforms().add(rotate);
                    // The -90 degree turn places the picture at y from -w to 0, so it is shifted
                    // down by w to bring it back.
                    imageView.setLayoutY(w);
                    break;
            }
            imageView.setFitWidth(w);
            imageView.setFitHeight(h);
            imageView.setImage(image);
        } catch (MalformedURLException e) {
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
        }
    }

    @Override
    public void hide() {
        image = null;
        // This must run before super.hide, which sets imageView to null.
        imageView.setImage(null);
        super.hide();
    }
}

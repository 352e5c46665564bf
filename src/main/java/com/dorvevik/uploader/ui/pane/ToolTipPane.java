/*
 * Base for tooltips that add themselves to a given parent pane on show and take themselves out
 * again on hide. Each show creates a fresh ImageView with a drop shadow for subclasses to fill.
 * hide expects an earlier show, because it uses and discards the view that show created.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.ui.statics.PixelEffects;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.scene.CacheHint;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

/**
 * Abstract tool tip pane behavior class
 */
public abstract class ToolTipPane extends AnchorPane implements ToolTip {

    private BooleanProperty showProperty;
    File file;
    Pane parent;
    ImageView imageView;

    ToolTipPane(File file, Pane parent){
        this.file = file;
        this.parent = parent;
        initialize();
    }

    private void initialize(){

        setVisible(false);
        toFront();
    }

    @Override
    public boolean isShown() {
        // Reads the property passed to setShowingProperty, which must be set first. isShowing
        // instead reports this pane's own visibility.
        return showProperty.get();
    }

    @Override
    public boolean isShowing() {
        return this.isVisible();
    }

    public void setShowingProperty(BooleanProperty showProperty){
        this.showProperty = showProperty;
    }

    public void setCacheable(){
        // Only the current view is changed, so this has an effect only after show; the next show
        // builds a new view without caching.
        if (imageView != null) {
            imageView.setCache(true);
            imageView.setCacheHint(CacheHint.SPEED);
        }
    }

    @Override
    public void show() {
        imageView = new ImageView();
        imageView.setEffect(PixelEffects.dropShadowToolTip);
        getChildren().add(imageView);
        parent.getChildren().add(this);
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
        parent.getChildren().remove(this);
        getChildren().remove(imageView);
        imageView.setEffect(null);
        imageView = null;
    }
}

package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.media.VectorMedia;
import com.dorvevik.uploader.ui.pane.ToolTipImagePane;

import javafx.scene.layout.AnchorPane;

public class PixelVector extends PixelItem {


    private ToolTipImagePane toolTipImage;
    private VectorMedia media;

    public PixelVector(VectorMedia vectorMedia, AnchorPane itemBox) {
        super(vectorMedia, itemBox);
    }

    @Override
    protected void initialize() {

        // Set before super.initialize() as in the other item types. There is no thumbnail, saving
        // or keyword toggling for vectors.
        media = (VectorMedia) getAbstractMedia();

        super.initialize();
    }

    @Override
    protected void setDisableKeywordActions(boolean disable) {

    }

    @Override
    protected void setThumbnail() {
        setMetaData();
    }

    @Override
    public void save() {

    }

    @Override
    public void remove() {

    }
}

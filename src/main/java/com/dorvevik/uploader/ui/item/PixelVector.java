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

        // Set before super.initialize() as in the other item types. The remaining hooks are empty,
        // so vectors get no thumbnail, saving or keyword toggling.
        media = (VectorMedia) getAbstractMedia();

        super.initialize();
    }

    @Override
    protected void setDisableKeywordActions(boolean disable) {

    }

    @Override
    protected void setThumbnail() {
    }

    @Override
    public void save() {

    }

    @Override
    public void remove() {

    }
}

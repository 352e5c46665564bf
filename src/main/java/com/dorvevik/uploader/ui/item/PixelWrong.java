package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.media.WrongMedia;

import javafx.scene.layout.AnchorPane;

public class PixelWrong extends PixelItem {

    public PixelWrong(WrongMedia wrongMedia, AnchorPane itemBox) {
        super(wrongMedia, itemBox);
    }

    /**
     * Empty, so super.initialize() never runs and none of the base item setup is applied.
     */
    @Override
    protected void initialize() {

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

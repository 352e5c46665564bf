/*
 * Item for media wrapped as WrongMedia. It relies on the base initialization alone, and its
 * keyword toggling, thumbnail, save and remove do nothing.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.media.WrongMedia;

import javafx.scene.layout.AnchorPane;

public class PixelWrong extends PixelItem {

    public PixelWrong(WrongMedia wrongMedia, AnchorPane itemBox) {
        super(wrongMedia, itemBox);
    }

    @Override
    protected void initialize() {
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

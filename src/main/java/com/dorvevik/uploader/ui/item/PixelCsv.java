package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.meta.MetaData;

/**
 * A media type with no item view yet: it holds no metadata, so the loader shows the file as a
 * wrong item.
 */
public class PixelCsv implements Pixel {

    @Override
    public MetaData export() {
        return null;
    }

    @Override
    public void save() {

    }

    @Override
    public void remove() {

    }
}

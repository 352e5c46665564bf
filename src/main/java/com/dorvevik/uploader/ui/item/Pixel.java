package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.meta.MetaData;

/**
 * An item of the list built from one media file.
 */
public interface Pixel {

    MetaData export();

    void save();

    void remove();
}

/*
 * Wraps a file with MediaType.WRONG; its save method does nothing.
 */
package com.dorvevik.uploader.media;

import java.io.File;

public class WrongMedia extends AbstractMedia {
    public WrongMedia(File media) {
        super(media);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.WRONG;
    }

    @Override
    public void save(boolean saveMode) {

    }
}

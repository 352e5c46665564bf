/*
 * Represents an audio file as AUDIO media, keeping only the default metadata that AbstractMedia
 * builds from the file.
 */
package com.dorvevik.uploader.media;

import java.io.File;

public class AudioMedia extends AbstractMedia {

    public AudioMedia(File audioFile) {
        super(audioFile);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.AUDIO;
    }

    @Override
    public void save(boolean clean) {

    }


}

/*
 * Contract for one loaded media file: its preview image, file name, paths and length, exported
 * metadata, editorial and animation flags, MediaType, and saving.
 */
package com.dorvevik.uploader.media;

import com.dorvevik.uploader.meta.MetaData;

import java.io.IOException;

import javafx.scene.image.Image;

public interface Media {

    Image image();

    String getFileName();

    String getFilePath();

    String getFileCanonicalPath() throws IOException;

    long getFileLenght();

    MetaData export();

    boolean isEditorial();

    boolean isAnimation();

    MediaType getMediaType();

    void save(boolean clean);
}

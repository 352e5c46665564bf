/*
 * Builds the UI item for a file by wrapping the file in the media class for the given media type
 * and passing it, with the containing pane, to the matching item class. Audio and CSV items are
 * built without the file or the pane.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.media.MediaType;
import com.dorvevik.uploader.media.VectorMedia;
import com.dorvevik.uploader.media.VideoMedia;

import java.io.File;
import java.util.Objects;

import javafx.scene.layout.AnchorPane;

public final class CreateItem {

    /**
     * Returns null when any argument is null or the type has no case. The cast to P is unchecked,
     * so a caller that asks for the wrong subtype gets a ClassCastException at its own assignment.
     */
    public static <P extends Pixel> P createItem(File file, AnchorPane itemBox, MediaType mediaType) {

        if (Objects.isNull(file) || Objects.isNull(itemBox) || Objects.isNull(mediaType)) {
            return null;
        }

        switch (mediaType) {
            case VIDEO:
                return (P) new PixelVideo(new VideoMedia(file), itemBox);
            case IMAGE:
                return (P) new PixelImage(new ImageMedia(file), itemBox);
            case VECTOR:
                return (P) new PixelVector(new VectorMedia(file), itemBox);
            case AUDIO:
                return (P) new PixelAudio();
            case CSV:
                return (P) new PixelCsv();
        }

        return null;
    }

    public static MediaType getFileType(File file) {
        return null;
    }


}

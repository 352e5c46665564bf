/*
 * Maps lower-case file extensions to their media type, one constant per extension. The lookup
 * returns the type of the first constant whose extension matches.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.media.MediaType;

public enum PixelExtension {

    EXT_JPG(MediaType.IMAGE, "jpg"),
    EXT_EPS(MediaType.VECTOR, "eps"),
    EXT_MOV(MediaType.VIDEO, "mov"),
    EXT_MP4(MediaType.VIDEO, "mp4"),
    EXT_MP3(MediaType.AUDIO, "mp3");

    private String ext;
    private MediaType type;

    PixelExtension(MediaType type, String extension) {
        this.ext = extension;
        this.type = type;
    }

    public String getExtension() {
        return ext;
    }

    /**
     * The comparison is exact and case-sensitive, so "JPG", ".jpg" or an unlisted "png" all fall
     * through and yield null.
     */
    public static MediaType forPixelType(String name) {
        for (PixelExtension value : PixelExtension.values()) {
            if (value.getExtension().equals(name)) {
                return value.type;
            }
        }
        return null;
    }
}

package com.dorvevik.uploader.ui.statics;

import java.time.format.DateTimeFormatter;

public final class PixelTimes {

    /**
     * The EXIF date and time form, for example 2020:01:31 13:45:00.
     */
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

    private PixelTimes() {
    }
}

package com.dorvevik.uploader.configuration;

import java.io.File;

/**
 * System values read once at class load. Holds no reference to PixelConfig, since PixelConfig and
 * PixelLogger read these while they initialise.
 */
public final class PixelConfigProperty {

    public static final String HOME_DIR = System.getProperty("user.home");
    public static final String FILE_SEPARATOR = File.separator;

    private PixelConfigProperty() {
    }
}

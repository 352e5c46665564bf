/*
 * Lists known video frame sizes as "WIDTHxHEIGHT" keys, grouped by constant-name prefix into Ultra
 * HD, HD and SD, plus UNDEFINED with an empty key. newResolution maps a size string to its
 * constant. forString and isExist check whether a string is a known key. The is* methods classify
 * a constant by its name.
 */
package com.dorvevik.uploader.meta;

public enum VideoResolution {

    ULTRAHD4096_2160("4096x2160"),
    ULTRAHD4096_2304("4096x2304"),
    ULTRAHD4000_2160("4000x2160"),
    ULTRAHD3840_2160("3840x2160"),
    ULTRAHD3996_2160("3996x2160"),
    ULTRAHD4800_2700("4800x2700"),
    ULTRAHD2048_1080("2048x1080"),
    ULTRAHD2400_1350("2400x1350"),
    ULTRAHD2432_1366("2432x1366"),
    ULTRAHD2702_1520("2702x1520"),
    ULTRAHD2704_1520("2704x1520"),
    HD1920_1080("1920x1080"),
    HD1080_1920("1080x1920"),
    HD1280_720("1280x720"),
    HD1440_1080("1440x1080"),
    HD1888_1062("1888x1062"),
    HD1920_1088("1920x1088"),

    SD640_480("640x480"),
    SD703_576("703x576"),
    SD720_480("720x480"),
    SD720_486("720x486"),
    SD720_576("720x576"),

    UNDEFINED("");

    /**
     * Empty only for UNDEFINED, which forString and isExist use to mean "not found".
     */
    private String resolution;

    VideoResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getKey() {
        return resolution;
    }

    /**
     * Returns the matching key itself or "", e.g. "1280x720" gives "1280x720" and "1281x720" gives
     * "". Since UNDEFINED's key is "", an empty argument also gives "", so it never counts as
     * existing.
     */
    public static String forString(String key){
        for (VideoResolution value : values()) {
            if(value.getKey().equals(key)){
                return value.getKey();
            }
        }
        return "";
    }

    public static boolean isExist(String key){
        return !forString(key).equals("");
    }

    public boolean isUltraHd() {
        // Every ULTRAHD constant has this prefix, and none of their widths starts with 1, so isHd
        // is never also true for them.
        return this.name().contains("ULTRAHD");
    }

    public boolean isHd() {
        // Matches the HD1 names only, e.g. HD1280_720 is true and ULTRAHD2048_1080 is false
        // because its "HD" is followed by 2; UNDEFINED gives false for all three checks.
        return this.name().contains("HD1");
    }

    public boolean isSd() {
        return this.name().contains("SD");
    }

    /**
     * Every listed size gives its constant; other sizes give UNDEFINED. A null argument throws
     * NullPointerException.
     */
    public static VideoResolution newResolution(String resolution){
        switch (resolution){
            case "4096x2160":
                return ULTRAHD4096_2160;
            case "4096x2304":
                return ULTRAHD4096_2304;
            case "4000x2160":
                return ULTRAHD4000_2160;
            case "3840x2160":
                return ULTRAHD3840_2160;
            case "3996x2160":
                return ULTRAHD3996_2160;
            case "4800x2700":
                return ULTRAHD4800_2700;
            case "2048x1080":
                return ULTRAHD2048_1080;
            case "2400x1350":
                return ULTRAHD2400_1350;
            case "2432x1366":
                return ULTRAHD2432_1366;
            case "2702x1520":
                return ULTRAHD2702_1520;
            case "2704x1520":
                return ULTRAHD2704_1520;
            case "1920x1080":
                return HD1920_1080;
            case "1080x1920":
                return HD1080_1920;
            case "1280x720":
                return HD1280_720;
            case "1440x1080":
                return HD1440_1080;
            case "1888x1062":
                return HD1888_1062;
            case "1920x1088":
                return HD1920_1088;
            case "640x480":
                return SD640_480;
            case "703x576":
                return SD703_576;
            case "720x480":
                return SD720_480;
            case "720x486":
                return SD720_486;
            case "720x576":
                return SD720_576;
            default:
                return UNDEFINED;
        }
    }
}

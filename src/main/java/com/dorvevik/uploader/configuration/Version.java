package com.dorvevik.uploader.configuration;

/**
 * The newest version as the update server reports it, e.g. {"major":1,"minor":2,"patch":0}.
 */
public class Version {
    private int major;
    private int minor;
    private int patch;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    /**
     * The dotted form PixelConfig.versionCompare takes, e.g. "1.2.0".
     */
    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}

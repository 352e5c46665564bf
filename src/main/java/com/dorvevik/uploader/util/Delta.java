package com.dorvevik.uploader.util;

/**
 * Offset between a dragged node and the mouse while the drag lasts.
 */
public class Delta {
    public double x;
    public double y;
}

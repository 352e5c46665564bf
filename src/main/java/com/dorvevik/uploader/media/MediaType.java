/*
 * The kinds of media a loaded file can be classed as.
 */
package com.dorvevik.uploader.media;

public enum MediaType {
    IMAGE, VECTOR, VIDEO, AUDIO, CSV, WRONG
}

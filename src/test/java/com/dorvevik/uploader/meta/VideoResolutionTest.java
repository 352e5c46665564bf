/*
 * Checks that each VideoResolution key maps back to its own constant, and that a portrait
 * 1080x1920 size counts as HD and 720x576 as SD.
 */
package com.dorvevik.uploader.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VideoResolutionTest {

    @Test
    void everyListedSizeGivesItsOwnConstant() {
        for (VideoResolution value : VideoResolution.values()) {
            assertEquals(value, VideoResolution.newResolution(value.getKey()));
        }
        assertTrue(VideoResolution.newResolution("1080x1920").isHd());
        assertTrue(VideoResolution.newResolution("720x576").isSd());
    }
}

package com.dorvevik.uploader.service.title;

import com.dorvevik.uploader.configuration.PixelConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a description for a word (an item's title) as plain UTF-8 text with GET ...?word=...,
 * from the "desc" endpoint or, for a video, from "video desc".
 */
public class ServiceDescriptionClient {

    public String get(String word, boolean video) throws IOException {
        PixelConfig config = PixelConfig.getInstance();
        String endpoint = video ? config.getVideoDescription() : config.getDescription();
        try (InputStream in = new URL(endpoint + "?word=" + URLEncoder.encode(word, StandardCharsets.UTF_8)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package com.dorvevik.uploader.service.thesaurus;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.MediaType;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

/**
 * Asks the thesaurus for the keywords of the given words (a whole title counts as one word) with
 * GET ...?word=a&word=b; the answer is a JSON array of keywords, most relevant first. A video goes
 * to the video thesaurus when "use for video" is on; with updateCache set the update endpoint
 * answers instead, renewing the server's entry for the words. Until the links map has arrived
 * the endpoint is null and the task fails.
 */
public class TaskPickKeywords extends Task<Set<String>> {

    private Set<String> words;
    private MediaType mediaType;
    private boolean updateCache;

    public TaskPickKeywords(Set<String> words, MediaType mediaType, boolean updateCache) {
        this.words = words;
        this.mediaType = mediaType;
        this.updateCache = updateCache;
    }

    @Override
    protected Set<String> call() throws Exception {
        PixelConfig config = PixelConfig.getInstance();
        String endpoint = updateCache ? config.getThesaurusUpdateServiceUrl()
                : (mediaType == MediaType.VIDEO && config.isUseForVideo().get())
                ? config.getVideoThesaurusServiceUrl() : config.getThesaurusServiceUrl();
        String query = words.stream()
                .map(word -> "word=" + URLEncoder.encode(word, StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        try (InputStream in = new URL(endpoint + "?" + query).openStream()) {
            return new ObjectMapper().readValue(in, new TypeReference<LinkedHashSet<String>>() {
            });
        }
    }
}

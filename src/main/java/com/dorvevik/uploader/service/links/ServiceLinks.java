package com.dorvevik.uploader.service.links;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Fetches the map of service endpoints (keys such as "thesaurus" or "video desc", values URLs) as
 * a JSON object. Any failure of the first address, a non-200 reply included, sends the request to
 * the reserve address; when that fails too, the service fails.
 */
public class ServiceLinks extends Service<Map<String, String>> {

    private String url;
    private String reserveUrl;

    public ServiceLinks(String url, String reserveUrl) {
        this.url = url;
        this.reserveUrl = reserveUrl;
    }

    @Override
    protected Task<Map<String, String>> createTask() {
        return new Task<Map<String, String>>() {
            @Override
            protected Map<String, String> call() throws Exception {
                try {
                    return getLinks(url);
                } catch (Exception ex) {
                    return getLinks(reserveUrl);
                }
            }
        };
    }

    private static Map<String, String> getLinks(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new ObjectMapper().readValue(in, new TypeReference<Map<String, String>>() {
            });
        }
    }
}

/*
 * Sends one image file to the keyword service and returns the keywords it answers. Each start of
 * the service builds a new Task from the fields given at construction, so a restart posts the same
 * file with the same switches again. The task builds the URL from PixelConfig's keyword service
 * address, posts the file's raw bytes, then reads the reply as a JSON array.
 */
package com.dorvevik.uploader.service.recognize;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvevik.uploader.configuration.PixelConfig;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Posts the image file's bytes to the recognize endpoint, the four "Keywords detect" switches in
 * the query (thesaurus, recognize, landmark, web), and yields the JSON array of keywords it
 * answers.
 */
public class ServiceRecognize extends Service<Set<String>> {

    private File file;
    private boolean useThesaurus;
    private boolean useRecognize;
    private boolean useLandmark;
    private boolean useWeb;

    public ServiceRecognize(File file, boolean useThesaurus, boolean useRecognize, boolean useLandmark, boolean useWeb) {
        this.file = file;
        this.useThesaurus = useThesaurus;
        this.useRecognize = useRecognize;
        this.useLandmark = useLandmark;
        this.useWeb = useWeb;
    }

    @Override
    protected Task<Set<String>> createTask() {
        return new Task<Set<String>>() {
            @Override
            protected Set<String> call() throws Exception {
                // The switches are written as "true" or "false", e.g.
                // "?thesaurus=true&recognize=false&landmark=false&web=true", so the base address
                // is expected to carry no query of its own.
                URL url = new URL(PixelConfig.getInstance().getKeywordServiceUrl()
                        + "?thesaurus=" + useThesaurus + "&recognize=" + useRecognize
                        + "&landmark=" + useLandmark + "&web=" + useWeb);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/octet-stream");
                // The whole file is the request body; closing the stream ends it before the reply
                // is read.
                try (OutputStream out = con.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                // An error status makes getInputStream throw, which fails the task; the
                // LinkedHashSet keeps the answer's order and drops repeated keywords.
                try (InputStream in = con.getInputStream()) {
                    return new ObjectMapper().readValue(in, new TypeReference<LinkedHashSet<String>>() {
                    });
                }
            }
        };
    }
}

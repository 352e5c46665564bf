/*
 * Checks on a JavaFX background task for a newer release and, when one exists, fills the caller's
 * map with the file list from the update server. The task first fetches app/version.json with the
 * current version as its query string and parses it into a Version. Only if
 * PixelConfig.versionCompare rates that above the current version does it fetch app/files.json.
 * The map passed to the constructor is shared with the caller and is written from the task's
 * thread.
 */
package com.dorvevik.uploader.service.update;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.Version;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.net.ssl.HttpsURLConnection;

public class ServiceCheckUpdateNew extends Service<Boolean> {
    private String version;
    /**
     * Caller-owned map: entries from files.json are added, existing keys are overwritten and
     * nothing is removed.
     */
    private HashMap<String, String> files;

    public ServiceCheckUpdateNew(String version, HashMap<String, String> files) {
        this.version = version;
        this.files = files;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                boolean result = false;
                String url = PixelConfig.getInstance().getUpdateServiceUrl() + "app/version.json?" + version;

                String jsonStr = methodGet(url);
                // methodGet returns an empty string for any non-200 reply, so the run ends here
                // with false.
                if (jsonStr.isEmpty()) {
                    return result;
                }

                ObjectMapper mapper = new ObjectMapper();
                Version remoteVersion = mapper.readValue(jsonStr, Version.class);
                if (PixelConfig.versionCompare(remoteVersion.toString(), version) > 0) {
                    result = true;
                    url = PixelConfig.getInstance().getUpdateServiceUrl() + "app/files.json";

                    jsonStr = methodGet(url);
                    // result is already true here, so a missing file list still reports an update
                    // while the map stays unchanged.
                    if (jsonStr.isEmpty()) {
                        return result;
                    }

                    // The parsed map is copied into the caller's map. A raw cast is needed
                    // because Jackson returns a plain Map type.
                    files.putAll((HashMap) mapper.readValue(jsonStr, Map.class));
                }

                return result;
            }
        };
    }

    /**
     * Sends a GET over HTTPS and returns the body with line breaks removed; connection errors and
     * a non-HTTPS URL throw and fail the task.
     */
    private String methodGet(String getURL) throws Exception {
        URL urlObject = new URL(getURL);
        HttpsURLConnection con = (HttpsURLConnection) urlObject.openConnection();

        con.setRequestMethod("GET");
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (" + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + ")");

        //get response code
        int responseCode = con.getResponseCode();
        if (responseCode != 200) {
            return "";
        }

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        return response.toString();
    }
}

/*
 * Checks on a JavaFX background task whether a release newer than the given version exists. The
 * task asks the main update URL first. Only when that attempt throws does it repeat the same
 * request against the reserve URL. Both paths fetch a JSON version, compare it with the current
 * one and yield true only when PixelConfig.versionCompare rates it higher.
 */
package com.dorvevik.uploader.service.update;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.Version;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.net.ssl.HttpsURLConnection;

public class ServiceCheckUpdate extends Service<Boolean> {

	/**
	 * The current version is appended to both base URLs and is the right-hand side of every
	 * comparison.
	 */
	private String version;

	public ServiceCheckUpdate(String version) {
		this.version = version;
	}

	@Override
	protected Task<Boolean> createTask() {
		return new Task() {
			@Override
			protected Object call() throws Exception {
				try {
					// A non-200 reply returns false here without trying the reserve server. Only
					// an exception leads to the fallback, such as a network failure, unparsable
					// JSON or a plain-http main URL failing the HTTPS cast.
					return getVersionFromMainServer();
				} catch (Exception ex) {
					return getVersionFromReserveServer();
				}
			}
		};
	}

	private Boolean getVersionFromMainServer() throws Exception {
		String url = PixelConfig.getInstance().getUpdateServiceUrl() + version;
		URL urlObject = new URL(url);
		HttpsURLConnection con = (HttpsURLConnection) urlObject.openConnection();

		// Optional default is GET
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", "Mozilla/5.0 (" + System.getProperty("os.name") + " "
			+ System.getProperty("os.version") + ")");

		int responseCode = 0;
		responseCode = con.getResponseCode();

		if (responseCode != 200) {
			return false;
		}

		BufferedReader in = new BufferedReader(
			new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		// readLine drops line breaks and they are not added back, which JSON parsing does not
		// need.
		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		ObjectMapper objectMapper = new ObjectMapper();
		// This local shadows the field, so the comparison below uses this.version for the
		// installed version.
		Version version = objectMapper.readValue(response.toString(), Version.class);
		if (PixelConfig.versionCompare(version.toString(), this.version) > 0) {
			return true;
		}

		return false;
	}

	private Boolean getVersionFromReserveServer() throws Exception {
		String url = PixelConfig.getInstance().getUpdateServiceReserveUrl() + version;
		URL urlObject = new URL(url);
		// The reserve connection is cast only to HttpURLConnection, so both http and https URLs
		// are accepted.
		HttpURLConnection con = (HttpURLConnection) urlObject.openConnection();

		// Optional default is GET
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", "Mozilla/5.0 (" + System.getProperty("os.name") + " "
			+ System.getProperty("os.version") + ")");

		int responseCode = 0;
		responseCode = con.getResponseCode();

		if (responseCode != 200) {
			return false;
		}

		BufferedReader in = new BufferedReader(
			new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		ObjectMapper objectMapper = new ObjectMapper();
		Version version = objectMapper.readValue(response.toString(), Version.class);
		if (PixelConfig.versionCompare(version.toString(), this.version) > 0) {
			return true;
		}

		return false;
	}
}

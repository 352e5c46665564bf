/*
 * Runs a description lookup on a JavaFX background task: each run builds a new
 * ServiceDescriptionClient and returns the String it gives back for the stored word and media
 * type.
 */
package com.dorvevik.uploader.service.title;

import com.dorvevik.uploader.media.MediaType;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class ServiceDescription extends Service<String> {

	private String word;
	private MediaType mediaType;
	
	public ServiceDescription(String word, MediaType mediaType) {
		this.word = word;
		this.mediaType = mediaType;
	}
	
	@Override
	protected Task<String> createTask() {
		return new Task<String>() {
			@Override
			protected String call() throws IOException, CertificateException, NoSuchAlgorithmException,
					KeyStoreException, KeyManagementException {
				ServiceDescriptionClient descriptionClient = new ServiceDescriptionClient();
				// Only a video-or-not flag reaches the client, so every MediaType other than VIDEO
				// is sent as false.
				return descriptionClient.get(word, mediaType == MediaType.VIDEO);
			}
		};
	}

}

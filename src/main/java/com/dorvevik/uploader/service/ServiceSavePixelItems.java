/*
 * Saves each given image in turn on the background thread, then queues a JavaFX-thread update
 * marking it saved, and reports progress as the count saved over the list size; the task's value
 * is that count.
 */
package com.dorvevik.uploader.service;

import com.dorvevik.uploader.ui.item.PixelImage;

import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class ServiceSavePixelItems extends Service<Integer> {
	
	private List<PixelImage> pixelItems;
	
	public ServiceSavePixelItems(List<PixelImage> pixelItems) {
		this.pixelItems = pixelItems;
		
	}

	@Override
	protected Task createTask() {
		return new Task<Integer>() {
			protected Integer call() throws Exception {
				int i = 0;
    			
    			for (PixelImage pixelImage : pixelItems) {
    				
    				pixelImage.save();
    				Platform.runLater(() -> {
    					pixelImage.setColorSelectPaneSaved();
    				});
    				
    				i++;
    				this.updateProgress(i, pixelItems.size());
				}
    			
				return i;
			}
		};
	}

}

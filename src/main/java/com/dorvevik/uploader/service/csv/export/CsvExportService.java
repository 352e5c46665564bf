/*
 * Runs the export as a JavaFX background task. For each enabled template it builds a file path
 * from the folder, the prefix and the timestamp setting, then opens an anonymous CsvAbstractStock.
 * That writer adds a header row of field names when the template asks for one, then one row per
 * media with each field's bound value. An IOException for one template is logged and the export
 * continues with the next template.
 */
package com.dorvevik.uploader.service.csv.export;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.csv.CsvBind;
import com.dorvevik.uploader.csv.CsvField;
import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.media.Media;
import com.dorvevik.uploader.service.csv.CsvAbstractStock;
import com.dorvevik.uploader.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Writes one CSV file per enabled template into the directory folder, with one row per media.
 */
public class CsvExportService extends Service<Void> {
	
	private File folder;
	private List<CsvTemplate> csvTemplates;
	private List<Media> medias;
	private String fileNamePrefix;
	
	public CsvExportService(File folder, 
			List<CsvTemplate> csvTemplates, 
			List<Media> medias, 
			String fileNamePrefix) {
		this.folder = folder;
		this.csvTemplates = csvTemplates;
		this.medias = medias;
		this.fileNamePrefix = fileNamePrefix;
	}
	
	@Override
	protected Task createTask() {
		
		return new Task() {
			@Override
			protected Object call() throws Exception {
				
				// With a null folder nothing is written, and the task still returns true.
				if (folder != null) {
					
    				final AtomicInteger processed = new AtomicInteger(0);
    				final long enabled = csvTemplates.stream().filter(CsvTemplate::isEnable).count();
						
					csvTemplates.stream().
					filter(CsvTemplate::isEnable).
					forEach((CsvTemplate t) -> {
		
						// try-with-resources closes each file, and so flushes it, even when a
						// header or row write throws.
						try (@SuppressWarnings("resource")
						CsvAbstractStock csv = new CsvAbstractStock(folder + File.separator + 
				    				Utils.getCsvExportFilename(fileNamePrefix, t, PixelConfig.getInstance().timestampInFileNameProperty().get())) {
							@Override
			   	   		    public void writeHeader() throws IOException {
							  if (t.isFirstRowHeader()) {
				    				this.add(t.getFields().
				    						stream().
				    						map(CsvField::getName).
				    						collect(Collectors.toList()), t.getDelimiter(), t.getQuotes());
							  }
			   	   		    }
						}){
							
		                csv.writeHeader();
		                
						for (Media media : medias) {
				        	ArrayList<String> list = new ArrayList<>();
				        	// Columns follow the template's field order, which is the same order
				        	// the header uses.
				        	t.getFields().forEach(f -> list.add(CsvBind.getBoundValue(f, media)));

				        	csv.add(list, t.getDelimiter(), t.getQuotes());
						}
							
					    } catch (IOException e) {
				            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
						}
						
        				// Progress advances once per enabled template, measured against the count of
        				// enabled templates, so it reaches completion.
        				this.updateProgress(processed.incrementAndGet(), enabled);
					});
				}
			
				return true;
			}
		};		

	}

}

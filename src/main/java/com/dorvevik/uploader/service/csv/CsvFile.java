/*
 * A CSV writer that can be closed with try-with-resources, offering a header step and row appends
 * using either the default or a given delimiter and quotes.
 */
package com.dorvevik.uploader.service.csv;

import com.dorvevik.uploader.csv.CsvDelimiter;
import com.dorvevik.uploader.csv.CsvQuotes;

import java.io.IOException;
import java.util.Collection;

public interface CsvFile extends AutoCloseable {
	
  public void writeHeader() throws IOException;

	public void add(Collection<String> values) throws IOException;
	public void add(Collection<String> values, CsvDelimiter delimiter, CsvQuotes quotes) throws IOException;

}

/*
 * Shared base for CSV writers. The constructor opens a FileWriter, the add overloads append rows
 * to it, and close flushes and releases it. Each row goes through writeLine, which joins the
 * values with the delimiter, wraps each value in the quote character, and doubles any double
 * quotes inside a value.
 */
package com.dorvevik.uploader.service.csv;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.csv.CsvDelimiter;
import com.dorvevik.uploader.csv.CsvQuotes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.logging.Level;

/**
 * Writes CSV rows to a file opened at construction; subclasses supply writeHeader. If opening
 * fails, the error is logged and thrown to the caller.
 */
public abstract class CsvAbstractStock implements CsvFile {
	
	private File file;
	private FileWriter writer;
	protected PixelConfig config = PixelConfig.getInstance();
	
	public CsvAbstractStock(String fileName) throws IOException {
		this.file = new File(fileName);
		try {
			this.writer = new FileWriter(file);
		} catch (IOException e) {
			PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
			throw e;
		}
	}
	
	public CsvAbstractStock(File oldFile, String newFileName) throws IOException {
		
		this.file = new File(newFileName);
		try {
			oldFile.renameTo(file);
			this.writer = new FileWriter(file);
		} catch (IOException e) {
			PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
			throw e;
		}
		
	}
	
	@Override
	public void add(Collection<String> values) throws IOException {
		// By default, rows are comma-separated and each value is wrapped in double quotes.
		add(values, CsvDelimiter.COMMA, CsvQuotes.DOUBLE_QUOTES);
	}
	
	@Override
	public void add(Collection<String> values, CsvDelimiter delimiter, CsvQuotes quotes) throws IOException {
		writeLine(writer, values, CsvDelimiter.getChar(delimiter), CsvQuotes.getChar(quotes));
	}
	
	@Override
	public void close() throws IOException {
		// The null check lets close run even if the writer was never assigned.
		if (writer != null) {
			writer.flush();
			writer.close();
		}
	}
	
	private static void writeLine(Writer w, Collection<String> values, char separators, char customQuote) throws IOException {

		// The first flag keeps a separator from being written before the first value. For example,
		// values [a, b] with ';' and '"' give "a";"b" followed by the platform line separator.
		boolean first = true;

		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (!first) {
				sb.append(separators);
			}
			// A space as quote character means values are written unquoted
			if (customQuote == ' ') {
				sb.append(followCVSformat(value));
			} else {
				sb.append(customQuote).append(followCVSformat(value)).append(customQuote);
			}

			first = false;
		}
		
		sb.append(System.lineSeparator());
		w.append(sb.toString());

	}

	private static String followCVSformat(String value) {

		String result = value;
		// Embedded double quotes are doubled, CSV style; for example, say "hi" becomes say ""hi"".
		// This is done whatever quote character is in use.
		if (result.contains("\"")) {
			result = result.replace("\"", "\"\"");
		}
		return result;

	}
}

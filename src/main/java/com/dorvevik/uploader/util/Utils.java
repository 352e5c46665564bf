/*
 * Small helpers for file names, CSV export names, byte sizes and percentages.
 */
package com.dorvevik.uploader.util;

import com.dorvevik.uploader.csv.CsvTemplate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utils {
	private static final String EXTENSION_CSV = "csv";
	
	/**
	 * Returns the extension in lower case if it is 'csv', otherwise 'csv'.
	 */
	public static String getExtensionCsv(String filename) {
	    int dot = filename.lastIndexOf('.');
	    // dot > 0 skips names that begin with the dot, so .csv falls through to the default.
	    if ((dot > 0) && (EXTENSION_CSV.equalsIgnoreCase(filename.substring(dot + 1)))) {
	    	return filename.substring(dot + 1).toLowerCase();
	    }
	     
	    return EXTENSION_CSV;
	}
	
	public static String getCsvExportFilename(String filePrefixText, CsvTemplate template, boolean doAddDate) {
		if(filePrefixText == null || filePrefixText.length() == 0) {
			filePrefixText = "";
		}
		
		if(doAddDate) {
			Date date = new Date();
			String formattedDate = new SimpleDateFormat("yyyyMMdd").format(date);
			
			// With a date, prefix a_ and template file list.CSV give a_list_ followed by the
			// yyyyMMdd date and .csv, because getExtension lowercases.
			return  filePrefixText + getNameWithoutExtension(template.getCsvFile()) + "_" + formattedDate  +  "." + getExtension(template.getCsvFile());
		}
		
		return filePrefixText + template.getCsvFile();
	}

	public static String getExtension(String filename) {
	    int dot = filename.lastIndexOf('.');
	    if (dot > 0) {
	    	return filename.substring(dot + 1).toLowerCase();
	    }
	     
	    return "";
	}
	
	public static String getNameWithoutExtension(String fileName) {
	    int i = fileName.lastIndexOf('.');
	    // i >= 0 turns a leading-dot name such as .csv into an empty string, unlike getExtension,
	    // which needs dot > 0.
	    if (i >= 0) {
	        fileName = fileName.substring(0, i);
	    }
	    return fileName;
	}

	public static String getPath(String filePath) {
	    int i = filePath.lastIndexOf(File.separator);
	    if (i >= 0) {
	        // The trailing separator is kept; a path without one is returned unchanged.
	        filePath = filePath.substring(0, i+1);
	    }
	    return filePath;
	}
	
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp picks the unit power: 1500 bytes with si gives log(1500)/log(1000) ≈ 1.06, so exp 1,
	    // prefix k and 1.5 kB. Only the SI gigabyte prefix is exactly G, so only it gets three
	    // decimals; binary prefixes gain an i, as in 2.0 KiB.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    if("G".equals(pre)) {
	    	return String.format("%.3f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	public static double calculatePercentage(double part, double total) {
		// Math.round returns a long, widened back to double: part 1 of total 3 gives 33.33,
		// rounded to 33.0. A zero total gives NaN when part is zero, rounded to 0, and infinity
		// for a positive part, rounded to Long.MAX_VALUE.
		return Math.round((part*100 / total));
	}
	
}

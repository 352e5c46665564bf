package com.dorvevik.uploader.configuration;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Represents a Logger.
 */
public class PixelLogger {

  /** The location of Log file. */
  public static Path logLocation = Paths.get(PixelConfigProperty.HOME_DIR, ".dorvevik", "dorvevik.log");
  /**
   * Created on the first getLogger call and shared by every logger it returns.
   */
  private static FileHandler fileHandler = null;

  /**
   * Returns a Logger instance.
   *
   * @param name The name of Logger.
   *
   * @return The new Logger instance.
   */
  public static Logger getLogger(String name) {
    try {
      if (Objects.isNull(fileHandler)) {
        SimpleFormatter simpleFormatter = new SimpleFormatter();
        // Opens in append mode, so earlier runs' entries are kept. If the file cannot be opened, a
        // logger without the file handler is returned.
        // On the first start the folder does not exist yet.
        Files.createDirectories(logLocation.getParent());
        fileHandler = new FileHandler(logLocation.toString(), true);
        fileHandler.setFormatter(simpleFormatter);
      }
      Logger logger = Logger.getLogger(name);
      // Call once per name. Logger.getLogger returns the same logger each time, and every call
      // attaches the handler again.
      logger.addHandler(fileHandler);
      // Records go only to the file, not to the console.
      logger.setUseParentHandlers(false);
      return logger;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return Logger.getLogger(name);
  }

  /**
   * Returns a Writer instance that appends to the log file.
   *
   * @return The new Writer instance.
   *
   * @throws FileNotFoundException Throws an exception if the file is not found.
   */
  public static Writer getWriter() throws FileNotFoundException {
    // A separate append stream on the same file; the caller must close it.
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logLocation.toString(), true)));
  }
}

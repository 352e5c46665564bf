package com.dorvevik.uploader;

/**
 * Entry class that does not extend Application and only delegates to DorveVik.
 */
public class PixelLauncher {

  public static void main(String[] args) {
    DorveVik.main(args);
  }
}

package com.dorvevik.uploader.exception;

/**
 * Specific exception for upload issues.
 */
public class PixelUploadException extends PixelException{

    /**
     * @param message   the detail message
     */
    public PixelUploadException(String message){
        super(message);
    }

    /**
     * @param message   the detail message
     * @param cause     the cause
     */
    public PixelUploadException(String message, Throwable cause){
        // Keeps the cause, so the underlying stack trace stays attached when the upload error is
        // reported.
        super(message, cause);
    }
}

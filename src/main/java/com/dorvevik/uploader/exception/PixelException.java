package com.dorvevik.uploader.exception;

/**
 * Generic exception specific to the {@link com.dorvevik.uploader} project.
 */
public class PixelException extends Exception{

    /**
     * @param message   the detail message
     */
    public PixelException(String message){
        // This is a checked exception, so callers must catch or declare it. Subclasses separate
        // upload failures from file failures.
        super(message);
    }

    /**
     * @param message   the detail message
     * @param cause     the cause
     */
    public PixelException(String message, Throwable cause){
        super(message, cause);
    }
}

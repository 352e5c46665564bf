package com.dorvevik.uploader.exception;

/**
 * Specific exception for file issues.
 */
public class PixelWrongFileException extends PixelException{

    /**
     * @param message   the detail message
     */
    public PixelWrongFileException(String message){
        // There is no constructor taking a cause, so an underlying exception cannot be chained.
        super(message);
    }
}

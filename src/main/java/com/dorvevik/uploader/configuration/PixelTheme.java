/*
 * Two color themes with lowercase names; getTheme matches the constant name, so "BLACK" works
 * while "black" throws IllegalArgumentException.
 */
package com.dorvevik.uploader.configuration;

/**
 * Represents a Theme.
 */
public enum PixelTheme {

    WHITE("white"),
    BLACK("black"),;

    private String color;

    PixelTheme(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public PixelTheme getTheme(final String value) {
        return valueOf(value);
    }
}

/*
 * Produces random RGB colors from ThreadLocalRandom, drawing each channel independently in
 * [origin, 1); the light variants use 0.9 as the origin, the others use 0 or a caller-given
 * minimum, and opacity defaults to 1.
 */
package com.dorvevik.uploader.ui.statics;

import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.paint.Color;

public final class PixelColors {
	
	public static Color getRandomLightColor() {
		final double r = ThreadLocalRandom.current().nextDouble(0.9d, 1d);
		final double g = ThreadLocalRandom.current().nextDouble(0.9d, 1d);
		final double b = ThreadLocalRandom.current().nextDouble(0.9d, 1d);
		
		return new Color(r, g, b, 1);
	}
	
	public static Color getRandomLightColor(double opacity) {
		final double r = ThreadLocalRandom.current().nextDouble(0.9d, 1d);
		final double g = ThreadLocalRandom.current().nextDouble(0.9d, 1d);
		final double b = ThreadLocalRandom.current().nextDouble(0.9d, 1d);
		
		return new Color(r, g, b, opacity);
	}
	
	public static Color getRandomColor() {
		final double r = ThreadLocalRandom.current().nextDouble(0, 1d);
		final double g = ThreadLocalRandom.current().nextDouble(0, 1d);
		final double b = ThreadLocalRandom.current().nextDouble(0, 1d);
		
		return new Color(r, g, b, 1);
	}
	
	public static Color getRandomColor(double opacity) {
		final double r = ThreadLocalRandom.current().nextDouble(0, 1d);
		final double g = ThreadLocalRandom.current().nextDouble(0, 1d);
		final double b = ThreadLocalRandom.current().nextDouble(0, 1d);
		
		return new Color(r, g, b, opacity);
	}
	
	/**
	 * nextDouble throws IllegalArgumentException unless minRange is below 1, and the Color
	 * constructor rejects a negative channel or an opacity outside 0 to 1, so minRange must lie in
	 * [0, 1); getRandomColor(0.9, 1) behaves like getRandomLightColor().
	 */
	public static Color getRandomColor(double minRange, double opacity) {
		final double r = ThreadLocalRandom.current().nextDouble(minRange, 1d);
		final double g = ThreadLocalRandom.current().nextDouble(minRange, 1d);
		final double b = ThreadLocalRandom.current().nextDouble(minRange, 1d);
		
		return new Color(r, g, b, opacity);
	}
	
}

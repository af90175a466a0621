/*
 * Holds the brush settings in one process-wide instance, which BasemapView reads at each stroke
 * start; the setters clamp their input.
 */
package com.peldalix.app.ui.news;

import android.content.Context;

import com.peldalix.app.util.DensityUtils;

public class PaintSettings {
	/**
	 * Brush size has a floor of 1 and no upper clamp here.
	 */
	private int brushSize = 1;
	private int color, blur, alpha;
	private static PaintSettings instance;
	
	private PaintSettings() {
		
	}
	
	/**
	 * 50 dp converted to pixels for the current display.
	 */
	public static float getMaxSize(Context context) {
        return DensityUtils.dip2px(context, 50.0F);
    }
	
	public static PaintSettings getInstance() {
		if(instance == null) {
			instance = new PaintSettings();
		}
		return instance;
	}
	public void setBrushSize(int size) {
		if (size < 1) {
			size = 1;
		}
		brushSize = size;
	}
	public int getBrushSize() {
		return brushSize;
	}
	public void setColor(int col) {
		color = col;
	}
	public int getColor() {
		return color;
	}
	/**
	 * Blur and alpha are percentages from 0 to 100, which BasemapView turns into a radius and a
	 * 0–255 alpha.
	 */
	public void setBlur(int b) {
		if (b < 0) {
			b = 0;
		} else if (b > 100) {
			b = 100;
		}
		blur = b;
	}
	public int getBlur() {
		return blur;
	}
	public void setAlpha(int a) {
		if (a < 0) {
			a = 0;
		} else if (a > 100) {
			a = 100;
		}
		alpha = a;
	}
	public int getAlpha() {
		return alpha;
	}
}

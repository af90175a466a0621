/*
 * Renders text into a bitmap and hands it to the TransformImageView parent through setBitmap. The
 * text wraps character by character to fit boxWidth, and dragging the right handle changes that
 * width instead of scaling. Changing the text or colour lays it out again.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.peldalix.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextPiece extends TransformImageView {
	private Canvas textCanvas;
	private Bitmap textBitmap;
	private Paint textPaint;
	private String text;
	/**
	 * The boxWidth initializer sees maxWidth as 0, so the constructor sets boxWidth again.
	 */
	private int maxWidth, contentWidth, padding, boxWidth = maxWidth;
	private float fontSize = 30;

	public TextPiece(Context context, int maxWidth) {
		super(context);
		bottomHandleEnabled = false;
		this.maxWidth = maxWidth;
		boxWidth = maxWidth;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setFakeBoldText(true);
		// The size is given in dp and converted to pixels.
		setFontSize(DensityUtils.dip2px(getContext(), fontSize));
	}
	
	private void resizeBitmap(float width, float height) {
		if (textBitmap != null && !textBitmap.isRecycled()) {
			textBitmap.recycle();
		}
		// Rounding up keeps fractional widths and heights from clipping the last pixel.
		textBitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
		textCanvas = new Canvas(textBitmap);
	}
	
	/**
	 * The widest single character plus padding on both sides gives the narrowest box that still
	 * fits one character per line. Null or empty text keeps the previous value.
	 */
	public void updateContentWidth() {
		if (text != null && !text.equals("")) {
			float[] widths = new float[text.length()];
			textPaint.getTextWidths(text, widths);
			Arrays.sort(widths);
			contentWidth = (int) Math.ceil(widths[widths.length - 1] + padding * 2);
		}
	}
	
    @Override
	public void scaleBy(float amount) {
		// Scaling from the right handle resizes the text box instead. Example: 200 with amount 0.1
		// becomes 220. A result below contentWidth or above maxWidth is rejected.
		if (mode == modeScaleRight) {
			int oldWidth = boxWidth;
			boxWidth = (int) Math.ceil(boxWidth * (1 + amount));
			if (boxWidth < contentWidth || boxWidth > maxWidth) {
				boxWidth = oldWidth;
			}
			layoutText();
		} else {
			super.scaleBy(amount);
		}
	}
    
	public void layoutText() {
		if (text != null && !"".equals(text)) {
			Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			// This local shadows the field and is the width available inside the padding.
			final int contentWidth = boxWidth - padding * 2;
			float lineWidth = 0, textHeight = 0;
			float[] widths = new float[text.length()];
			textPaint.getTextWidths(text, widths);
			List<String> lines = new ArrayList<String>();
			int charIdx = 0, startCharIdx = 0;
			// Greedy wrap: when a character overflows the line, the line ends before it and that
			// character starts the next one. Example: width 100 and three characters of 40 give
			// "ab" and "c".
			for (float w : widths) {
				lineWidth += w;
				if (lineWidth > contentWidth) {
					lines.add(text.substring(startCharIdx, charIdx));
					lineWidth = w;
					startCharIdx = charIdx;
				}
				charIdx++;
			}
			lines.add(text.substring(startCharIdx));
			if (lines.size() == 1) {
				boxWidth = (int) Math.ceil(lineWidth) + padding * 2;
			}
			textHeight = fm.descent - fm.ascent;
			textHeight = textHeight * lines.size() + padding * 2;
			resizeBitmap(boxWidth, textHeight);
			// ascent is negative, so the first baseline sits one ascent below the top padding.
			float y = 0 - fm.ascent + padding;
			for (String line : lines) {
				textCanvas.drawText(line, padding, y, textPaint);
				y += fm.descent - fm.ascent;
			}
			setBitmap(textBitmap);
		}
	}

	public String getText() {
		return text;
	}
	
	public void setColor(int color) {
		textPaint.setColor(color);
		layoutText();
	}

	public void setFontSize(float pt) {
		fontSize = pt;
		textPaint.setTextSize(pt);
		// Only contentWidth is refreshed; the bitmap keeps its old text size until layoutText
		// runs.
		updateContentWidth();
	}

	public void setText(String str) {
		// Null, empty or unchanged text is ignored, so nothing is re-rendered.
		if (str != null &&
		   !"".equals(str) &&
		  (text == null || !text.equals(str))) {
			text = str;
			updateContentWidth();
			layoutText();
		}
	}
}

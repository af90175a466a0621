/*
 * Draws a 48x48 icon that shows the current brush colour. A translucent dark disc of radius 24
 * sits behind an inner disc of radius 16 in the chosen colour. init builds the bitmap, canvas and
 * paint before setColor uses them.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ToolBrushImageView extends ImageView {

	private int width = 48;
	private int height = 48;
	private Paint paint;
	private int radius;
	private Bitmap brushBitmap;
	private Canvas canvas;

	public ToolBrushImageView(Context context) {
		this(context, null);
	}

	public ToolBrushImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToolBrushImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		radius = Math.min(width, height) / 2;
		brushBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(brushBitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setColor(Color.BLACK);
	}

	public void setColor(int color) {
		// The bitmap is cleared first, so the translucent outer disc does not build up darker over
		// repeated calls.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		paint.setColor(Color.parseColor("#333333"));
		paint.setAlpha(127);
		canvas.drawCircle(width/2, height/2, radius, paint);
		// setColor replaces the alpha of 127 with the colour's own alpha, so the inner disc uses
		// the brush colour's transparency.
		paint.setColor(color);
		canvas.drawCircle(width/2, height/2, radius * 2.0F / 3.0F, paint);
		// A new drawable is wrapped around the redrawn bitmap on each call, so the view shows the
		// update.
		setImageDrawable(new BitmapDrawable(this.getContext().getResources(), brushBitmap));
	}

}

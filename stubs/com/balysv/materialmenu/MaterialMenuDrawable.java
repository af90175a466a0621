/*
 * Stand-in for the material-menu library's MaterialMenuDrawable, which no package registry here
 * serves. Written for this app from its callers, with only the members it calls: a drawable whose
 * three bars turn into a back arrow as the drawer opens, and back into the bars as it closes.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

	/**
	 * Only BURGER and ARROW exist here, while the library's enum also offers X and CHECK.
	 */
	public enum IconState {
		BURGER, ARROW
	}

	/**
	 * BURGER_ARROW runs from 0 (bars) through 1 (arrow) to 2 (bars again, turned a full circle).
	 */
	public enum AnimationState {
		BURGER_ARROW
	}

	public enum Stroke {
		THIN(2);

		final int dip;

		Stroke(int dip) {
			this.dip = dip;
		}
	}

	/** The icon is drawn in a box of 24 by 24 units. */
	private static final float BOX = 24;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float strokeWidth;
	private float offset;

	public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
		density = context.getResources().getDisplayMetrics().density;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		strokeWidth = stroke.dip * density;
	}

	public void setIconState(IconState state) {
		offset = state == IconState.ARROW ? 1 : 0;
		invalidateSelf();
	}

	/**
	 * The state argument is ignored in this stub, as BURGER_ARROW is its only value; the library's
	 * drawable uses it to choose which pair of icons the offset blends between.
	 */
	public void setTransformationOffset(AnimationState state, float value) {
		offset = value;
		invalidateSelf();
	}

	private static float mix(float bars, float arrow, float f) {
		return bars + (arrow - bars) * f;
	}

	@Override
	public void draw(Canvas canvas) {
		// f is how far the bars have become the arrow; the whole icon turns half a circle per unit.
		float f = offset <= 1 ? offset : 2 - offset;
		if (getBounds().isEmpty()) {
			return;
		}
		paint.setStrokeWidth(strokeWidth * BOX / getBounds().width());
		canvas.save();
		canvas.translate(getBounds().left, getBounds().top);
		canvas.scale(getBounds().width() / BOX, getBounds().height() / BOX);
		canvas.rotate(offset * 180, BOX / 2, BOX / 2);
		// middle bar: the arrow's shaft
		canvas.drawLine(mix(4, 5, f), 12, 20, 12, paint);
		// top and bottom bars: the arrow head, meeting at the shaft's right end
		canvas.drawLine(mix(4, 13, f), mix(6, 5, f), 20, mix(6, 12, f), paint);
		canvas.drawLine(mix(4, 13, f), mix(18, 19, f), 20, mix(18, 12, f), paint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) (BOX * density);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) (BOX * density);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

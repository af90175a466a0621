/*
 * Draws a small square filled with a stored colour and outlined by a translucent black border,
 * floated above a touch point. updatePosition moves it through its margin layout params, stores
 * the colour and shows or hides it by touch action; onDraw paints that colour at a fixed,
 * density-scaled size.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peldalix.app.util.DensityUtils;

public class ColorSwatchView extends View {
	private Paint fillPaint;
	private Paint strokePaint;

	/**
	 * Sizes in dp, converted to pixels once in initPaints.
	 */
	private int size = 40;
	private int verticalOffset = 100;
	private int strokeWidth = 5;

	private int color = 0;

	public ColorSwatchView(Context context) {
		this(context, null);
	}

	public ColorSwatchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorSwatchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}
	//画笔颜色初始化
	private void initPaints(Context context) {
		size = DensityUtils.dip2px(context, size);
		verticalOffset = DensityUtils.dip2px(context, verticalOffset);
		strokeWidth = DensityUtils.dip2px(context, strokeWidth);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAlpha(90);

		fillPaint = new Paint();
	}
	
	/**
	 * Centres the swatch horizontally on x and puts its top verticalOffset pixels above y; the
	 * cast needs margin-capable layout params. Down and move show it, up hides it, other actions
	 * only move it, and the result is always true.
	 */
	public boolean updatePosition(MotionEvent event, int color, float x, float y) {
		this.color = color;

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
		lp.leftMargin = (int) (x - size / 2);
		lp.topMargin = (int) (y - verticalOffset);
		this.setLayoutParams(lp);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (this.getVisibility() == View.GONE)
				this.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			this.setVisibility(View.GONE);
			break;
		}
		return true;
	}

	public int getColor() {
		return this.color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		fillPaint.setColor(color);
		// The fill is inset by the full stroke width while the outline runs at half the stroke, so
		// the border's outer edge meets the view edge; with size 120 and stroke 15 the outline
		// spans 7 to 113 after integer division.
		canvas.drawRect(strokeWidth, strokeWidth, size - strokeWidth, size
				- strokeWidth, fillPaint);
		canvas.drawRect(strokeWidth / 2, strokeWidth / 2, size - strokeWidth
				/ 2, size - strokeWidth / 2, strokePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Ignores the parent's measure specs and always measures as a square of side size.
		setMeasuredDimension(size, size);
	}
}

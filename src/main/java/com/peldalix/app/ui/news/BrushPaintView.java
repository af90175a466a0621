/*
 * Draws a preview of the current brush as a filled circle, using the shared PaintSettings for
 * size, colour, opacity and blur. setup sizes a private bitmap once, to fit the largest brush.
 * drawBrush repaints that bitmap and invalidates the view. onDraw then copies the bitmap to the
 * screen and rings it with a black outline at the largest brush size, so the preview shows the
 * current size against the maximum.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.peldalix.app.util.DensityUtils;

public class BrushPaintView extends View {
	private int size;
	private float radius;
	private float density = 1;
	Canvas paintCanvas;
	Bitmap paintBitmap;
	private Paint strokePaint;
	private Paint fillPaint;

	public BrushPaintView(Context context) {
		this(context, null);
	}

	public BrushPaintView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BrushPaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setup();
	}

	private void setup() {
		// The radius is for the largest brush, so the bitmap below can hold any brush size.
		radius = PaintSettings.getMaxSize(getContext()) / 2.0F;
		// density begins at 1, so this becomes the pixel size of 1 dp and is used as the stroke
		// width and margin unit.
		density = DensityUtils.dip2px(getContext(), density);
		// Adds 4 dp of margin on each side of the largest diameter; for example, a max size of 40
		// and 3 px per dp gives 40 + 3*4*2 = 64 px.
		size = (int) (radius * 2 + density * 4 * 2);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);

		// The bitmap is made once at the largest size and reused by every drawBrush call.
		paintBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		paintCanvas = new Canvas(paintBitmap);
	}

	/**
	 * 画画笔
	 */
	public void drawBrush() {
		PaintSettings settings = PaintSettings.getInstance();
		float radius = settings.getBrushSize() / 2;

		// 设置喷笔效果
		MaskFilter maskFilter = null;
		// Blur is a percentage of the radius; for example, a radius of 10 with a blur of 50 gives
		// a blur width of 5.
		float blurWidth = radius * settings.getBlur() / 100;// 模糊范围
		if (blurWidth > 0) {
			maskFilter = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);
		}
		fillPaint.setMaskFilter(maskFilter);

		// Clears the previous preview so a smaller brush doesn't leave the old circle showing.
		paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// 设置前景色
		fillPaint.setColor(settings.getColor());
		// Alpha is stored as a percentage and scaled to 0..255; for example, 50 gives 127.
		fillPaint.setAlpha(settings.getAlpha() * 255 / 100);
		// The circle shrinks by half the blur width so the blurred edge stays near the nominal
		// radius.
		paintCanvas.drawCircle(size / 2, size / 2, radius
				- blurWidth / 2, fillPaint);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(paintBitmap != null){
			canvas.drawBitmap(paintBitmap, 0, 0, null);
			// The outline uses the largest radius plus 2 dp, not the current brush radius.
			canvas.drawCircle(size / 2, size / 2, radius + 2 * density,
					strokePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The view always takes the fixed square size and ignores what the parent offers.
		setMeasuredDimension(size, size);
	}

}

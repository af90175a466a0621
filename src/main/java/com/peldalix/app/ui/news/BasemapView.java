/*
 * Shows a bitmap through a pan-and-zoom matrix and lets the user paint on a transparent layer that
 * has the same pixel size as the image. While a finger moves, the stroke is collected in view
 * coordinates and previewed with overlayPaint. On release, the stroke is mapped back through the
 * inverse matrix and committed to the paint layer with strokePaint. fitImage must run before
 * drawing, either on the first global layout or from setBitmap, because it creates that layer and
 * sets the zoom limits. Brush settings come from the PaintSettings singleton, and getNewBitmap
 * flattens both layers at image size.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

public class BasemapView extends View implements ScaleGestureDetector.OnScaleGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Source picture, null until setBitmap; drawing, touch and fitting do nothing while it is
	 * null.
	 */
	private BitmapDrawable image;
	/**
	 * Maps image pixel coordinates to view coordinates; drawing, stroke commit and pixelColorAt
	 * all share it.
	 */
	private Matrix matrix;
	/**
	 * lastX/lastY serve both as the pan anchor and as the cursor centre. minScale and maxScale are
	 * a quarter and four times fitScale.
	 */
	private float lastX, lastY, minScale, maxScale, fitScale;
	private ScaleGestureDetector scaleDetector;
	/**
	 * The paint layer lives in image pixel space and is replaced on every fitImage, which drops
	 * anything painted before.
	 */
	private Canvas paintCanvas;
	private Bitmap paintBitmap;
	private Paint strokePaint, cursorPaint, overlayPaint;
	/**
	 * needsFit lets the first global layout fit the image once, when the view size is known.
	 */
	private boolean touchDown, eraser, needsFit = true;
	/**
	 * The stroke in progress, in view coordinates.
	 */
	private Path strokePath;

	private void initPaints() {
		scaleDetector = new ScaleGestureDetector(getContext(), this);
		matrix = new Matrix();
		// overlayPaint draws the live preview at on-screen width, while strokePaint draws the
		// committed stroke in image space.
		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setStyle(Paint.Style.STROKE);
		overlayPaint.setStrokeCap(Paint.Cap.ROUND);
		overlayPaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setColor(Color.BLACK);
		strokePath = new Path();
	}

	public BasemapView(Context context) {
	    this(context, null);
	}

	public BasemapView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public BasemapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Centres only on an axis where the mapped image is no larger than the view, and leaves a
	 * larger axis as panned. Example: in a 1000-wide view, an image mapped to 600 wide starting at
	 * 100 has centerX 400, so dx = 100.
	 */
	private void centerImage() {
		RectF rect = getMatrixBounds();
		Point center = new Point(getWidth() / 2, getHeight() / 2);

		float dx = 0;
		float dy = 0;

		if (rect.width() <= getWidth()) {
			dx = center.x - rect.centerX();
		}

		if (rect.height() <= getHeight()) {
			dy = center.y - rect.centerY();
		}

		matrix.postTranslate(dx, dy);
	}

	/**
	 * With no image, this returns an empty rectangle at the origin.
	 */
	private RectF getMatrixBounds() {
		RectF rect = new RectF();

		if (getDrawable() != null) {
			Drawable d = getDrawable();
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * Only the x scale is read; every scale goes through postScale(s, s), so it stands for both
	 * axes.
	 */
	private float getScale() {
		float[] f = new float[9];
		matrix.getValues(f);
		return f[Matrix.MSCALE_X];
	}

	private void setImageMatrix(Matrix m) {
		invalidate();
	}

	/**
	 * Maps a view point back into bitmap pixels. Returns black when the point falls outside the
	 * bitmap.
	 */
	public int pixelColorAt(float x, float y) {
		// The casts truncate toward zero, so a point at -0.5 maps to column 0 and counts as
		// inside.
		int color = Color.BLACK;
		if (image != null) {
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			float[] pts = { x, y };
			inverse.mapPoints(pts);
			if (((int) pts[0]) >= 0 && ((int) pts[1]) >= 0
					&& ((int) pts[0]) < image.getBitmap().getWidth()
					&& ((int) pts[1]) < image.getBitmap().getHeight()) {
				color = image.getBitmap().getPixel((int) pts[0], (int) pts[1]);
			}
		}
		return color;
	}
	
	public void fitImage() {
		if(getDrawable() != null) {
			float imageWidth = getDrawable().getIntrinsicWidth();
			float imageHeight = getDrawable().getIntrinsicHeight();
			float ratioWidth = getWidth();
			float ratioHeight = getHeight();
				float scale = 1;
			// Example: a 2000x1000 image in a 1000x1500 view is too wide only, so scale = 0.5. A
			// 500x250 image gets min(2, 6) = 2 and is enlarged. Any other image already fits and
			// keeps scale 1.
			if (imageWidth > ratioWidth && imageHeight <= ratioHeight) {
				scale = ratioWidth / imageWidth;
			} 
			else if (imageHeight > ratioHeight && imageWidth <= ratioWidth) {
				scale = ratioHeight / imageHeight;
			}
			// Determine which way we are constrained.
			else if (imageWidth > ratioWidth && imageHeight > ratioHeight ||
					imageWidth < ratioWidth && imageHeight < ratioHeight) {
				scale = Math.min(ratioWidth/imageWidth, ratioHeight/imageHeight);
			}
			fitScale = scale;
			minScale = fitScale * .25f;
			maxScale = fitScale * 4;
			// Translating first centres the image at its natural size, and scaling about the view
			// centre keeps it centred. Example: 2000x1000 in 1000x1500 translates by (-500, 250),
			// then scale 0.5 gives x 0..1000 and y 500..1000.
			matrix.reset();
			matrix.postTranslate((ratioWidth - imageWidth) / 2, (ratioHeight - imageHeight) / 2);
			matrix.postScale(scale, scale, ratioWidth / 2, ratioHeight / 2);
			setImageMatrix(matrix);
			
			// The old layer is released before a new one, sized to the image, replaces it.
			if(paintBitmap != null && !paintBitmap.isRecycled()) {
				paintBitmap.recycle();
			}
			paintBitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.ARGB_8888);
			paintCanvas = new Canvas(paintBitmap);
		}
	}
	
	/**
	 * Always returns true so that the rest of the gesture keeps arriving. lastX/lastY follow every
	 * event so the cursor tracks the finger.
	 */
	public boolean onTouchDraw(MotionEvent event) {
		if(getDrawable() != null) {
			float x = event.getX();
			float y = event.getY();
			lastX = x;
			lastY = y;

			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Settings are read at each touch-down, so every stroke uses the current size,
				// colour and eraser state.
				applyPaintSettings();
				strokePath.moveTo(x, y);
				strokePath.moveTo(x, y);
				touchDown = true;
				break;
			case MotionEvent.ACTION_UP:
				touchDown = false;
				// The path was built in view coordinates; the inverse matrix puts it in image
				// pixels, so the stroke stays where it was drawn after later pans and zooms.
				Matrix inverse = new Matrix();
				matrix.invert(inverse);
				strokePath.transform(inverse);
				paintCanvas.drawPath(strokePath, strokePaint);
				// Clearing the path removes the preview now that the stroke is committed.
				strokePath.reset();
			    invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				strokePath.lineTo(x, y);
				invalidate();
				break;
			}
		}
		return true;
	}
	
	/**
	 * When canMove is true, one finger pans; otherwise events go to the scale detector and its
	 * result is returned. With no image, the method returns true.
	 */
	public boolean handleTouch(MotionEvent event, boolean canMove) {
		boolean handled = true;
		if(getDrawable() != null) {
		    if(canMove) {
			    int action = event.getAction();
			    float currentX = event.getX();
			    float currentY = event.getY();
			    switch(action) {
			        case MotionEvent.ACTION_DOWN:
			          lastX = currentX;
			          lastY = currentY;
			          break;

			        case MotionEvent.ACTION_MOVE:  
			          // The delta is taken from the previous event and the anchor is updated after
			          // it, so moves don't accumulate.
			          float dx = currentX - lastX;
			          float dy = currentY - lastY;
			          matrix.postTranslate(dx, dy);
			          centerImage();
			          setImageMatrix(matrix);
			          lastX = currentX;
			          lastY = currentY;
			          break;
			    }
		    } else {
			    handled = scaleDetector.onTouchEvent(event);
		    }
		}
		return handled;
	}
		
	/**
	 * Size is set first because setPaintBlur reads strokePaint's width. Alpha is set last, so it
	 * overrides the zero alpha of TRANSPARENT; with DST_OUT, that alpha decides how much of the
	 * paint layer an eraser stroke removes, and the gray overlay previews it.
	 */
	public void applyPaintSettings() {
	    PaintSettings settings = PaintSettings.getInstance();
	    setPaintSize(settings.getBrushSize());
	    if(eraser) {
	    	strokePaint.setColor(Color.TRANSPARENT);
	    	overlayPaint.setColor(Color.GRAY);
	    	strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	    } else {
		    setPaintColor(settings.getColor());
		    strokePaint.setXfermode(null);
	    }
	    setPaintBlur(settings.getBlur());
	    setPaintAlpha(settings.getAlpha());
	}
	
	public Drawable getDrawable() { return image; }
	
	/**
	 * Flattens the image and the paint layer at image pixel size, ignoring the matrix; it needs an
	 * image and a fitted layer.
	 */
	public Bitmap getNewBitmap() {
		Bitmap newImage = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(newImage);
		imageCanvas.drawBitmap(image.getBitmap(), 0, 0, null);
		imageCanvas.drawBitmap(paintBitmap, 0, 0, null);
		return newImage;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	    // The listener is registered only while the view is attached and removed on detach.
	    getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(getDrawable() != null) {
			// Draw order: base image, committed layer, live preview in raw view coordinates, then
			// a cursor circle whose diameter equals the preview width.
			canvas.drawBitmap(image.getBitmap(), matrix, null);
			canvas.drawBitmap(paintBitmap, matrix, null);
	        canvas.drawPath(strokePath, overlayPaint);
	        if(touchDown) {
	            canvas.drawCircle(lastX, lastY, overlayPaint.getStrokeWidth() / 2, cursorPaint);
	        }
		}
	}
	
	@Override
	public void onGlobalLayout() {
		// needsFit is cleared after the first fit, so later layouts keep the current zoom.
		if(needsFit) {
			fitImage();
			needsFit = false;
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Acts only when the gesture moves away from a limit, and clamps the factor so the scale
		// lands exactly on that limit. Example: min 0.125, current 0.2 and factor 0.5 give
		// minFactor 0.625, so the new scale is 0.125. Returning true makes the detector treat each
		// event as handled.
		float factor = detector.getScaleFactor();
		float currentScale = getScale();
		if (getDrawable() != null &&
			((currentScale > minScale && factor < 1) ||
			(currentScale < maxScale && factor > 1))) {

			float targetScale = factor;
			float minFactor = (minScale / currentScale);
			float maxFactor = (maxScale / currentScale);
			if (targetScale < minFactor) {
				targetScale = minFactor;
			} else if (targetScale > maxFactor) {
				targetScale = maxFactor;
			}
			matrix.postScale(targetScale, targetScale, detector.getFocusX(), detector.getFocusY());
			centerImage();
			setImageMatrix(matrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Settings are reapplied after zooming because both stroke widths depend on the current
		// scale.
		applyPaintSettings();
	}
	
	public void setBitmap(Bitmap bm) {
		// A new bitmap is refitted at once, which also replaces the paint layer.
		image = new BitmapDrawable(getResources(), bm);
		fitImage();
		invalidate();
	}

	public void setEraser(boolean eraser) {
		this.eraser = eraser;
	}

	public void setPaintAlpha(int alpha) {
		// The arithmetic is integer before the float conversion. Example: 50 gives 12750 / 100 =
		// 127.
		float value = alpha * 255 / 100;
		strokePaint.setAlpha((int) value);
		overlayPaint.setAlpha((int) value);
	}

	public void setPaintBlur(int blur) {
		// Blur is a percentage of half the stroke width. Example: width 20 and blur 50 give a
		// radius of 5.
		float radius = ((strokePaint.getStrokeWidth() / 2) * blur) / 100f;
		BlurMaskFilter filter = null;
		if (radius > 0) {
			filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
		}
		strokePaint.setMaskFilter(filter);
	}

	public void setPaintColor(int color) {
		strokePaint.setColor(color);
		overlayPaint.setColor(color);
	}

	public void setPaintSize(float size) {
		// The preview width grows with zoom, while strokePaint's width always comes out as size /
		// fitScale image pixels. Example: fitScale 0.5, scale 1 and size 10 give a preview of 20
		// on screen and a stroke width of 20 pixels.
		size = (getScale() / fitScale) * size;
		strokePaint.setStrokeWidth(size / getScale());
		overlayPaint.setStrokeWidth(size);
	}
	
}

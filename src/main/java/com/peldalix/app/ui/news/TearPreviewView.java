/*
 * Draws a dashed red zigzag across the middle of the activity's image, top to bottom when
 * isVertical is set and left to right otherwise, using the activity's tooth count, depth and image
 * size. The path is rebuilt on each draw, and splitBitmaps cuts the activity's matrixBitmap along
 * the path built last, so a draw or buildZigzag call must come before a split.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class TearPreviewView extends View {
    /**
     * Dash pattern of 10 on, 5 off, 5 on, 5 off pixels.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[] { 10, 5, 5, 5 }, 0);
    
	private Path path;
	private Paint paint;
	final TearActivity activity;
	public TearPreviewView(TearActivity activity, Context context) {
		super(context);
		this.activity = activity;
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		path = new Path();
		paint.setPathEffect(dashEffect);
		paint.setColor(Color.RED);	
	}
	//将bitmap跟据锯齿分成两张bitmap
	public List<Bitmap> splitBitmaps() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		Bitmap resultBitmap;
		Rect clipBounds;
		Matrix curMatrix;
		// Copies the zigzag and closes it along the left edge (vertical) or top edge (horizontal),
		// so the closed shape covers the first piece.
		Path clipPath = new Path(path);
		if (activity.isVertical) {
			clipPath.lineTo(0, activity.imageSize.height);
			clipPath.lineTo(0, 0);
		} else {
			clipPath.lineTo(activity.imageSize.width, 0);
			clipPath.lineTo(0, 0);
		}
		clipPath.close();
		resultBitmap = Bitmap.createBitmap(activity.imageSize.width, activity.imageSize.height,
				Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(resultBitmap);
		imageCanvas.clipPath(clipPath);
		curMatrix = new Matrix();
		imageCanvas.drawBitmap(activity.matrixBitmap, curMatrix, null);
		// The clip bounds give the first piece's extent, and the bitmap is cropped from the origin
		// to that size.
		clipBounds = imageCanvas.getClipBounds();
		resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0,
				clipBounds.width(), clipBounds.height());
		bitmaps.add(resultBitmap);

		resultBitmap = Bitmap.createBitmap(activity.imageSize.width, activity.imageSize.height,
				Config.ARGB_8888);
		imageCanvas = new Canvas(resultBitmap);
		// DIFFERENCE keeps everything outside the shape, the second piece, which is then cropped
		// from the clip's left or top edge.
		imageCanvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		curMatrix = new Matrix();
		imageCanvas.drawBitmap(activity.matrixBitmap, curMatrix, null);
		clipBounds = imageCanvas.getClipBounds();
		if (activity.isVertical)
			resultBitmap = Bitmap.createBitmap(resultBitmap, clipBounds.left, 0,
					clipBounds.width(), clipBounds.height());
		else
			resultBitmap = Bitmap.createBitmap(resultBitmap, 0, clipBounds.top,
					clipBounds.width(), clipBounds.height());
		
		bitmaps.add(resultBitmap);
		return bitmaps;
	}
//绘制锯齿
	public void buildZigzag() {
		int stepCount = 0;
		float stepWidth;
		float stepHeight;
		float y;
		// Clamping to one avoids dividing by zero below and is written back to the activity.
		if (activity.toothCount < 1) {
			activity.toothCount = 1;
		}
		path.reset();
		if (activity.isVertical) {
			stepWidth = activity.toothDepth;// 设置锯齿深度
			// Each segment advances by image height over tooth count; the first swings left by the
			// depth, later ones swing a double depth to alternate sides.
			stepHeight = (1.0f * activity.imageSize.height / activity.toothCount);// 设置锯齿长度+间隔
			path.moveTo(activity.imageSize.width / 2, 0);
			path.rLineTo(-stepWidth, stepHeight);
			stepWidth = 2 * activity.toothDepth;
			while (stepCount < activity.imageSize.height) {
				int dif = activity.imageSize.height - stepCount;
				y = (dif < stepHeight) ? dif : stepHeight;
				path.rLineTo(stepWidth, y);
				// The compound assignment truncates to int, so with height 1000 and 3 teeth
				// stepCount runs 0, 333, 666, 999 and the last segment is clamped to the 1 pixel
				// left.
				stepCount += stepHeight;
				stepWidth = -stepWidth;
			}
		} else {
			stepHeight = activity.toothDepth;
			stepWidth = (1.0f * activity.imageSize.width / activity.toothCount);
			path.moveTo(0, activity.imageSize.height / 2);
			path.rLineTo(stepWidth, -stepHeight);
			stepHeight = activity.toothDepth * 2;
			while (stepCount < activity.imageSize.width) {
				int dif = activity.imageSize.width - stepCount;
				float x = (dif < stepWidth) ? dif : stepWidth;
				path.rLineTo(x, stepHeight);
				stepCount += stepWidth;
				stepHeight = -stepHeight;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilding here means changes to the activity's tooth settings show on the next
		// invalidate.
		buildZigzag();
		canvas.drawPath(path, paint);
	}

}

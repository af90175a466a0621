/*
 * Shows one bitmap that the user drags, rotates and stretches through on-screen handles. Gesture
 * state lives in translateX, translateY, rotation and two scale factors; callers run pickHandle on
 * touch-down to choose a mode from the handle under the finger, then onTouchMove, which changes
 * that state and invalidates. onDraw rebuilds the matrix from the state, maps the untransformed
 * handles into curHandles, lays the view out over the transformed bounds plus a handle-radius
 * margin, and draws in local coordinates. setBitmap must run first, since bounds and scaling read
 * the bitmap.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.peldalix.app.R;
import com.peldalix.app.util.DensityUtils;

public class TransformImageView extends View {

	private Paint bitmapPaint;
	private Paint borderPaint;
	private Path borderPath;
	
	private Matrix bitmapMatrix;
	private Bitmap bitmap;
	private Bitmap rotateIcon;
	
	private Matrix transform;
	private Matrix flipMatrix;
	
	private RectF bitmapRect;
	private boolean flipped = false;
	private float[] matrixValues;
	private HandleSet origHandles;
	private HandleSet curHandles;
	private PorterDuff.Mode xfermode;


    /**
     * Frees the current pixels unless already freed; setBitmap calls it before swapping in a later
     * bitmap.
     */
    public void recycleBitmap(){
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    private boolean selected = true;
	
	/**
	 * Axis-aligned bounds of the transformed bitmap in parent coordinates, refreshed by
	 * updateBounds.
	 */
	RectF boundingRect = new RectF();
	/**
	 * Given in dp and converted in init; also the half-width of each handle's square hit area.
	 */
	protected int handleRadius = 12;
	protected int strokeWidth = 3;
	protected boolean rotateHandleEnabled = true;
	protected boolean rightHandleEnabled = true;
	protected boolean bottomHandleEnabled = true;
	protected boolean cornerHandleEnabled = true;
	
	/**
	 * Field initialisers run before init converts handleRadius, so both offsets start at the raw
	 * value 12, not its pixel size.
	 */
	private float translateX = handleRadius;
	private float translateY = handleRadius;
	private float rotation = 0;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	
	protected final int modeNone = 0;
	protected final int modeDrag = 1;
	protected final int modeRotate = 2;
	protected final int modeScaleRight = 3;
	protected final int modeScaleBottom = 4;
	protected final int modeScaleCorner = 5;
	protected int mode = modeNone;
	
	/**
	 * Previous touch position, the base for drag deltas and rotation angles.
	 */
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	
	public TransformImageView(Context context) {
		this(context, null);
	}
	
	public TransformImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public TransformImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private float distance(PointF point, float x, float y)
	{
		float dx = point.x - x;
		float dy = point.y - y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	private float distanceTo(PointF point1, PointF point2)
	{
		return distance(point1, point2.x, point2.y);
	}
	
	/**
	 * Returns the signed angle in degrees from p1 to p2 around anchor, signed by the cross
	 * product; anchor (0,0), p1 (1,0), p2 (0,1) give dot product 0, so 90 degrees, and a positive
	 * cross product, so +90.
	 */
	private float angleBetween(PointF anchor, PointF p1, PointF p2)
	{
		double vector1x = p1.x - anchor.x;
		double vector1y = p1.y - anchor.y;
		double vector2x = p2.x - anchor.x;
		double vector2y = p2.y - anchor.y;
		
		double cosfi = vector1x * vector2x + vector1y * vector2y;
		
		cosfi /= Math.sqrt(vector1x * vector1x + vector1y * vector1y);
		cosfi /= Math.sqrt(vector2x * vector2x + vector2y * vector2y);
		
		// Rounding can push the cosine slightly past ±1, where acos would give NaN, so such values
		// are clamped.
		if (cosfi < -1.0 && cosfi > -2.0)
		{
			cosfi = -1.0;
		}
		else if (cosfi > 1.0 && cosfi < 2.0)
		{
			cosfi = 1.0;
		}
		
		double angle = 180.0 * Math.acos(cosfi) / Math.PI;
		if (vector1x * vector2y - vector1y * vector2x  < 0) angle = -angle;
		return (float)angle;
	}
	
	private void ensureFlipMatrix()
	{
		if (flipMatrix == null)
		{
			flipMatrix = new Matrix();
			// Created on first flip; scale -1 on x mirrors left to right.
			flipMatrix.setScale(-1, 1); 
		}
	}
	
	private void drawHandle(Canvas canvas, float cx, float cy)
	{
		drawHandleOrIcon(canvas, cx, cy, false);
	}
	/**
	 * 绘制手柄或旋转图标
	 * @param canvas
	 * @param cx
	 * @param cy
	 * @param drawIcon
	 */
	private void drawHandleOrIcon(Canvas canvas, float cx, float cy, boolean drawIcon)
	{
		// The icon's top-left is placed one radius up and left so it is centred on the handle, and
		// the ring radius drops by half the stroke so the ring stays within the handle radius.
		if (drawIcon)
		{
			canvas.drawBitmap(rotateIcon, cx - handleRadius, cy - handleRadius, null);
		}
		else
		{
			canvas.drawCircle(cx, cy, handleRadius, handlePaint);
		}
		canvas.drawCircle(cx, cy, handleRadius - strokeWidth * 1f / 2, handleStrokePaint);
	}

	private boolean isWithinBox(float cx, float cy, float hw, float px, float py)
	{
		return cx - hw <= px && px <= cx + hw && cy - hw <= py && py <= cy + hw;
	}
	
	private boolean isPointInHandle(PointF h, float hw, float px, float py)
	{
		return isWithinBox(h.x, h.y, hw, px, py);
	}
	
	/**
	 * Applies a relative change to the axes chosen by mode: 0.1 turns scaleX 1.0 into 1.1. An axis
	 * whose scaled size falls below one handle diameter or above 1.5 times the parent's size is
	 * restored; in corner mode either limit restores both, keeping the aspect ratio. Needs a
	 * bitmap and a ViewGroup parent.
	 */
	public void scaleBy(float scaleBy)
	{
		float sx = 0;
		float sy = 0;
		float origScaleX = this.scaleX;
		float origScaleY = this.scaleY;
		if (this.mode == this.modeScaleRight)
		{
			sx = scaleBy;
		}
		else if (mode == this.modeScaleBottom)
		{
			sy = scaleBy;
		}
		else
		{
			sx = scaleBy;
			sy = scaleBy;
		}
		boolean widthChanged = false;
		boolean heightChanged = false;
	
		this.scaleX *= (1 + sx);
		this.scaleY *= (1 + sy);

		float w = bitmap.getWidth() * this.scaleX;
		//如果当前图像宽度小于手柄直径
		if (w < 2 * handleRadius) widthChanged = true;
		if (w > 1.5 * ((ViewGroup)getParent()).getWidth()) widthChanged = true;
		float h = bitmap.getHeight() * this.scaleY;
		if (h < 2 * handleRadius) heightChanged = true;
		if (h > 1.5 * ((ViewGroup)getParent()).getHeight()) heightChanged = true;
		if (mode == this.modeScaleCorner)
		{
			if (widthChanged || heightChanged)
			{
				scaleX = origScaleX;
				scaleY = origScaleY;
			}
		}
		else
		{
			if (widthChanged) scaleX = origScaleX;
			if (heightChanged) scaleY = origScaleY;
		}

		 invalidate();
	}
	
	/**
	 * 根据触摸点选择操作模式
	 * @param x
	 * @param y
	 */
	public void pickHandle(float x, float y)
	{
		lastTouchX = x;
		lastTouchY = y;
		if (rotateHandleEnabled && isPointInHandle(curHandles.rotateHandle, handleRadius, x, y))
		{
			mode = modeRotate;
		}
		else if (cornerHandleEnabled && isPointInHandle(curHandles.cornerHandle, handleRadius, x, y))
		{
			mode = modeScaleCorner;
		}
		else if (rightHandleEnabled && isPointInHandle(curHandles.rightHandle, handleRadius, x, y))
		{
			mode = modeScaleRight;
		}
		else if (bottomHandleEnabled && isPointInHandle(curHandles.bottomHandle, handleRadius, x, y))
		{
			mode = modeScaleBottom;
		}
		else
		{
			mode = modeDrag;
		}	
	}

	public void rotateBy(float angle)
	{
		this.rotation += angle;
		invalidate();
	}
	
	public void onTouchMove(float x, float y)
	{
		switch (mode)
		{
			case modeDrag:
				translateBy(x, y);
				break;
			case modeRotate: 
				rotateBy(angleBetween(curHandles.center, new PointF(lastTouchX, lastTouchY), new PointF(x, y)));
				break;
			case modeScaleRight:
			case modeScaleBottom: 
			case modeScaleCorner:
				// The scale change is the finger's distance from the top-left corner relative to
				// the dragged handle's distance: handle at 200 and finger at 220 give
				// scaleBy(0.1).
				float origDistance = 0;
				if (mode == modeScaleRight)
				{
					origDistance = distanceTo(curHandles.topLeft, curHandles.rightHandle);
				}
				else if (mode == modeScaleBottom)
				{
					origDistance = distanceTo(curHandles.topLeft, curHandles.bottomHandle);
				}
				else
				{
					origDistance = distanceTo(curHandles.topLeft, curHandles.cornerHandle);
				}
				scaleBy((distance(curHandles.topLeft, x, y) - origDistance) / origDistance);
				break;
		}
		// Updated after the move is applied so the next delta or angle is measured from this
		// point.
		lastTouchX = x;
		lastTouchY = y;
	}

	/**绘图属性初始化**/
	Paint handlePaint;
	Paint handleStrokePaint;
	
	protected void init()
	{
        // Converts the dp defaults to pixels and scales the rotate icon to one handle diameter.
        handleRadius = DensityUtils.dip2px(getContext(), handleRadius);
        strokeWidth = DensityUtils.dip2px(getContext(), strokeWidth);
		rotateIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.rotate_icon)).getBitmap();
		rotateIcon = Bitmap.createScaledBitmap(rotateIcon, handleRadius * 2, handleRadius * 2, true);
		
		//变换矩阵
		transform = new Matrix();
		bitmapMatrix = new Matrix();
		matrixValues = new float[9];
		origHandles = new HandleSet(this);
		curHandles = new HandleSet(this);

		//图像绘制画笔初始化
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPath = new Path();
		
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//设置抗锯齿
		handlePaint.setColor(Color.WHITE);
		
		handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handleStrokePaint.setStyle(Style.STROKE);
		handleStrokePaint.setColor(Color.GRAY);
		handleStrokePaint.setStrokeWidth(strokeWidth);
		handleStrokePaint.setAlpha(90);
	}
	
	public void translateBy(float x, float y)
	{
		this.translateX += (x - lastTouchX);
		this.translateY += (y - lastTouchY);
		invalidate();
	}
	
	public void updateBounds()
	{	
		// mapPoints writes into the current handles' own buffer, and loadValues copies it into
		// their points since the length matches; bitmapRect must already be set by setBitmap.
		transform.mapRect(boundingRect, bitmapRect);
		float[] pts = curHandles.values;
		transform.mapPoints(pts, origHandles.toArray());
		curHandles.loadValues(pts);
	}
	
	public boolean containsPoint(float x, float y)
	{
		// The same rectangle as the view's layout bounds: the transformed bounds grown by one
		// handle radius on each side.
		return boundingRect.left - handleRadius <= x && x <= boundingRect.right + handleRadius && boundingRect.top - handleRadius <= y && y <= boundingRect.bottom + handleRadius;
	}
	

	
	public void flipHorizontal()
	{			
		flipped = !flipped;
		ensureFlipMatrix();
		 // Replaces the bitmap with a mirrored copy of the same size, so handles and bounds need
		 // no update.
		 bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),flipMatrix,true);
	     invalidate();
	}
	
	public Paint getBitmapPaint()
	{
		return bitmapPaint;
	}

	public PorterDuff.Mode getXfermode()
	{
		return xfermode;
	}
	
	@Override
	public boolean isSelected()
	{
		return selected;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bitmap != null)
		{			
			// Rebuilt each frame: scale first, then rotate around the scaled centre, then
			// translate.
			transform.reset();
			transform.setScale(scaleX, scaleY);
			
			float pts[] = new float[2];
			pts[0] = origHandles.center.x; pts[1] = origHandles.center.y;
			transform.mapPoints(pts);
			transform.postRotate(rotation, pts[0], pts[1]);
			transform.postTranslate(translateX, translateY);
			
			// While scaling, compares where the top-left corner now lands with its position from
			// the last frame and shifts by the difference, so that corner stays fixed and the
			// image grows toward the dragged handle; the shift is folded into the translation so
			// it persists.
			if (mode == modeScaleRight || mode == modeScaleBottom || mode == modeScaleCorner)
			{
				float[] cpts = new float[2];
				cpts[0] = curHandles.topLeft.x; cpts[1] = curHandles.topLeft.y;
				pts[0] = origHandles.topLeft.x; pts[1] = origHandles.topLeft.y;
				transform.mapPoints(pts);
				float dx = cpts[0] - pts[0];
				float dy = cpts[1] - pts[1];
				
				transform.postTranslate(dx, dy);
				
				translateX += dx;
				translateY += dy;
			}
			updateBounds();
			// Placing the view over the transformed bounds plus a handle radius on each side keeps
			// edge handles inside it.
			layout((int)(boundingRect.left - handleRadius),
					(int)(boundingRect.top - handleRadius), 
			        (int)(boundingRect.right + handleRadius), 
			        (int)(boundingRect.bottom + handleRadius));
	
			transform.getValues(matrixValues);
			
			// Offsets from parent to view coordinates: centre minus half the bounds is the bounds'
			// left or top, and less the radius is the view origin; bounds left 100, width 200 and
			// radius 12 give dx 88.
			float dx = curHandles.center.x - boundingRect.width() / 2 - handleRadius;
			float dy = curHandles.center.y - boundingRect.height() / 2 - handleRadius;
			// Keeps the matrix's scale and rotation but moves its translation so the bitmap's
			// top-left lands at the handle's local position.
			matrixValues[Matrix.MTRANS_X] = curHandles.topLeft.x - dx;
			matrixValues[Matrix.MTRANS_Y] = curHandles.topLeft.y - dy;
			bitmapMatrix.setValues(matrixValues);
			
			
			canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
			
			if (selected)
			{
				borderPath.reset();
				borderPath.moveTo(curHandles.topLeft.x - dx, curHandles.topLeft.y - dy);
				borderPath.lineTo(curHandles.topRight.x - dx, curHandles.topRight.y - dy);
				borderPath.lineTo(curHandles.bottomRight.x - dx, curHandles.bottomRight.y - dy);
				borderPath.lineTo(curHandles.bottomLeft.x - dx, curHandles.bottomLeft.y - dy);
				borderPath.close();
				canvas.drawPath(borderPath, borderPaint);
				
				if (this.rightHandleEnabled)
				{
					drawHandle(canvas, curHandles.rightHandle.x - dx, curHandles.rightHandle.y - dy);
				}
				if (this.bottomHandleEnabled)
				{
					drawHandle(canvas, curHandles.bottomHandle.x - dx, curHandles.bottomHandle.y - dy);
				}
				if (this.cornerHandleEnabled)
				{
					drawHandle(canvas, curHandles.cornerHandle.x - dx, curHandles.cornerHandle.y - dy);
				}
				if (this.rotateHandleEnabled)
				{
					drawHandleOrIcon(canvas, curHandles.rotateHandle.x - dx, curHandles.rotateHandle.y - dy, true);
				}
			}
		}
	}
	
	public void setImageResource(int resId)
	{
		// A copy, since the next bitmap recycles this one and the resource cache shares its own.
		setBitmap(((BitmapDrawable)getResources().getDrawable(resId)).getBitmap().copy(Bitmap.Config.ARGB_8888, false));
	}
	
	/**
	 * 选择该标识
	 */
	@Override
	public void setSelected(boolean val)
	{
		if (selected != val)
		{
			selected = val;
			invalidate();
		}
	}
	
	public void setXfermode(PorterDuff.Mode mode)
	{
		xfermode = mode;
		// Null clears both the transfer mode and the colour filter; otherwise pixels are darkened
		// against white, then combined with the given mode.
		if (xfermode == null)
		{
			bitmapPaint.setXfermode(null);
			bitmapPaint.setColorFilter(null);
		}
		else
		{
			bitmapPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.DARKEN));
			bitmapPaint.setXfermode(new PorterDuffXfermode(mode));
		}
		invalidate();
	}
	public void setBitmap(Bitmap bitmap) {
		boolean firstBitmap = false;
		// The first bitmap is centred in the parent when one exists; later bitmaps recycle the
		// previous one and keep the current position.
		if(this.bitmap == null)
		{
			firstBitmap = true;
		}
		else
		{
			recycleBitmap();
		}
		this.bitmap = bitmap;
		bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		origHandles.setSize(bitmap.getWidth(), bitmap.getHeight());
		updateBounds();
		ViewGroup parent = (ViewGroup)getParent();
		if (parent != null && firstBitmap)
		{
			// Integer division: parent width 1080 and bitmap width 480 add 300 to the starting
			// offset.
			translateX += (parent.getWidth() - bitmap.getWidth()) / 2;
			translateY += (parent.getHeight() - bitmap.getHeight()) / 2;
		}
		invalidate();
	}
}

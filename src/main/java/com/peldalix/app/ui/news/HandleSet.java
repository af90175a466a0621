/*
 * Keeps nine control points of a transformed image (four corners, centre and four handles) plus a
 * flat x,y float buffer mirroring them. TransformImageView lays out the untransformed points with
 * setSize, maps the buffer from toArray through its matrix, and reads the result back with
 * loadValues.
 */
package com.peldalix.app.ui.news;

import android.graphics.PointF;

class HandleSet
{
	final TransformImageView owner;
	public HandleSet(TransformImageView owner) 
	{
		this.owner = owner;
		// Two floats per point, in the order of the points array.
		values = new float[18];	
		points = new PointF[9];
		topLeft = new PointF();
		topRight = new PointF();
		bottomRight = new PointF();
		bottomLeft = new PointF();
		center = new PointF();
		rightHandle = new PointF();
		bottomHandle = new PointF();
		cornerHandle = new PointF();
		rotateHandle = new PointF();
		points[0] = topLeft;
		points[1] = topRight;
		points[2] = bottomRight;
		points[3] = bottomLeft;
		points[4] = center;
		points[5] = rightHandle;
		points[6] = bottomHandle;
		points[7] = cornerHandle;
		points[8] = rotateHandle;
	}

	public PointF topLeft;
	public PointF topRight;
	public PointF bottomRight;
	public PointF bottomLeft;
	public PointF center;
	public PointF rightHandle;
	public PointF bottomHandle;
	public PointF cornerHandle;
	public PointF rotateHandle;

	private PointF[] points;

	float[] values;

	public void setSize(float w, float h)
	{
		topLeft.set(0, 0);
		topRight.set(w, 0);
		bottomRight.set(w, h);
		bottomLeft.set(0, h);
		center.set(w / 2, h / 2);
		rightHandle.set(w, h / 2);
		bottomHandle.set(w / 2, h);
		cornerHandle.set(w, h);
		// The rotate handle coincides with the top-right corner and the corner handle with the
		// bottom-right.
		rotateHandle.set(w, 0);
	}
	
	public void loadValues(float[] vals)
	{
		// Arrays of any other length are ignored; a matching one becomes this set's buffer, so
		// later toArray calls write into the caller's array.
		if (vals.length == values.length)
		{
			values = vals;
			int i = 0;
			for (PointF p : points)
			{
				p.x = vals[i++];
				p.y = vals[i++];
			}
		}
	}
	
	/**
	 * Returns the internal buffer itself, refreshed from the points, not a copy.
	 */
	public float[] toArray()
	{
		int i = 0;
		for (PointF p : points)
		{
			values[i++] = p.x;
			values[i++] = p.y;
		}
		return values;
	}
}

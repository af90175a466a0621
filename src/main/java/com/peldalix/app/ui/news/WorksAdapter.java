/*
 * Feeds the activity's list of image URIs to its grid, one cell per URI with the position as its
 * id. getView reuses a recycled cell and its tagged holder when given one, otherwise inflates a
 * new cell, then loads the URI into the image.
 */
package com.peldalix.app.ui.news;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;

import com.peldalix.app.R;

public class WorksAdapter extends BaseAdapter
{
	final WorksActivity activity;
	private LayoutInflater inflater;
	
	public WorksAdapter(WorksActivity activity)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount()
	{
		return activity.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return activity.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final WorkViewHolder holder;
		View v;
		if (convertView == null)
		{
			holder = new WorkViewHolder(this);
			v = inflater.inflate(R.layout.work_item, null);
			holder.imageView = (ImageView)v.findViewById(R.id.iv_work);
			v.setTag(holder);
		}
		else
		{
			v=convertView;
			holder = (WorkViewHolder)v.getTag();
		}
		Uri uri = this.activity.items.get(position);
		holder.imageView.setImageURI(uri);
		// Marks the cell checked when the grid reports its position checked; the cast needs the
		// cell's root view to implement Checkable.
		if (this.activity.gridView.isItemChecked(position))
		{
			((Checkable)v).setChecked(true);
		}
		return v;
	}
}

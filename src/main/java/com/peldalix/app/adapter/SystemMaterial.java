/*
 * Backs a material grid: getView reuses or inflates a face_item row and fills its image through
 * getBitmap, which a subclass overrides when its items are Uris instead of asset paths.
 */
package com.peldalix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldalix.app.R;
import com.peldalix.app.util.AssetLoader;

import java.util.List;

/**
 * The material images of the assets folder materials/system; subclasses list other images.
 */
public class SystemMaterial extends BaseAdapter {
	protected final Context context;
	/**
	 * Fixed at construction; here the items are asset path Strings, so getBitmap's cast holds only
	 * while a subclass also passes paths or overrides getBitmap.
	 */
	private final List<?> items;

	public SystemMaterial(Context context) {
		this(context, AssetLoader.listAssets(context.getAssets(), "materials/system"));
	}

	protected SystemMaterial(Context context, List<?> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, which grid item clicks pass back.
		return position;
	}

	public Bitmap getBitmap(int position) {
		return AssetLoader.loadBitmap(context.getAssets(), (String) getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.face_item, parent, false);
		}
		((ImageView) view.findViewById(R.id.face)).setImageBitmap(getBitmap(position));
		return view;
	}
}

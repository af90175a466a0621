/*
 * Lists the user's saved materials as file Uris, read once when the adapter is built, and decodes
 * each one scaled down to the screen's pixel width.
 */
package com.peldalix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peldalix.app.util.AssetLoader;

/**
 * The materials the user saved, as listed when the adapter is made.
 */
public class MyMaterial extends SystemMaterial {

	public MyMaterial(Context context) {
		super(context, AssetLoader.getMaterials());
	}

	@Override
	public Bitmap getBitmap(int position) {
		return AssetLoader.loadBitmap(context, (Uri) getItem(position),
				context.getResources().getDisplayMetrics().widthPixels);
	}
}

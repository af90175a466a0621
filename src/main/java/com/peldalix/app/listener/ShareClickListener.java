/*
 * Dialog button handler that first writes the bitmap into the works folder under name, then opens
 * the share chooser for that one file.
 */
package com.peldalix.app.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peldalix.app.util.AssetLoader;
import com.peldalix.app.util.ShareUtil;
import com.peldalix.app.util.ToastUtils;

import java.util.ArrayList;

/**
 * Saves the bitmap as a work and shares the saved file.
 */
public class ShareClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final Bitmap bitmap;
	private final String name;

	public ShareClickListener(Activity activity, Bitmap bitmap, String name) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.name = name;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = AssetLoader.saveBitmap(activity, bitmap, name);
		// A failed write shows a long error toast and skips sharing, since there is no file to
		// send.
		if (uri == null) {
			ToastUtils.showError(activity, "保存失败");
			return;
		}
		// ShareUtil takes a list, so the single Uri is wrapped in one.
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(uri);
		ShareUtil.share(activity, uris);
	}
}

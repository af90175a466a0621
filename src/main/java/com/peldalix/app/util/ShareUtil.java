/*
 * Sends every Uri as an EXTRA_STREAM item of one ACTION_SEND_MULTIPLE image intent, always through
 * a chooser so the user picks the target app.
 */
package com.peldalix.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class ShareUtil {

	public static void share(Activity activity, ArrayList<Uri> uris) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}

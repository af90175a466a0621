/*
 * Static file helpers: folder resolves and creates a subfolder of peldalix on external storage,
 * listImages turns its images into sorted file Uris, newFile picks an unused name and writePng
 * writes there. The save methods combine these, and the load methods decode a content or file Uri
 * or an asset path, returning null when reading fails.
 */
package com.peldalix.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's files under external storage's peldalix folder (works, materials, temp) and its
 * images in assets.
 */
public class AssetLoader {

	private static File folder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), "peldalix/" + name);
		// Runs on every lookup; a failed mkdirs is ignored and shows only as an empty listing or a
		// failed write.
		folder.mkdirs();
		return folder;
	}

	private static List<Uri> listImages(File folder) {
		List<Uri> uris = new ArrayList<Uri>();
		String[] names = folder.list();
		// list returns null when the path is not a readable directory; the result then stays
		// empty.
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				// Case-insensitive match on the whole name, so a.PNG, b.jpg and c.jpeg count but
				// d.png.bak does not.
				if (name.toLowerCase().matches(".*\\.(png|jpe?g)")) {
					uris.add(Uri.fromFile(new File(folder, name)));
				}
			}
		}
		return uris;
	}

	/**
	 * A file named after name that does not exist yet: works.png, then works(1).png and so on.
	 */
	private static File newFile(File folder, String name) {
		int dot = name.lastIndexOf('.');
		File file = new File(folder, name);
		// The first free number wins, so gaps are refilled: with works.png and works(2).png
		// present, the next save is works(1).png.
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, name.substring(0, dot) + "(" + i + ")" + name.substring(dot));
		}
		return file;
	}

	private static Uri writePng(Bitmap bitmap, File file) throws FileNotFoundException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			// The stream is closed even if compress throws.
			IoUtils.closeQuietly(fos);
		}
		return Uri.fromFile(file);
	}

	public static List<Uri> getWorks() {
		return listImages(folder("works"));
	}

	public static List<Uri> getMaterials() {
		return listImages(folder("materials"));
	}

	public static String getTempDir() {
		return folder("temp").getPath();
	}

	/**
	 * Saves a work as a new PNG in the works folder and has the media scanner add it.
	 *
	 * @return its Uri, or null when it could not be written
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, String name) {
		try {
			Uri uri = writePng(bitmap, newFile(folder("works"), name));
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			return uri;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * With next false the image is kept as a new material; with next true it goes to the temp
	 * folder for the next step.
	 */
	public static Uri saveBitmap(Bitmap bitmap, boolean next) throws FileNotFoundException {
		if (next) {
			// The fixed name means each call replaces the previous temp image.
			return writePng(bitmap, new File(getTempDir(), "paint.png"));
		}
		return writePng(bitmap, newFile(folder("materials"), "material.png"));
	}

	/**
	 * Decodes a content: or file: image, scaled down to at most maxWidth pixels wide.
	 *
	 * @return the bitmap, or null when it can't be read
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null && bitmap.getWidth() > maxWidth) {
				// Multiplying before dividing keeps precision: 2160x1440 at maxWidth 1080 gives
				// 1440*1080/2160 = 720, while a 4000x2 strip at 1000 gives 0, raised to 1 because
				// a zero height is not allowed.
				int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
				bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * The asset paths of the images in an assets folder, e.g. faces/face1.png.
	 */
	public static List<String> listAssets(AssetManager assets, String folder) {
		List<String> paths = new ArrayList<String>();
		try {
			for (String name : assets.list(folder)) {
				// list gives bare names, so the folder is prepended to form openable paths.
				paths.add(folder + "/" + name);
			}
		} catch (IOException e) {
			// a folder that can't be listed holds no images
		}
		return paths;
	}

	public static List<String> listFaces(AssetManager assets) {
		return listAssets(assets, "faces");
	}

	public static Bitmap loadBitmap(AssetManager assets, String path) {
		InputStream in = null;
		try {
			in = assets.open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}
}

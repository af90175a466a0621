/*
 * Shared helpers for the screen tests: build two-colour bitmaps, write them or junk bytes to temp
 * PNG files and return file Uris that stand for gallery picks, run the main looper, draw views
 * into bitmaps, and make touch events. drag sends one down, five moves and one up, all with event
 * time 0, and settle always advances the looper by 100 ms.
 */
package com.peldalix.app.ui.news;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Pictures made for the tests, and the steps a person's hand and the screen would take.
 */
final class TestImages {

	/** A picture whose left half is one colour and right half another. */
	static Bitmap halves(int width, int height, int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The right colour fills everything first; the rectangle then paints x from 0 up to width
		// / 2, so a 201-wide picture gets 100 left columns and 101 right ones.
		bitmap.eraseColor(right);
		Paint paint = new Paint();
		paint.setColor(left);
		new Canvas(bitmap).drawRect(0, 0, width / 2, height, paint);
		return bitmap;
	}

	/** Writes a picture as a PNG file, as a gallery would hold it. */
	static Uri file(Bitmap bitmap, String name) throws IOException {
		// createTempFile adds a random part to the name, so repeated calls with one name never
		// overwrite each other.
		File file = File.createTempFile(name, ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so decoded pixels match the bitmap exactly; the quality value is
			// ignored for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** A file that is no image. */
	static Uri notAnImage() throws IOException {
		File file = File.createTempFile("broken", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// These bytes carry no image header, so decoders reject the file.
			out.write("not a picture".getBytes());
		}
		return Uri.fromFile(file);
	}

	/** Lets the main thread run what is due, layout passes included. */
	static void settle() {
		// Advances the paused looper's clock by 100 ms and runs everything due by then, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Draws a view as the screen would, so that views which lay themselves out in onDraw do. */
	static Bitmap render(View view) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether two colours differ by no more than scaling and filtering make them. */
	static boolean near(int expected, int actual) {
		// Each of red, green and blue must differ by 11 at most; alpha is not compared.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
	}

	static MotionEvent touch(int action, float x, float y) {
		// Down time and event time are both 0 and no meta keys are held.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/** A finger put down at one point, moved to another in steps and lifted. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
		for (int i = 1; i <= 5; i++) {
			// Move i lands i fifths of the way, so 60 to 260 moves through 100, 140, 180, 220 and
			// 260; the last move is already at the end point where the finger lifts.
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
	}
}

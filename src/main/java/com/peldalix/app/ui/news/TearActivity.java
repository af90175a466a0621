/*
 * Cuts a picked image into torn strips. The picked bitmap is shown in materialView and a follow-up
 * task is posted 500 ms later. updateTear lays a TearPreviewView over the image, sized and placed
 * from the view's image matrix. The orientation radio group and the two seek bars set isVertical,
 * toothCount and toothDepth, and the preview is redrawn after each change. The next-step item
 * splits the preview into bitmaps and saves them as PNGs. It then hands their URIs to MakeActivity
 * as MakeData(1) and finishes.
 */
package com.peldalix.app.ui.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;
import com.peldalix.app.bean.MakeData;
import com.peldalix.app.util.AssetLoader;
import com.peldalix.app.util.BitmapUtils;
import com.peldalix.app.util.IoUtils;
import com.peldalix.app.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@Layout(R.layout.pop_situ)
public class TearActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	@ViewId(R.id.iv_situ_material)
	ImageView materialView;
	@ViewId(R.id.flayout)
	FrameLayout container;
	@ViewId(R.id.rgOri)
	RadioGroup orientationGroup;
	@ViewId(R.id.sb_count)
	SeekBar countSeekBar;
	@ViewId(R.id.tv_count)
	TextView countText;
	@ViewId(R.id.sb_offset)
	SeekBar offsetSeekBar;
	@ViewId(R.id.tv_offset)
	TextView offsetText;
	/**
	 * These fields are package-private. The preview and MatrixValues are both constructed with
	 * this activity. toothDepth starts at defaultOffset (50) and toothCount at 4.
	 */
	boolean isVertical = true;
	int defaultOffset = 50;
	int toothDepth = defaultOffset;
	int toothCount = 4;
	MatrixValues tearGeometry;
	Bitmap matrixBitmap;
	FrameLayout.LayoutParams imageSize;
	private TearPreviewView tearView;
	private Bitmap sourceBitmap;

	/**
	 * Writes one file per bitmap, named tear_piece0.png, tear_piece1.png and so on, in the temp
	 * directory. Each call overwrites files of the same name. PNG is lossless, so the quality
	 * value 100 has no effect. The stream is closed in finally even when compress or open fails. A
	 * FileNotFoundException goes to the caller.
	 */
	private Uri[] saveTearPieces(List<Bitmap> bitmaps)
			throws FileNotFoundException {
		Uri[] uris = new Uri[bitmaps.size()];
		File path = new File(AssetLoader.getTempDir());
		path.mkdirs();
		for (int i = 0; i < uris.length; i++) {
			File file = new File(path, "tear_piece" + i + ".png");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 100, fos);
				uris[i] = Uri.fromFile(file);
			} finally {
				IoUtils.closeQuietly(fos);
			}
		}
		return uris;
	}

	/**
	 * Removes any earlier preview first, so only one overlay sits in the container.
	 */
	final void updateTear() {
		if (tearView != null) {
			container.removeView(tearView);
		}
		// The drawable bounds are the image's own size. The matrix scale turns them into on-screen
		// size.
		Rect bounds = materialView.getDrawable().getBounds();
		Matrix m = materialView.getImageMatrix();
		float[] values = new float[9];
		m.getValues(values);
		tearGeometry = new MatrixValues(this, values);
		// A copy of the source drawn through the same image matrix, kept in a package-private
		// field.
		matrixBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth(), sourceBitmap.getHeight(),
				materialView.getImageMatrix(), true);
		// For example, bounds of 800x600 with scale 0.5 and translate (40, 100) give a 400x300
		// preview placed 40 px from the left and 100 px from the top, over the displayed image.
		imageSize = new FrameLayout.LayoutParams(
				(int) (bounds.width() * tearGeometry.scaleX),
				(int) (bounds.height() * tearGeometry.scaleY));
		imageSize.leftMargin = (int) tearGeometry.translateX;
		imageSize.topMargin = (int) tearGeometry.translateY;
		tearView = new TearPreviewView(this, this);
		tearView.setLayoutParams(imageSize);
		container.addView(tearView);
		// For example, a vertical tear of a 400 px wide preview gives a max offset of 133. The
		// listener comes first, so an offset above the max drops to it.
		offsetSeekBar.setMax((isVertical ? imageSize.width : imageSize.height) / 3);
		offsetSeekBar.setOnSeekBarChangeListener(this);
		offsetSeekBar.setProgress(toothDepth);
		// Labels are set here directly because setProgress does not report a value the bar already
		// holds.
		countText.setText(toothCount + "");
		offsetText.setText(toothDepth + "");
	}

	private void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled counts as a picked image, and requestCode is not
		// checked. The full-size bitmap is loaded through MediaStore. The follow-up runs 500 ms
		// later from the view's message queue.
		if (resultCode != RESULT_CANCELED) {
			try {
				sourceBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), data.getData());
				if (sourceBitmap != null) {
					materialView.setImageBitmap(sourceBitmap);
					materialView.postDelayed(new TearRunnable(this), 500);
				} else {
					ToastUtils.show(this,  "图片加载失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.show(this,  "图片加载失败");
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// isVertical is always updated, but limits change only once a preview exists. The new max
		// is a third of the preview width, or of its height when horizontal. For a 400x300
		// preview, switching to horizontal makes the max 100. A depth of 120 is then set down to
		// 100, and onProgressChanged stores it and redraws. Otherwise the preview is just redrawn.
		isVertical = checkedId == R.id.btn_vertical;
		if (tearView != null) {
			if (checkedId == R.id.btn_vertical) {
				offsetSeekBar.setMax(imageSize.width / 3);
			} else {
				offsetSeekBar.setMax(imageSize.height / 3);
			}
			if (offsetSeekBar.getMax() < toothDepth) {
				offsetSeekBar.setProgress(offsetSeekBar.getMax());
			} else {
				tearView.invalidate();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orientationGroup.setOnCheckedChangeListener(this);
		// The count bar is capped at 20 here. The offset bar's max is set later in updateTear,
		// once the preview size is known.
		countSeekBar.setMax(20);
		countSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tear_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.add_tear_image:
			openImagePicker();
			handled = true;
			break;
		case R.id.tear_next_step:
			// Does nothing until a preview exists, but the item is still consumed. If saving
			// fails, an error toast shows and the screen stays open.
			if (tearView != null) {
				Uri[] uris = null;
				try {
					uris = saveTearPieces(tearView.splitBitmaps());
				} catch (FileNotFoundException e) {
					ToastUtils.showError(this, "撕图失败:" + e.getMessage());
					return true;
				}
				// The source is recycled only after all pieces are saved, right before the
				// activity finishes and stops using it.
				BitmapUtils.recycle(sourceBitmap);
				Intent intent = new Intent(this, MakeActivity.class);
				MakeData data = new MakeData(1);
				data.setUris(uris);
				intent.putExtra("makeDataKey", data);
				startActivity(intent);
				finish();
			}
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Each bar updates its own field and label. Both then redraw the preview, if one exists.
		switch (seekBar.getId()) {
		case R.id.sb_count:
			this.toothCount = progress;
			countText.setText(progress + "");
			break;
		case R.id.sb_offset:
			this.toothDepth = progress;
			offsetText.setText(progress + "");
			break;
		}
		if (tearView != null) {
			tearView.invalidate();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

/*
 * Runs a drawing screen built around a DrawPanel with four tool views. Brush and eraser react to
 * clicks. Transform and colour picker react to touch and act only while held. A base image comes
 * either from a MaterialPopup or from the system image picker. The menu can save the drawing or
 * export it to MakeActivity. The saved flag decides whether leaving asks for confirmation first.
 */
package com.peldalix.app.ui.news;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;
import com.peldalix.app.bean.MakeData;
import com.peldalix.app.util.AssetLoader;
import com.peldalix.app.util.ToastUtils;

import java.io.IOException;

@Layout(R.layout.activity_paint)
public class PaintActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, MaterialListener {
	@ViewId(R.id.draw_panel)
	DrawPanel drawPanel;
	@ViewId(R.id.tool_transform)
	private ToolTransformImageView toolTransform;
	@ViewId(R.id.tool_brush)
	private ToolBrushImageView toolBrush;
	@ViewId(R.id.tool_eraser)
	private ToolEraserImageView toolEraser;
	@ViewId(R.id.tool_color_picker)
	private ToolColorPickerImageView toolColorPicker;

	/**
	 * Set only after a successful export and never reset here. Once true, confirmExit closes
	 * without a dialog.
	 */
	private boolean saved;
	MaterialPopup photoHelper;

	/**
	 * When next is true, the exported Uri is wrapped in MakeData(2) and sent to MakeActivity under
	 * "makeDataKey". Otherwise only a toast is shown. A null path shows a toast and leaves saved
	 * unchanged. An IOException shows an error toast and also leaves saved unchanged.
	 */
	private void exportDrawing(boolean next) {
		try {
			Uri path = drawPanel.exportBitmap(next);
			if (path == null) {
				ToastUtils.show(this,  "还没图呢");
			} else {
				if (next) {
					Intent intent = new Intent(this, MakeActivity.class);
					MakeData data = new MakeData(2);
					data.setUri(path);
					intent.putExtra("makeDataKey", data);
					startActivity(intent);
				} else {
					ToastUtils.show(this,  "已经保存到我的素材");
				}
				saved = true;
			}

		} catch (IOException e) {
			ToastUtils.showError(this, "失败:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void confirmExit() {
		// Closes at once when there is no base image drawable or the work is saved. Otherwise a
		// dialog asks first: its positive button finishes through PaintFinishClickListener, and
		// the negative button, with a null listener, just dismisses.
		if (drawPanel.getBasemapView().getDrawable() == null || saved) {
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle("提示")
					.setPositiveButton("确定", new PaintFinishClickListener(this))
					.setNegativeButton("取消", null).setMessage("您的抹图还没保存，确定要退出吗？")
					.create().show();
		}
	}

	private void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		// Request code 1 is not checked when the result comes back.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onMaterialSelected(Bitmap image) {
		drawPanel.getBasemapView().setBitmap(image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is treated as a picked image; requestCode is not
		// checked.
		if (resultCode != RESULT_CANCELED) {
			// The picker is reached from the popup through onLocalMaterialClicked, so the popup is
			// closed before the image loads.
			photoHelper.dismiss();
			// Twice the first value from getScreenSize(). For example, 1080 gives 2160, which is
			// passed to loadBitmap as its size argument.
			int maxDim = this.getScreenSize()[0] * 2;
			Bitmap selectedImage = AssetLoader.loadBitmap(this,	data.getData(), maxDim);
			if (selectedImage == null) {
				ToastUtils.show(this, "图片读取失败");
			} else {
				drawPanel.getBasemapView().setBitmap(selectedImage);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Brush and eraser both set touch status 2. The eraser also flips its checked state and
		// passes it to the base map view, so erasing stays on until it is clicked again.
		case R.id.tool_brush:
			drawPanel.showPanel(v);
			drawPanel.setTouchStatus(2);
			break;
		case R.id.tool_eraser:
			drawPanel.setTouchStatus(2);
			toolEraser.toggle();
			drawPanel.getBasemapView().setEraser(toolEraser.isChecked());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transform and colour picker get touch listeners because they work only while pressed.
		// Brush and eraser get click listeners.
		this.toolTransform.setOnTouchListener(this);
		this.toolBrush.setOnClickListener(this);
		this.toolEraser.setOnClickListener(this);
		this.toolColorPicker.setOnTouchListener(this);
		this.photoHelper = new MaterialPopup(this);
		this.photoHelper.setListener(this);
		// post defers the task to the UI thread's queue, so it runs after onCreate returns.
		drawPanel.post(new SyncHeightTask(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.paint_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back goes through the same confirmation as the home button.
			confirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLocalMaterialClicked(View v) {
		openImagePicker();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			exportDrawing(false);
			break;
		case R.id.make:
			exportDrawing(true);
			break;
		case R.id.photo:
			photoHelper.showAt(this, drawPanel);
			break;
		case android.R.id.home:
			confirmExit();
			break;
		}
		// True is returned for every item, even unmatched ones, so the superclass never sees them.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The colour picker sets status 3 on ACTION_DOWN and forwards every event to the panel. On
		// ACTION_UP it restores the previous status and copies PaintSettings' colour into the
		// brush icon. getAction is compared unmasked, so only single-pointer action codes match.
		if (v.getId() == R.id.tool_color_picker) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawPanel.setTouchStatus(3);
				toolColorPicker.setChecked(true);
				break;
			}
			drawPanel.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				toolColorPicker.setChecked(false);
				drawPanel.revertTouchStatus();
				toolBrush.setColor(PaintSettings.getInstance().getColor());
			}
		} else if (v.getId() == R.id.tool_transform) {
			// Transform only switches status 1 on while pressed and off on release. Its events are
			// not forwarded to the panel.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				toolTransform.setChecked(true);
				drawPanel.setTouchStatus(1);
				break;
			case MotionEvent.ACTION_UP:
				toolTransform.setChecked(false);
				drawPanel.revertTouchStatus();
				break;
			}
		}
		// Consumes every touch on both tools so that no click or long-press follows.
		return true;
	}
}

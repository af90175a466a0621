/*
 * Runs the picture-making screen: the user picks a base image, adds image and text pieces to a
 * MakeLayout on top of it, then previews, shares or saves the result. It listens to three popups,
 * for base images, image pieces and blend modes, and to MakeLayout's selection changes. Images
 * from the system picker come back through onActivityResult with request code 1 for a base image
 * or 2 for a piece. The final image is built by capturing the MakeLayout and cropping it to the
 * area the base image fills on screen. hasSavedOrShared and basemapBitmap decide whether leaving
 * asks for confirmation.
 */
package com.peldalix.app.ui.news;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalix.app.R;
import com.peldalix.app.BaseActivity;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;
import com.peldalix.app.bean.MakeData;
import com.peldalix.app.listener.ShareClickListener;
import com.peldalix.app.util.AssetLoader;
import com.peldalix.app.util.DensityUtils;
import com.peldalix.app.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Layout(R.layout.activity_make)
public class MakeActivity extends BaseActivity implements FaceListener,
		SelectionListener, MaterialListener, BlendModeListener {

	/**
	 * 制作数据
	 */
	private MakeData makeData = null;

	/**
	 * 底图图片控件
	 */
	@ViewId(R.id.iv_basemap)
	private ImageView basemapImage;

	/**
	 * 可制作布局
	 */
	@ViewId(R.id.make_container)
	MakeLayout makeLayout;

	/**
	 * 增加贴图按钮
	 */
	@ViewId(R.id.btn_add_piece)
	private TextView addPieceButton;

	/**
	 * 增加文字按钮
	 */
	@ViewId(R.id.btn_add_text)
	private TextView addTextButton;

	/**
	 * 底部工具行
	 */
	@ViewId(R.id.layout_bottom_tool)
	private FrameLayout bottomToolLayout;

	/**
	 * 文字内容设置控件
	 */
	@ViewId(R.id.layout_text_setting)
	private ScrollView textSettingLayout;

	/**
	 * 输入文本编辑框
	 */
	@ViewId(R.id.et_text)
	private EditText textInput;

	/**
	 * 颜色设置行
	 */
	@ViewId(R.id.grid_colors)
	private GridLayout colorGrid;

	/**
	 * 选择底图窗口
	 */
	private MaterialPopup materialPopup;

	/**
	 * 贴图窗口
	 */
	private FacePopup piecePopup;

	/**
	 * 模式窗口
	 */
	private BlendModePopup modePopup;

	/**
	 * 底图Bitmap
	 */
	private Bitmap basemapBitmap;

	/**
	 * 标记用户是否已经保存或分享
	 */
	private boolean hasSavedOrShared;

	/**
	 * 高清开关
	 */
	private Switch hdSwitch;

	/**
	 * 文字输入对话框
	 */
	AlertDialog textDialog;

	/**
	 * 颜色点击监听器
	 */
	private View.OnClickListener colorClickListener = new ColorClickListener(
			this);

	/**
	 * 选择底图或贴图时启动挑选图片功能
	 */
	private void startPickImage(int requestCode) {
		// requestCode tells onActivityResult how to use the image: 1 for the base image, 2 for a
		// piece.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 新建文字贴图
	 * 
	 * @param text
	 */
	void addTextPiece(CharSequence text) {
		// Blank or whitespace-only text adds no piece.
		if (text == null || text.toString().trim().length() == 0) {
			return;
		}
		makeLayout.addTextPiece(text.toString());
	}

	/**
	 * 初始化颜色设置
	 */
	private void initColors() {
		// Each swatch is a 30 dp square with a 3 dp right margin.
		int childSize = DensityUtils.dip2px(this, 30);
		int rightMargin = DensityUtils.dip2px(this, 3);
		String[] colors = getResources().getStringArray(R.array.colors);
		for (String color : colors) {
			ImageView imageView = new ImageView(this);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = childSize;
			params.height = childSize;
			params.rightMargin = rightMargin;
			imageView.setLayoutParams(params);
			colorGrid.addView(imageView);

			int colorValue = Color.parseColor(color);
			// White uses a drawable resource instead of a plain white background.
			if (colorValue == Color.WHITE) {
				imageView.setBackgroundResource(R.drawable.color_white);
			} else {
				imageView.setBackgroundColor(colorValue);
			}
			// The parsed colour is stored as the view's tag, and all swatches share one listener.
			imageView.setTag(colorValue);
			imageView.setOnClickListener(colorClickListener);
		}
	}

	/**
	 * 加载制作容器数据
	 */
	private void loadMakeData() {
		// With no data in the intent, a default MakeData is used and its type picks the case
		// below.
		makeData = getIntent().getParcelableExtra("makeDataKey");
		if (makeData == null) {
			makeData = new MakeData();
		}

		switch (makeData.getType()) {
		// Types 0 and 1 disable adding pieces and text; onMaterialSelected enables them once a
		// base image is set.
		case 0:
			addPieceButton.setEnabled(false);
			addTextButton.setEnabled(false);
			break;
		case 1:
			addPieceButton.setEnabled(false);
			addTextButton.setEnabled(false);
			Uri[] uriList = makeData.getPieceUris();
			if (uriList != null) {
				for (Uri uri : uriList) {
					// Each piece is loaded at a third of the screen width.
					makeLayout.addImagePiece(AssetLoader.loadBitmap(this, uri, getScreenSize()[0] / 3));
				}
			}
			break;
		case 2:
			// Type 2 loads the base image at full screen width, and leaves the add buttons as they
			// are.
			basemapBitmap = AssetLoader.loadBitmap(this, makeData.getBasemap(), getScreenSize()[0]);
			if (basemapBitmap != null) {
				basemapImage.setImageBitmap(basemapBitmap);
			}
			break;
		}
	}

	/**
	 * 显示文本输入框
	 */
	private void showEnterTextDialog() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.enter_text, null);
		textDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setView(contentView)
				.setPositiveButton("确定", new TextInputDialogListener(this))
				.setNegativeButton("取消", null).create();
		textDialog.setOnShowListener(new TextInputShowListener(this));
		textDialog.show();
	}

	/**
	 * 创建结果图片
	 * 
	 * @return
	 */
	private Bitmap createResultBitmap() {
		// Clearing the selection also tells the listener null, which hides the text settings.
		makeLayout.clearSelection();
		Rect dstRect = basemapImage.getDrawable().getBounds();
		RectF rectF = new RectF(dstRect);
		// Maps the drawable's bounds through the image matrix to get the rectangle the base image
		// fills on screen.
		basemapImage.getImageMatrix().mapRect(rectF);

		// Turning the cache off and on again drops any stale capture, so getDrawingCache shows the
		// current pieces.
		makeLayout.setDrawingCacheEnabled(false);
		makeLayout.setDrawingCacheEnabled(true);

		Bitmap resultBitmap = Bitmap.createBitmap(
				makeLayout.getDrawingCache(), (int) rectF.left,
				(int) rectF.top, (int) rectF.width(), (int) rectF.height());

		// With HD off, the output is scaled back to the base bitmap's own size; for example, a 540
		// px wide base shown 1080 px wide comes out 540 px wide. With HD on, it keeps the
		// on-screen pixel size.
		if (!hdSwitch.isChecked()) {
			resultBitmap = Bitmap.createScaledBitmap(resultBitmap,
					basemapBitmap.getWidth(), basemapBitmap.getHeight(), true);
		}
		return resultBitmap;
	}

	/**
	 * 退出提示
	 */
	private void confirmExit() {
		// With no base image or after a preview, share or save, the activity closes without
		// asking.
		if (basemapBitmap == null || hasSavedOrShared) {
			finish();
			return;
		}

		new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new FinishClickListener(this))
				.setNegativeButton("取消", null).setMessage("您的作品还没分享或保存，确定要退出吗？")
				.create().show();
	}

	@Override
	public void onFaceSelected(Bitmap bitmap) {
		makeLayout.addImagePiece(bitmap);
	}

	@Override
	public void onModeSelected(PorterDuff.Mode mode) {
		makeLayout.setXfermode(mode);
	}

	public void shareImage(Uri imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imagePath);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	@Override
	public void onSelected(TransformImageView piece) {
		if (piece == null) {
			textSettingLayout.setVisibility(View.GONE);
		} else if (piece instanceof TextPiece) {
			textSettingLayout.setVisibility(View.VISIBLE);
			textInput.setText(((TextPiece) piece).getText());
		} else {
			textSettingLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 保存图片到缓存目录中
	 * 
	 * @param bitmap
	 * @return
	 */
	public Uri saveBitmapToCache(final Bitmap bitmap) throws IOException {
		// Always writes the same file name, so each share overwrites the previous cached image.
		String appPath = Environment.getExternalStorageDirectory().getPath();
		String cachePath = appPath + "/peldalix/.cache";
		File file = new File(cachePath + "/shared.png");
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		return Uri.fromFile(file);
	}

	@Override
	public void onMaterialSelected(Bitmap bitmap) {
		basemapBitmap = bitmap;
		basemapImage.setImageBitmap(bitmap);
		// A base image is what enables adding pieces and text.
		addPieceButton.setEnabled(true);
		addTextButton.setEnabled(true);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.mode:
			// Passes the selected piece's mode, or null when nothing is selected.
			modePopup.show(makeLayout.getXfermode(), view);
			break;
		case R.id.flip:
			makeLayout.flipSelected();
			break;
		case R.id.front:
			makeLayout.raiseSelected();
			break;
		case R.id.back:
			makeLayout.lowerSelected();
			break;
		case R.id.remove:
			makeLayout.removeSelected();
			break;
		case R.id.btn_add_basemap:
			materialPopup.showAt(this, view);
			break;
		case R.id.btn_add_piece:
			piecePopup.showAtLocation(view, Gravity.BOTTOM, 0,
					bottomToolLayout.getHeight());
			break;
		case R.id.btn_add_text:
			showEnterTextDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a cancel is handled, and data is read from it.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				materialPopup.dismiss();
				Bitmap bitmap = AssetLoader.loadBitmap(this, data.getData(),
						getScreenSize()[0]);
				if (bitmap == null) {
					ToastUtils.show(this,
							"图片读取失败");
				} else {
					onMaterialSelected(bitmap);
				}
			} else if (requestCode == 2) {
				piecePopup.dismiss();
				Bitmap bitmap = AssetLoader.loadBitmap(this, data.getData(),
						getScreenSize()[0] / 2);
				if (bitmap == null) {
					ToastUtils.show(this,
							"图片读取失败");
				} else {
					onFaceSelected(bitmap);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener must be set before loadMakeData, because adding a piece calls it.
		makeLayout.setOnPieceSelectedListener(this);
		materialPopup = new MaterialPopup(this);
		materialPopup.setHeight(500);
		materialPopup.setListener(this);
		piecePopup = new FacePopup(this);
		piecePopup.setListener(this);
		modePopup = new BlendModePopup(this);
		modePopup.setListener(this);

		// The HD switch sits on the right of the action bar and is read by createResultBitmap.
		hdSwitch = (Switch) LayoutInflater.from(this).inflate(
				R.layout.layout_hd, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.RIGHT);
		actionBar.setCustomView(hdSwitch, layoutParams);

		// Loads the data after the popups and the listener are ready.
		loadMakeData();

		textInput.addTextChangedListener(new TextInputWatcher(this));
		initColors();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.make_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the key-down of back is handled, so a single press asks to confirm once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmExit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onLocalFaceClicked(View view) {
		startPickImage(2);
	}

	@Override
	public void onLocalMaterialClicked(View view) {
		startPickImage(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Every menu action except home needs a base image first.
		if ((basemapBitmap == null) && (id != android.R.id.home)) {
			ToastUtils.show(this, "还没有底图呢");
			return true;
		}

		switch (id) {
		case android.R.id.home:
			confirmExit();
			break;
		case R.id.menu_share:
			try {
				// On failure it shows the error and returns before the saved flag is set.
				shareImage(saveBitmapToCache(createResultBitmap()));
			} catch (Exception e) {
				Toast.makeText(this, "错误:" + e.getMessage(),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return true;
			}
			break;
		case R.id.menu_preview:
			ImageView imageView = new ImageView(this);
			Bitmap bitmap = createResultBitmap();
			imageView.setImageBitmap(bitmap);
			new AlertDialog.Builder(this)
					.setTitle("预览")
					.setPositiveButton(
							"分享",
							new ShareClickListener(this, bitmap,
									"works.png")).setNegativeButton("返回", null)
					.setView(imageView).create().show();
			break;
		case R.id.menu_save:
			Uri resultFile = AssetLoader.saveBitmap(this,
					createResultBitmap(), "works.png");
			Toast.makeText(this,
					resultFile != null ? "保存为：" + resultFile.toString() : "保存失败",
					Toast.LENGTH_LONG).show();
			// A failed save returns before the saved flag is set, so exiting still asks for
			// confirmation.
			if (resultFile == null) {
				return true;
			}
			break;
		}

		// Set after a preview, or a share or save that worked, so confirmExit skips its prompt
		// from then on.
		if (id == R.id.menu_share || id == R.id.menu_preview
				|| id == R.id.menu_save) {
			hasSavedOrShared = true;
		}
		return true;
	}
}

/*
 * Shows a full-width popup with three sliders that edit the shared PaintSettings brush size, blur
 * and alpha and redraw a brush preview. Each slider starts at zero, so a stored minimum per
 * setting converts between slider progress and the real value. syncProgress pushes current
 * settings into the sliders, and the change handler writes back only user changes before
 * forwarding every value to the listener.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.peldalix.app.R;

public class BrushPopupWindow extends PopupWindow implements OnSeekBarChangeListener {
	private BrushChangeListener listener;
	
	private BrushPaintView brushPreview;
	private TextView sizeText;
	private TextView blurText;
	private TextView alphaText;
	private SeekBar sizeSeekBar;
	private SeekBar blurSeekBar;
	private SeekBar alphaSeekBar;
	
	private Context context;
	/**
	 * Offsets added to slider progress to get the real value, since a SeekBar's range starts at
	 * zero.
	 */
	private int sizeMin;
	private int blurMin;
	private int alphaMin;
	

	public BrushPopupWindow(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	/**
	 * The slider covers max minus min steps; with min 1 and max 30, progress runs 0 to 29 and maps
	 * back to sizes 1 to 30.
	 */
	private void setSizeRange(int min, int max) {
		sizeMin = min;
		sizeSeekBar.setMax(max - min);
	}
	
	private void setBlurRange(int min, int max) {
		blurMin = min;
		blurSeekBar.setMax(max - min);
	}
	
	private void setAlphaRange(int min, int max) {
		alphaMin = min;
		alphaSeekBar.setMax(max - min);
	}

	public void initView() {
		listener = new PopupBrushListener(this);
		View contentView = LayoutInflater.from(context).inflate(R.layout.brush_popup, null);
		setContentView(contentView);  
	    // Measures the inflated content with no constraints so its measured size is computed.
	    contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);  
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		brushPreview = (BrushPaintView) contentView.findViewById(R.id.brush_preview);

		sizeText = (TextView) contentView.findViewById(R.id.brush_size_val);
		blurText = (TextView) contentView.findViewById(R.id.brush_blur_val);
		alphaText = (TextView) contentView.findViewById(R.id.brush_alpha_val);

		sizeSeekBar = (SeekBar) contentView.findViewById(R.id.brush_size);
		blurSeekBar = (SeekBar) contentView.findViewById(R.id.brush_blur);
		alphaSeekBar = (SeekBar) contentView.findViewById(R.id.brush_alpha);

		sizeSeekBar.setOnSeekBarChangeListener(this);
		blurSeekBar.setOnSeekBarChangeListener(this);
		alphaSeekBar.setOnSeekBarChangeListener(this);

		// Size starts at 1 so the brush never reaches zero; the float maximum is truncated to an
		// int.
		setSizeRange(1, (int) PaintSettings.getMaxSize(context));
		setBlurRange(0, 50);
		setAlphaRange(0, 100);
	}
	/**
	 * 根据当前画笔设置同步进度条
	 */
	public void syncProgress() {
		// Subtracts each minimum to turn a setting into progress, e.g. brush size 10 gives
		// progress 9. When the value changes, setProgress fires onProgressChanged with fromUser
		// false, which refreshes labels without writing back to PaintSettings.
		sizeSeekBar.setProgress(PaintSettings.getInstance().getBrushSize() - sizeMin);
		blurSeekBar.setProgress(PaintSettings.getInstance().getBlur() - blurMin);
		alphaSeekBar.setProgress(PaintSettings.getInstance().getAlpha() - alphaMin);
		brushPreview.drawBrush();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Picks the setting by the slider's view id; a slider with any other id only triggers the
		// preview redraw.
		int id = seekBar.getId();
		PaintSettings paint=PaintSettings.getInstance();
		switch (id) {
		case R.id.brush_size:
			sizeText.setText(String.valueOf(sizeMin + progress));
			// Only user drags are stored, so syncProgress cannot overwrite settings with the
			// values it just read.
			if (fromUser)
				paint.setBrushSize(sizeMin + progress);

			listener.onBrushSizeChanged(sizeMin + progress, fromUser);
			break;
		case R.id.brush_blur:
			blurText.setText((blurMin + progress) + "%");
			if (fromUser)
				paint.setBlur(blurMin + progress);

			listener.onBrushBlurChanged(blurMin + progress, fromUser);
			break;
		case R.id.brush_alpha:
			alphaText.setText((alphaMin + progress) + "%");
			if (fromUser)
				paint.setAlpha(alphaMin + progress);

			listener.onBrushAlphaChanged(alphaMin + progress, fromUser);
			break;
		}
		brushPreview.drawBrush();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}

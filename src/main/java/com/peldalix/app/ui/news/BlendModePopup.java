/*
 * Shows a list of blend modes just above a parent view and reports the pick. show maps the current
 * Mode to a row, matches the parent's width and places the popup. A row click notifies the
 * listener only when the row changes, passing null for the first row, and always dismisses.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.peldalix.app.R;

public class BlendModePopup extends PopupWindow implements AdapterView.OnItemClickListener{

	private Context context;
    private ListView listView;
    private ModeAdapter adapter;
    private BlendModeListener listener = new NoOpBlendModeListener(this);
    LayoutInflater inflater;
    /**
     * Row of the current mode in modes, set by show and by row clicks.
     */
    int selectedIndex;
    String modeLabels[] = new String[]{"正常", "融合"};
    // the normal mode has no PorterDuff mode
    private Mode modes[] = new Mode[]{null, PorterDuff.Mode.MULTIPLY};
	
	public BlendModePopup(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * Pixels from the parent's top in its window to the display bottom; a 1920 px display and a
	 * parent at y 1700 give 220.
	 */
	private int availableHeight(Context context, View parent) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Point deviceSize = new Point();

		wm.getDefaultDisplay().getSize(deviceSize);
		
		int[] parentLocation = new int[2];
		parent.getLocationInWindow(parentLocation);

		return deviceSize.y - parentLocation[1];

	}
	
	/**
	 * Matches by reference, so a mode absent from modes, such as SCREEN, falls back to row 0.
	 */
	private void selectMode(Mode mode) {
		for (int i=0; i<modes.length; i++) {
			if (modes[i] == mode) {
				selectedIndex = i;
				return;
			}
		}
		
		selectedIndex = 0;
	}
	
	public void initView(){
		inflater = LayoutInflater.from(context);  
		
		View popupView = inflater.inflate(R.layout.popup_mode, null);
		setContentView(popupView);
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		setFocusable(true);
		setTouchable(true);
        setOutsideTouchable(true);
        
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));

        // The layout's root must itself be a ListView for this cast to work.
        listView = (ListView) popupView;
        adapter = new ModeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
	}
	
	public void show(Mode mode, View parent) {
		selectMode(mode);
		
		setWidth(parent.getWidth());
		
		// With BOTTOM gravity the y offset counts up from the screen bottom, so the popup's lower
		// edge sits at about the parent's top.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, availableHeight(context, parent));
	}

	public void setListener(BlendModeListener l) {
		this.listener = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the current row again only closes the popup, with no callback.
		if (position != selectedIndex) {
			selectedIndex = position;
			this.listener.onModeSelected(modes[selectedIndex]);
		}
		
		dismiss();
	}

}

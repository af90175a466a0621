/*
 * Shows a 200 dp high grid of face images loaded from app assets, and reports either a picked face
 * bitmap or a tap on the local-faces button to a listener. initView inflates the layout, fills
 * faces from AssetLoader.listFaces and gives them to a FaceAdapter, which reads faces and inflater
 * from this popup. A grid click decodes the bitmap by name again before notifying and dismissing,
 * while the button click notifies without dismissing.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.peldalix.app.R;
import com.peldalix.app.util.AssetLoader;
import com.peldalix.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FacePopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Context context;
    /**
     * Replaced in initView; FaceAdapter reads this field on every call for its count and items.
     */
    List<String> faces = new ArrayList<String>();
    private FaceAdapter faceAdapter;
    LayoutInflater inflater;
	private FaceListener listener = new NoOpFaceListener(this);
	private GridView facesGrid;
	private ImageButton localPiecesButton;
	
	public FacePopup(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Decodes anew on every call, both for each grid cell and for the picked item.
	 */
	Bitmap loadFace(String name) {
		return AssetLoader.loadBitmap(context.getAssets(), name);
    }
	
	public void initView(){
		inflater = LayoutInflater.from(context);  
		
		View popupView = inflater.inflate(R.layout.popup_faces, null);
		setContentView(popupView);
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		setFocusable(true);
		setTouchable(true);
        setOutsideTouchable(true);
        
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dip2px(context, 200.0F));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));

        setAnimationStyle(R.style.popWindow_animation);
        
        localPiecesButton = (ImageButton) popupView.findViewById(R.id.tab_local_pieces);
        localPiecesButton.setOnClickListener(this);
        
        facesGrid = (GridView) popupView.findViewById(R.id.list_faces);
        faces = AssetLoader.listFaces(context.getAssets());
        faceAdapter = new FaceAdapter(this);
        facesGrid.setAdapter(faceAdapter);
        facesGrid.setOnItemClickListener(this);
	}
	
	public void setListener(FaceListener l) {
		this.listener = l;
	}

	@Override
	public void onClick(View v) {
		// The popup stays open here; closing it is left to the listener.
		this.listener.onLocalFaceClicked(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bitmap face = loadFace(faces.get(position));
		
		this.listener.onFaceSelected(face);
		
		dismiss();
	}

}

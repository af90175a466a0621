package com.peldalix.app.ui.news;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable.AnimationState;
import com.balysv.materialmenu.MaterialMenuDrawable.IconState;

class MenuDrawerListener implements DrawerLayout.DrawerListener {

	final MenuActivity activity;

	MenuDrawerListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerStateChanged(int state) {
		if (state == DrawerLayout.STATE_IDLE) {
			// At idle the icon snaps to whatever drawerOpened currently says.
			if (this.activity.drawerOpened) {
				this.activity.materialMenu.setIconState(IconState.ARROW);
			} else {
				this.activity.materialMenu.setIconState(IconState.BURGER);
			}
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// These two callbacks only flip drawerOpened.
		this.activity.drawerOpened = true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// When drawerOpened is set the value is 2 minus the offset; offset 0.3 gives 1.7. Otherwise
		// the offset passes unchanged.
		this.activity.materialMenu.setTransformationOffset(AnimationState.BURGER_ARROW, this.activity.drawerOpened ? 2 - slideOffset : slideOffset);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		this.activity.drawerOpened = false;
	}
}

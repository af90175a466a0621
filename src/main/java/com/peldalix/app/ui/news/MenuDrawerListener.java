package com.peldalix.app.ui.news;

import android.support.v4.widget.b;
import android.view.View;

import com.balysv.materialmenu.g;
import com.balysv.materialmenu.h;

class MenuDrawerListener implements b {

	final MenuActivity activity;

	MenuDrawerListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int state) {
		// 0: the drawer is idle
		if (state == 0) {
			// At idle the icon snaps to whatever arrowShown currently says.
			if (this.activity.arrowShown) {
				this.activity.materialMenu.a(h.ARROW);
			} else {
				this.activity.materialMenu.a(h.BURGER);
			}
		}
	}

	@Override
	public void a(View drawerView) {
		// These two callbacks only flip arrowShown.
		this.activity.arrowShown = true;
	}

	@Override
	public void a(View drawerView, float slideOffset) {
		// When arrowShown is set the value is 2 minus the offset; offset 0.3 gives 1.7. Otherwise
		// the offset passes unchanged.
		this.activity.materialMenu.a(g.BURGER_ARROW, this.activity.arrowShown ? 2 - slideOffset : slideOffset);
	}

	@Override
	public void b(View drawerView) {
		this.activity.arrowShown = false;
	}
}

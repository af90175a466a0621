/*
 * Caches a grid cell's ImageView so recycled cells skip the lookup.
 */
package com.peldalix.app.ui.news;

import android.widget.ImageView;

class WorkViewHolder
{
	final WorksAdapter adapter;
	WorkViewHolder(WorksAdapter adapter){
		
		this.adapter = adapter;
	}
	ImageView imageView;
}

/*
 * Callback told which transformable piece has just been selected.
 */
package com.peldalix.app.ui.news;

public interface SelectionListener {
	public void onSelected(TransformImageView piece);
}

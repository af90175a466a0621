/*
 * Same grid adapter as SystemMaterial, listing the asset paths under materials/tear instead of
 * materials/system.
 */
package com.peldalix.app.adapter;

import android.content.Context;

import com.peldalix.app.util.AssetLoader;

/**
 * The material images of the assets folder materials/tear.
 */
public class TearMaterial extends SystemMaterial {

	public TearMaterial(Context context) {
		super(context, AssetLoader.listAssets(context.getAssets(), "materials/tear"));
	}
}

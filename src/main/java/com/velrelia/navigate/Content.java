/*
 * One label and icon pair, set once in the constructor and only read afterwards through the two
 * getters.
 */
package com.velrelia.navigate;

import android.graphics.drawable.Drawable;

/**
 * poi类型列表中的一项：名称和图标
 */
public class Content {
	private String poiName;
	private Drawable poiImage;

	public Content(String poiName, Drawable poiImage) {
		this.poiName = poiName;
		this.poiImage = poiImage;
	}

	public String getPoiName() {
		return poiName;
	}

	public Drawable getPoiImage() {
		return poiImage;
	}
}

/* Stand-in for the Baidu map SDK's PopupOverlay: the app never shows it (no showPopup), so there is nothing to hide. */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void hidePop() {
	}
}

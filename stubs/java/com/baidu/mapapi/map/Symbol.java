/* Stand-in for the Baidu map SDK's Symbol: colour and line width of a Graphic. */
package com.baidu.mapapi.map;

public class Symbol {
	Color color;
	int width;

	public class Color {
		public int red, green, blue, alpha;
	}

	public void setPointSymbol(Color color) {
		this.color = color;
	}

	public void setLineSymbol(Color color, int width) {
		this.color = color;
		this.width = width;
	}

	public void setSurface(Color color, int status, int width) {
		this.color = color;
		this.width = width;
	}
}

/*
 * Encodes a Bitmap as PNG bytes in memory, optionally recycling it afterwards.
 */
package com.dravadex.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Utilll {

	// 位图转为PNG字节，recycle为true时随后回收该位图
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			// Recycling must come after compress, which still reads the pixels; the caller must
			// not draw the bitmap after this.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}

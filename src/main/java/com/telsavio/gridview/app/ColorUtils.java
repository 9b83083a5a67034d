package com.telsavio.gridview.app;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * The opposite colour on each RGB channel, alpha kept: black gives white.
	 */
	public static int getComplimentColor(int color) {
		// Each channel becomes 255 minus itself, so 0x3366CC turns into 0xCC9933.
		return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
	}
}

/*
 * Three shared opaque colors, with each channel given as a 0–255 value divided by 255.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.Color;

public class PaletteColors {

	static public Color GOLD = new Color(1, 216/255f, 0, 1);
	static public Color RED = new Color(245/255f, 38/255f,9/255f, 1);
	static public Color CYAN = new Color(34/255f, 213/255f, 243/255f, 1);

}

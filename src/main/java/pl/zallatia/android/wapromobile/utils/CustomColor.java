/*
 * Fixed colour values as ARGB ints: white for window titles and a palette of named series colours
 * built with Color.rgb. The class holds only constants; nothing here chooses or cycles through
 * them.
 */
package pl.zallatia.android.wapromobile.utils;

import android.graphics.Color;

public class CustomColor {
	public static final int WindowTitleColor = Color.WHITE;
	
	/**
	 * Color.rgb packs the three channel bytes with full alpha into one int, so each value can go
	 * straight to setters that take a colour int.
	 */
	public static final int SeriesColorRed = Color.rgb(0xC0, 0x01, 0x00);
	public static final int SeriesColorBlue = Color.rgb(0x58, 0x8E, 0xC8);
	
	public static final int SeriesColorGreen = Color.rgb(0x82, 0xB4, 0x03);
	public static final int SeriesColorYellow = Color.rgb(0xDA, 0xA5, 0x0D);
	
	public static final int SeriesColorOrange = Color.rgb(0xE4, 0x63, 0x07);
	public static final int SeriesColorSkyBlue = Color.rgb(0x00, 0x70, 0xC0);
	
	public static final int SeriesColorSilver = Color.rgb(0xAE, 0xAE, 0xAE);
	/**
	 * Built through Color.rgb, this is opaque black, unlike a plain int 0, which would be fully
	 * transparent.
	 */
	public static final int SeriesColorBlack = Color.rgb(0x0, 0x0, 0x0);
	
	public static final int SeriesColorCarmine = Color.rgb(0x8A, 0x2E, 0x4E);
	public static final int SeriesColorPink = Color.rgb(0xE0, 0x4A, 0x51);
	
	public static final int SeriesColorHoney = Color.rgb(0xED, 0xA1, 0x17);
	public static final int SeriesColorCinnabar = Color.rgb(0xD0, 0x49, 0x00);
	
	public static final int SeriesColorGrey = Color.rgb(0x66, 0x66, 0x66);
	public static final int SeriesColorNavyBlue = Color.rgb(0x35, 0x43, 0x69);
	
	public static final int SeriesColorMalachite = Color.rgb(0x04, 0x69, 0x64);
	public static final int SeriesColorTurquoise = Color.rgb(0x30, 0x80, 0x33);
	
	public static final int SeriesColorSeaGreen = Color.rgb(0x31, 0x85, 0x9B);
	public static final int SeriesColorOlive = Color.rgb(0x62, 0x7E, 0x26);
	
	public static final int SeriesColorViolet = Color.rgb(0x77, 0x2B, 0x9A);
	public static final int SeriesColorIndigo = Color.rgb(0x54, 0x29, 0x75);
}

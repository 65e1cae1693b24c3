/*
 * Supplies chart series colors by index. The first twenty indexes take fixed named colors, and
 * higher ones pick from a grid of opaque RGB colors that is filled only when a collection needs
 * more than the fixed list. The grid and its fill count are static, so every instance shares them.
 */
package pl.zallatia.android.wapromobile.charts;

import android.graphics.Color;

import pl.zallatia.android.wapromobile.utils.CustomColor;

public class PalletColorGenerator {
	
	private static int[] seriesColors = new int[] { CustomColor.SeriesColorSkyBlue,  
	    CustomColor.SeriesColorGreen, 
	    CustomColor.SeriesColorHoney , 
	    CustomColor.SeriesColorRed, 
		CustomColor.SeriesColorViolet, 
		CustomColor.SeriesColorNavyBlue, 
		CustomColor.SeriesColorGrey, 
		CustomColor.SeriesColorSeaGreen, 
		CustomColor.SeriesColorCarmine, 
		CustomColor.SeriesColorOrange, 
		CustomColor.SeriesColorPink,
		CustomColor.SeriesColorYellow, 
		CustomColor.SeriesColorOlive,
		CustomColor.SeriesColorBlue, 
		CustomColor.SeriesColorIndigo, 
		CustomColor.SeriesColorTurquoise, 	   
	  	CustomColor.SeriesColorSilver, 
	  	CustomColor.SeriesColorMalachite,		 
	  	CustomColor.SeriesColorCinnabar,
	  	CustomColor.SeriesColorBlack };
	
	private static int MAX = 236000;
	private static int[] tab = new int[MAX];
	private static int filled = 0;
	
	private int _collectionSize;
	
	public PalletColorGenerator(int collectionSize) {
		_collectionSize = collectionSize > MAX ? MAX : collectionSize;
		initializePallete();
	}
	
	private void initializePallete() {
		// Collections of up to 19 items never build the grid.
		if (_collectionSize > seriesColors.length - 1)
			createUniqueColors();
	}
	
	public int getColor(int index) {
		int result = -1;
		int position = -1;
		
		if (index > seriesColors.length - 1) {

			int value = index > MAX ? MAX : index;
			// Integer division spreads indexes across the grid: with 100 items, 216000 / 102 =
			// 2117, so index 50 reads tab[105850].
			position = filled / (_collectionSize + 2) * value;
			result = tab[position];
			
		} else
			result = seriesColors[index];
		
		return result;
	}

	private void createUniqueColors(){
		int i = 0;

		// Steps of 4 from 16 to 252 give 60 levels per channel, so the loops write 60*60*60 =
		// 216000 colors and filled ends at 216000.
		for (int r = 16; r < 255; r+=4) {
		    for (int g = 16; g < 255; g+=4) {
		        for (int b = 16; b < 255; b+=4) {
		            int color = Color.argb(255, r, g, b);
		            tab[i] = color;
		            i++;
		        }
		    }
		}
		filled = i;
	}
}

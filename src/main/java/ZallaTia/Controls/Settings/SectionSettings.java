/*
 * Minimum section height, read once from DisplayMeasure's title height.
 */
package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

public class SectionSettings {
	// Minimalna wysokość sekcji
	public static final int MinimumHeight = DisplayMeasure.getInstance().getTitleHeight();
}

/*
 * Holds fixed, fully opaque colours as packed ARGB ints, because Color.rgb always sets alpha to
 * 255. Most come in pairs whose names mark a first and a second line.
 */
package ZallaTia.Common;

import android.graphics.Color;

/**
 * Colours of the two-line dividers and bars drawn by DividerDrawable and its users.
 */
public class CustomColor {
	/**
	 * Stands alone, with no partner line colour.
	 */
	public static final int ActionBarBackgroundNormal = Color.rgb(29, 58, 98);

	public static final int FilterBottomBarTopDividerFirstLine = Color.rgb(42, 142, 168);
	public static final int FilterBottomBarTopDividerSecondLine = Color.rgb(150, 214, 230);

	public static final int WizardSelectedStepFirstLine = Color.rgb(183, 188, 198);
	public static final int WizardSelectedStepSecondLine = Color.rgb(255, 255, 255);

	public static final int ErrorBottomBarTopDividerFirstLine = Color.rgb(168, 25, 29);
	public static final int ErrorBottomBarTopDividerSecondLine = Color.rgb(240, 160, 160);

	public static final int ErrorListDividerFirstLine = Color.rgb(230, 200, 200);
	public static final int ErrorListDividerSecondLine = Color.rgb(255, 255, 255);

	/**
	 * The warning bar has only one divider line; its second colour fills the bar behind it
	 * instead.
	 */
	public static final int WarningBottomBarTopDividerLine = Color.rgb(232, 197, 78);
	public static final int WarningBottomBarBackground = Color.rgb(255, 251, 219);

	/**
	 * Named top and bottom rather than first and second, but paired the same way.
	 */
	public static final int DarkReplicationSeparatorTopLineColor = Color.rgb(11, 42, 85);
	public static final int DarkReplicationSeparatorBottomLineColor = Color.rgb(104, 123, 149);

	public static final int LightGreyAboutProgramSeparatorLine = Color.rgb(214, 217, 222);
	public static final int LightGreyAboutProgramSeparatorBottomLine = Color.rgb(255, 255, 255);
}

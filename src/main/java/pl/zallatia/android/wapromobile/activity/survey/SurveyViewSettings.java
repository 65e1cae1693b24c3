/*
 * Holds fixed colours, text sizes, paddings, length limits and field mapping names for the survey
 * screens, on top of the photo-edit ViewSettings base. The paddings and row height are scaled
 * through the shared DisplayMeasure instance. All values are computed once when the class is first
 * loaded, so display metrics must be ready before any field here is touched.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.PhotoEdit.ViewSettings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import pl.zallatia.android.wapromobile.R;

public class SurveyViewSettings extends ViewSettings {

	public static final int TitleColor = Color.rgb(0x00, 0x00, 0x00);
	
	public static final int BackgroundColor = Color.rgb(0xf2, 0xf3, 0xf4);
	public static final int DescriptionBackgroundColorBegin = Color.rgb(0xe9, 0xf2, 0xfc);
	public static final int DescriptionBackgroundColorEnd = Color.rgb(0xda, 0xec, 0xff);
	public static final int InformationColor = Color.rgb(0x00, 0x00, 0x00);

	public static final int ActionIconResId = R.drawable.ico_more_horizontal;
	public static final int ErrorBackground = Color.rgb(0xff, 0xe4, 0xe5);
	
	/**
	 * scalePixelLength turns each design length into a device-scaled value once, at class load.
	 * The result then stays fixed for the life of the process.
	 */
	public static final int VerticalTextValuePadding = DisplayMeasure.getInstance().scalePixelLength(5);
	
	public static final int VerticalEntryPadding = DisplayMeasure.getInstance().scalePixelLength(8);
	public static final int ReqLabelPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	public static final int TopPadding = DisplayMeasure.getInstance().scalePixelLength(17);
	public static final int BottomPadding = DisplayMeasure.getInstance().scalePixelLength(11);
	public static final int LeftPadding = DisplayMeasure.getInstance().scalePixelLength(5);	
	
	public static final int ExpandablePanelPadding = DisplayMeasure.getInstance().scalePixelLength(2);
	
	public static final float TitleSize = 14.7f;
	
	public static final String RequirementText = "*";
	public static final float RequirementTextSize = 12.0f;
	
	public static final int GoToDescriptionColor = Color.rgb(0x66, 0x66, 0x66);
	public static final float GoToDescriptionSize = 12.0f;
	public static final int GoToVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	
	/**
	 * One gradient instance, running from DescriptionBackgroundColorBegin at the top to
	 * DescriptionBackgroundColorEnd at the bottom, is created at class load. It is shared by
	 * everything that reads this field.
	 */
	public static final Drawable DescriptionBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
			new int[] { DescriptionBackgroundColorBegin, DescriptionBackgroundColorEnd });
	
	public static final int ListIconPadding = DisplayMeasure.getInstance().scalePixelLength(4);	
	public static final int MinRowHeight = DisplayMeasure.getInstance().scalePixelLength(37);
	
	/**
	 * Text limits: at most three displayed lines, and 500 characters for text values and for
	 * remarks.
	 */
	public static final int MaxTextLines = 3;
	public static final int MaxTextValueLength = 500;
	public static final int RemarksMaxLength = 500;
	
	/**
	 * Field names used to map remarks and text answer values.
	 */
	public static final String RemarksFieldMapping = "Remarks";	
	public static final String TextMapping = "TextValue";
	
}

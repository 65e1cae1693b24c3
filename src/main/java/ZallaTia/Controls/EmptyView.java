/*
 * A Label that fills its parent and shows a centred, bold, gray placeholder message on a light
 * background, with a faint white shadow. Both constructors run initialize after the Label
 * constructor, so text and style from XML attributes are replaced.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.FontManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class EmptyView extends Label {

	private static final int BackgroundColor = Color.rgb(242, 243, 244);
	/**
	 * Computed when the class loads, so DisplayMeasure must already have its density. Example:
	 * density 3 gives 0.67 * 3 + 0.5 = 2.51 px.
	 */
	private static final float ShadowD = DisplayMeasure.getInstance().scalePixelLength(0.67f);
	private static final int ShadowColor = Color.argb(192, 255, 255, 255);
	private static final int DefaultTextColor = 0xff666666;
	/**
	 * Resolved through Dictionary once, when the class loads, so every instance shows the same
	 * text.
	 */
	private static final String DefaultEmptyInfoText
			= Dictionary.getInstance().translate("ed26d0f6-a135-44ce-9bb9-a445eae5c9ca", "Brak elementów do wyświetlenia", ContextType.UserMessage);
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(7);
	protected static final float LabelTextSize = 14;

	public EmptyView(Context context) {
		super(context);
		initialize(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setBackgroundColor(BackgroundColor);
		setGravity(Gravity.CENTER);
		setText(DefaultEmptyInfoText);
		// Example: 14 * 1.05 gives 14.7, which setTextSize reads as sp.
		float fontSize = (float)(LabelTextSize * 1.05);
		setTextSize(fontSize);
		setTextColor(DefaultTextColor);
		setTypeface(FontManager.getInstance().getFont(Typeface.BOLD));
		setPadding(Padding, Padding, Padding, Padding);
		// Radius 1, offset ShadowD right and down.
		setShadowLayer(1, ShadowD, ShadowD, ShadowColor);
	}
}

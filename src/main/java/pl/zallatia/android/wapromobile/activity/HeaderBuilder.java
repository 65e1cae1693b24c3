/*
 * Builds a header row: a square icon, a stretching block with a bold one-line name over a two-line
 * description, and an optional clickable second icon. build creates new views each time and keeps
 * the two labels in fields. setName and setDescription therefore work only after build, and they
 * change the labels from the latest build. The optional icon carries the given click listener and
 * tag, so one listener can tell headers apart.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import pl.zallatia.android.wapromobile.activity.survey.SurveyViewSettings;

public class HeaderBuilder implements IBuilder
{
	private final Context _context;
	private final int _resId;
	private final Integer _additionalResId;
	private final View.OnClickListener _additionalViewClicked;
	private Object _additionalTag;
	
	private Label _nameLabel;
	private Label _descriptionLabel;
	
	public HeaderBuilder(Context context, int resId)
	{
		// No additional icon: the null resource id leaves it out of build.
		this(context, resId, null, null, null);
	}
	
	public HeaderBuilder(Context context, int resId, Integer additionalResId, View.OnClickListener additionalViewClicked, Object additionalTag)
	{
		this._context = context;
		this._resId = resId;
		this._additionalResId = additionalResId;
		this._additionalViewClicked = additionalViewClicked;
		this._additionalTag = additionalTag;
	}
	
	
	@Override
	public View build()
	{
		Panel mainPanel = new Panel(_context);
		initializeMainPanel(mainPanel);
		
		ImageView userImage = new ImageView(_context);
		initializeImage(userImage, _resId);	
		
		Panel tilePanel = new Panel(_context);
		initializeTilePanel(_context, tilePanel);			
		
		mainPanel.addView(userImage);
		mainPanel.addView(tilePanel);
		
		// The second icon is added last, so it sits at the right end of the row.
		if (_additionalResId != null)
		{
			ImageView additonalImage = new ImageView(_context);
			initializeImage(additonalImage, _additionalResId);	
			
			additonalImage.setClickable(true);
			additonalImage.setOnClickListener(_additionalViewClicked);
			additonalImage.setTag(_additionalTag);
			
			mainPanel.addView(additonalImage);
		}
		
		return mainPanel;
	}
	
	private void initializeImage(ImageView imageView, int resource)
	{
		// Icons are 64 units square after scaling, with horizontal padding taken from
		// SurveyViewSettings.
		int dim = DisplayMeasure.getInstance().scalePixelLength(64);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(dim, dim));
		imageView.setImageResource(resource);
		imageView.setPadding(SurveyViewSettings.HorizontalPadding, 0, SurveyViewSettings.HorizontalPadding, 0);
	}
	
	private void initializeTilePanel(Context context, Panel panel)
	{
		// Weight 1 makes this block take the width left over between the icons.
		panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_VERTICAL);
		
		_nameLabel = new Label(context);
		initializeTitleTitleNameLabel(context, _nameLabel);		
		
		_descriptionLabel = new Label(context);
		initializeTitleTitleDescriptionLabel(context, _descriptionLabel);
				
		panel.addView(_nameLabel);
		panel.addView(_descriptionLabel);
	}
	
	private void initializeTitleTitleDescriptionLabel(Context context, Label label)
	{                
    	label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        label.setTextColor(SurveyViewSettings.DescriptionColor);
        label.setTextSize(12f);
        // Two fixed lines keep the header height the same whatever the description length.
        label.setLines(2);
	}

	private void initializeTitleTitleNameLabel(Context context, Label label)
	{                
    	label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        label.setTextColor(SurveyViewSettings.TitleColor);
        label.setTypeface(Typeface.BOLD);
        label.setTextSize(14.7f);   
        // Long names are cut to one line that ends in an ellipsis.
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	private void initializeMainPanel(Panel panel)
	{
		panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setPadding(0, SurveyViewSettings.TopPadding, 0, SurveyViewSettings.BottomPadding);
		panel.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public void setName(String name)
	{
		// Fails if called before build, since the label is created there.
		_nameLabel.setText(name);
	}

	public void setDescription(String description)
	{
		_descriptionLabel.setText(description);
		// Only null hides the label, and GONE also removes the space it would take.
		int visible = description == null ? View.GONE : View.VISIBLE;
		_descriptionLabel.setVisibility(visible);
	}
}

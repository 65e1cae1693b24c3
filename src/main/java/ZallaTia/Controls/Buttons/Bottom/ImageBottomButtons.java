/*
 * Implements the bottom bar with image buttons. createButtons makes a blue action button and a
 * grey cancel button, both hidden and of equal weight. The drawable setters set the image and
 * raise the button's minimum width to the drawable's. The text setters do nothing, so nothing here
 * makes the buttons visible; callers must show them through the base class visibility methods.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ImageBottomButtons extends BottomButtons {
	public ImageBottomButtons(final Context context) {
		super(context);
	}

	public ImageBottomButtons(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void createButtons(final Context context) {
		ImageButton actionButton = new ImageButton(context);
		actionButton.setButtonStyle(ButtonStyle.Blue);
		// Both buttons use a weight of 0.5, so they split the free width evenly.
		actionButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		// Both buttons start GONE, and setting a drawable does not change that.
		actionButton.setVisibility(View.GONE);
		_actionButton = actionButton;

		ImageButton cancelButton = new ImageButton(context);
		cancelButton.setButtonStyle(ButtonStyle.Grey);
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		cancelButton.setVisibility(View.GONE);
		_cancelButton = cancelButton;
	}
	
	private ImageButton getActionButton() {
		// Safe only because createButtons stores ImageButton instances in both fields.
		return (ImageButton)_actionButton;
	}
	
	private ImageButton getCancelButton() {
		return (ImageButton)_cancelButton;
	}
	
	@Override
	public void setActionButtonStyle(ButtonStyle style) {
		getActionButton().setButtonStyle(style);
	}

	@Override
	public void setCancelButtonStyle(ButtonStyle style) {
		getCancelButton().setButtonStyle(style);
	}
	
	/**
	 * Ustawia rysunek dla przycisku akcji.
	 * @param drawable
	 */
	public void setActionButtonDrawable(Drawable drawable) {
		// The minimum width is read from the drawable, so the button is never narrower than the
		// image. A null drawable throws here, before the button changes.
		int minWidth = drawable.getMinimumWidth();
		getActionButton().setImageDrawable(drawable);
		getActionButton().setMinimumWidth(minWidth);
	}
	
	/**
	 * Ustawia rysunek dla przycisku anulowania.
	 * @param drawable
	 */
	public void setCancelButtonDrawable(Drawable drawable) {
		int minWidth = drawable.getMinimumWidth();
		getCancelButton().setImageDrawable(drawable);
		getCancelButton().setMinimumWidth(minWidth);
	}

	@Override
	public void setActionButtonText(String text) {
		//Przyciski obrazkowe nie maja tekstu
	}

	@Override
	public void setCancelButtonText(String text) {
		//Przyciski obrazkowe nie maja tekstu
	}
}

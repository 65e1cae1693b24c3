/*
 * Implements the bottom bar with text buttons. createButtons makes a blue action button and a grey
 * cancel button, with the resource text color, the shared text size and equal weight, and leaves
 * both hidden. Each text setter sets the label and switches visibility: null text hides the
 * button, and any non-null text, even an empty string, shows it.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TextBottomButtons extends BottomButtons {
	public TextBottomButtons(final Context context) {
		super(context);
	}

	public TextBottomButtons(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void createButtons(final Context context) {
		// The color is read once from resources and shared by both buttons.
		int textColor = this.getResources().getColor(R.color.ButtonTextColor);

		Button actionButton = new Button(context);
		actionButton.setButtonStyle(ButtonStyle.Blue);
		// Both buttons use a weight of 0.5, so the row is divided evenly between them.
		actionButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		actionButton.setTextColor(textColor);
		actionButton.setTextSize(ButtonTextSize);
		// Both buttons stay hidden until their text is set.
		actionButton.setVisibility(View.GONE);
		_actionButton = actionButton;

		Button cancelButton = new Button(context);
		cancelButton.setButtonStyle(ButtonStyle.Grey);
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		cancelButton.setTextColor(textColor);
		cancelButton.setTextSize(ButtonTextSize);
		cancelButton.setVisibility(View.GONE);
		_cancelButton = cancelButton;
	}
	
	public Button getActionButton() {
		return (Button)_actionButton;
	}
	
	public Button getCancelButton() {
		return (Button)_cancelButton;
	}

	@Override
	public void setActionButtonStyle(ButtonStyle style) {
		getActionButton().setButtonStyle(style);
	}

	@Override
	public void setActionButtonText(final String text) {
		getActionButton().setText(text);
	
		// For example, setActionButtonText("OK") shows the button and setActionButtonText(null)
		// makes it GONE.
		boolean textIsNotNull = text != null;
		getActionButton().setVisibility( textIsNotNull ? View.VISIBLE : View.GONE );
	}

	/**
	 * Ustawia styl dla przycisku anulowania. 
	 * 
	 * @param style Styl
	 */
	@Override
	public void setCancelButtonStyle(ButtonStyle style) {
		getCancelButton().setButtonStyle(style);
	}

	@Override
	public void setCancelButtonText(final String text) {
		getCancelButton().setText(text);
	
		boolean textIsNotNull = text != null;
		getCancelButton().setVisibility( textIsNotNull ? View.VISIBLE : View.GONE );
	}
}

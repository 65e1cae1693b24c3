/*
 * A MessagePopup whose text view switches between two inline-error backgrounds, depending on
 * whether the popup sits above or below its anchor. fixDirection sets the matching drawable and
 * records the side. update rechecks isAboveAnchor after each reposition and switches only when the
 * side changed.
 */
package ZallaTia.Controls;

import android.graphics.drawable.Drawable;

public class ErrorPopup extends MessagePopup {

	private Drawable _errorDrawable;
	private Drawable _errorAboveDrawable;
	/**
	 * Starts false, matching the below-anchor background that ControlExtension gives the popup's
	 * text.
	 */
	private boolean _above = false;

	public ErrorPopup(Label textControl) {
		super(textControl);

		initializeDrawables();
	}

	public ErrorPopup(Label textControl, int width, int height) {
		super(textControl, width, height);

		initializeDrawables();
	}

	/**
	 * Uses _textView, which the MessagePopup constructor has set; each drawable is loaded once per
	 * popup.
	 */
	private void initializeDrawables() {
		if (_errorDrawable == null) {
			_errorDrawable = _textView.getResources().getDrawable(R.drawable.popup_inline_error);
		}

		if (_errorAboveDrawable == null) {
			_errorAboveDrawable = _textView.getResources().getDrawable(R.drawable.popup_inline_error_above);
		}
	}

	public void fixDirection(boolean above) {
		_above = above;

		if (above) {
			_textView.setBackgroundDrawable(_errorAboveDrawable);
		} else {
			_textView.setBackgroundDrawable(_errorDrawable);
		}
	}

	@Override
	public void update(int x, int y, int width, int height, boolean force) {
		super.update(x, y, width, height, force);

		boolean aboveAnchor = isAboveAnchor();

		if (aboveAnchor != _above) {
			fixDirection(aboveAnchor);
		}
	}
}

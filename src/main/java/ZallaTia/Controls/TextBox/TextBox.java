/*
 * Plain text control that can add keyboard flags to its input type. On every text change it calls
 * the value-changed listener, raises a TextValue property change, hides the error and passes the
 * text to the callback, in that order.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.KeyboardType;

import android.content.Context;
import android.util.AttributeSet;

public class TextBox extends BaseTextBox {
	public TextBox(Context context) {
		super(context);
	}

	public TextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setKeyboardType(KeyboardType keyboardType) {
		int actualInputType = this.getInputType();

		// The flags are OR-ed in, so earlier keyboard types stay set and nothing here clears them.
		actualInputType |= keyboardType.getValue();
		this.setInputType(actualInputType);
		_lastInputType = actualInputType;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// An exception from any listener goes to ExceptionHandler, and the callbacks after it are
		// skipped.
		try {
			if (_valueChanged != null)
				_valueChanged.valueChanged();
			this.onPropertyChange("TextValue", text.toString());

			if (_controlExtension != null)
				_controlExtension.hideError();

			if (_onTextChanged != null)
				_onTextChanged.changed(text.toString());

		} catch (Exception exception) {
			ExceptionHandler.handleException(exception);
		}

	}

}

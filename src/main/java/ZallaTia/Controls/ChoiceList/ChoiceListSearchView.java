/*
 * A search bar on a blue strip holding a text box and a cancel button. Each text change is turned
 * into a ChoiceListFilter on the DisplayValue mapping and handed to the OnSearchChanged handler,
 * or into clearSearch when the text is empty. The cancel button empties the text box. With no
 * handler set, text changes do nothing, the cancel button's enabled state included.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterValue;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ChoiceListSearchView extends LinearLayout {
	private static final int BlueBackgroundColor = Color.rgb(11, 42, 85); 
	/**
	 * Paddings and bar height are given as base lengths (10, 6, 58) and scaled for the display by
	 * DisplayMeasure.
	 */
	private static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int VerticalPadding = DisplayMeasure.getInstance().scalePixelLength(6);
	private static final String CancelText = Dictionary.getInstance().translate("4aae815e-7fa4-43c2-911e-e1df09525eac", "Anuluj", ContextType.UserMessage);
	
	private Button _cancelButton;
	private TextBox _textBox;
	private OnSearchChanged _onSearchChanged;
	
	private View.OnClickListener _cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_textBox.setText("");
		}
	};
	
	private OnValueChanged _textChanged = new OnValueChanged() {
		@Override
		public void valueChanged() throws LibraryException {
			if (_onSearchChanged != null) {
				String searchString = _textBox.getTextValue();
				_cancelButton.setEnabled(searchString != null);
				
				// Null and empty text are treated alike and end the search rather than filtering
				// with an empty string.
				if (searchString == null || searchString.length() == 0) {
					_onSearchChanged.clearSearch();
				}
				else {
					ChoiceListFilter filter = createFilter(searchString);
					_onSearchChanged.searchChanged(filter);
				}
			}
		}
	};

	public ChoiceListSearchView(Context context) {
		super(context);
		initialize(context);
	}

	private ChoiceListFilter createFilter(String searchString) throws LibraryException {
		FilterValue filterValue = new FilterValue(searchString);
		ChoiceListFilter filter = new ChoiceListFilter(ChoiceListFilter.DisplayValueMapping, filterValue); 
		return filter;
	}

	private void initButton(Context context) {
		_cancelButton = new Button(context);
		_cancelButton.setButtonStyle(ButtonStyle.Grey);
		// The button starts disabled; only the text change listener enables it.
		_cancelButton.setEnabled(false);
		_cancelButton.setText(CancelText);
		
		_cancelButton.setOnClickListener(_cancelClick);
	}

	private void initialize(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayMeasure.getInstance().scalePixelLength(58)));
		setGravity(Gravity.CENTER);
		setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		setBackgroundColor(BlueBackgroundColor);
		
		initTextBox(context);
		initButton(context);
		
		// dokładamy kolejno
		addView(_textBox);
		addView(_cancelButton);
	}

	private void initTextBox(Context context) {
		_textBox = new TextBox(context);
		// Weight 1 lets the text box take the width the button leaves free.
		_textBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		_textBox.setOnValueChanged(_textChanged);
	}
	
	public void setOnSearchChanged(OnSearchChanged handler) {
		_onSearchChanged = handler;
	}
}

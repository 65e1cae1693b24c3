/*
 * Opens a date picker when its view is clicked and writes the picked date into a text box as
 * year-month-day.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.DatePicker.DatePickerControl;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.TextBox.TextBox;

import android.view.View;

import java.util.Formatter;

public class AttributeTextChangedListener implements View.OnClickListener {

    private TextBox textBox;
    private DatePickerView datePicker;

    public AttributeTextChangedListener(TextBox textBox, DatePickerView datePicker) {
    	this.textBox = textBox;
    	this.datePicker = datePicker;
		// Field initializers have already run before this body, so the listener passed here is not
		// null.
		datePicker.setCustomOnDateChangedListener(_dateChangedListener);
    }
    
	@Override
	public void onClick(View v) {
		if(datePicker != null) {
			datePicker.show();
		}
	}

	private final DatePickerControl.OnDateChangedListener _dateChangedListener = new DatePickerControl.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePickerControl sender, int year, int monthOfYear, int dayOfMonth) {
			try {
				StringBuilder arrivalDate = new StringBuilder();
				Formatter formatter = new Formatter(arrivalDate);
				// The picker's month index starts at zero, hence the +1; %02d pads to two digits,
				// so month index 2 and day 7 give "03" and "07".
				formatter.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				textBox.setText(arrivalDate.toString());
			} catch (Exception ex) {
				// Failures go to the shared handler instead of escaping the callback.
				ExceptionHandler.handleException(ex);
			}
		}
	};
}

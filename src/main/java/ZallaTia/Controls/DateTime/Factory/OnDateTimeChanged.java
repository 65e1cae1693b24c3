package ZallaTia.Controls.DateTime.Factory;

import java.util.Calendar;

/**
 * Called with a copy of the picked date and time whenever the user changes it.
 */
public interface OnDateTimeChanged {
	/**
	 * This is called after the value has been moved within the minimum and maximum dates.
	 */
	void changed(Calendar calendar);
}

/*
 * Pairs each day-report state with a fixed integer code, and getStatus converts a code back to its
 * state.
 */
package pl.zallatia.android.wapromobile.entity.dayreport;

public enum DayReportStatus {

	Opened(0),
	Closed(1);

	private int _value;
	
	/**
	 * Linear scan over values(); a code with no matching constant, such as 2, yields null.
	 */
	public static DayReportStatus getStatus(int value){
		for (DayReportStatus status : DayReportStatus.values()){
			if (status.getValue() == value)
				return status;
		}
		return null;
	}
	
	DayReportStatus(int value) {
		this._value = value;
	}
	
	public int getValue() {
		return this._value;
	}
}

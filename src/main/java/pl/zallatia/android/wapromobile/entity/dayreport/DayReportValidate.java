/*
 * Outcome codes for day-report validation, each with a fixed integer; the codes skip 4, so from
 * TooLargeDistanceOnStart onward getValue() differs from ordinal().
 */
package pl.zallatia.android.wapromobile.entity.dayreport;

public enum DayReportValidate {

	OK(0),
	NotCommencedVisists(1),
	Commenced(2),
	NotThisDate(3),	
	TooLargeDistanceOnStart(5),
	TooLargeDistanceOnEnd(6),
	MoreThanTheeDays(7);    //Próba otwarcia tyngodnia większej ilości dni niż 3.

	private int _value;
	
	DayReportValidate(int value) {
		this._value = value;
	}
	
	public int getValue() {
		return this._value;
	}
}

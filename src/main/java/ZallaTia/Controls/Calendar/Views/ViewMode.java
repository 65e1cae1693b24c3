package ZallaTia.Controls.Calendar.Views;

/**
 * Możliwe tryby wyświetlania kalendarza
 */
public enum ViewMode {

	/**
	 * Kalendarz dzienny
	 */
	DayView,

	/**
	 * Lista aktywności
	 */
	ListView,

	/**
	 * Kalendarz miesięczny
	 */
	MonthView,

	/**
	 * Kalendarz tygodniowy
	 */
	WeekView

}

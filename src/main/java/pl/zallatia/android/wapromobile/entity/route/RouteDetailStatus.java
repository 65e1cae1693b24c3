/*
 * Maps the integer visit status stored in RouteDetail to a named value and its description text.
 */
package pl.zallatia.android.wapromobile.entity.route;

public enum RouteDetailStatus {

    NotCommenced(0, RouteDetail.RouteDetailStatusNotCommenced),
    Commenced(1, RouteDetail.RouteDetailStatusCommenced),
    Finished(2, RouteDetail.RouteDetailStatusFinished),
    LockNoVisit(3, RouteDetail.RouteDetailStatusLockNoVisit),
    New(99, RouteDetail.RouteDetailStatusNew);

	private int _value;

	private String _description;

	/**
	 * Linear scan over all values; an unmatched code such as 4 yields null rather than an
	 * exception.
	 */
	public static RouteDetailStatus getStatus(int value) {
		for (RouteDetailStatus status : RouteDetailStatus.values()) {
			if (status.getValue() == value)
				return status;
		}

		return null;
	}

	private RouteDetailStatus(int value, String description) {
		_value = value;
        _description = description;
	}

	public int getValue() {
		return _value;
	}

	public String getDescription() {
		return _description;
	}
	
}

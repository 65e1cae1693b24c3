package pl.zallatia.android.wapromobile.utils;

/**
 * SQL fragments put in place of the #columns# and #joins# markers of a dynamic query.
 */
public class QueryHook {

	/**
	 * Both fragments are stored unchecked; a null stays null for whoever builds the query.
	 */
	private final String _columns;
	private final String _joinClause;

	public QueryHook(String columns, String joinClause) {
		_columns = columns;
		_joinClause = joinClause;
	}

	public String getColumns() {
		return _columns;
	}

	public String getJoinClause() {
		return _joinClause;
	}
}

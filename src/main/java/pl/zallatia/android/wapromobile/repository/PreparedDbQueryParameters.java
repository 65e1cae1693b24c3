/*
 * Mutable holder for a prepared query and its status flags. RepositoryDbQueryManager fills it in,
 * setting the query, isValid = true and the paged flag from the query definition; the error
 * message stays unset on that path.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class PreparedDbQueryParameters {
	/**
	 * Starts as false, so a freshly created instance counts as invalid until setIsValid(true) is
	 * called.
	 */
	private boolean _isValid = false;
	private DbExecuteSingleQuery _query;
	private String _errorMessage;
	private boolean _isPaged;
	
	public String getErrorMessage() {
		return _errorMessage;
	}
	
	public DbExecuteSingleQuery getQuery() {
		return _query;
	}
	
	public boolean isPaged() {
		return _isPaged;
	}
	
	public boolean isValid() {
		return _isValid;
	}
	
	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}
	
	public void setIsPaged(boolean isPaged) {
		_isPaged = isPaged;
	}
	
	public void setIsValid(boolean isValid) {
		_isValid = isValid;
	}
	
	public void setQuery(DbExecuteSingleQuery query) {
		_query = query;
	}
}

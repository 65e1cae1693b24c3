/*
 * Holds a repository id, a dynamic-column flag and primary key names, each set once in the
 * constructor with no setters.
 */
package ZallaTia.Common.Component;

import java.util.List;

/**
 * Udostępnia informacje dotyczące komponentu typu {@link Repository}.
 * 
 */
public class RepositoryInfo {
	private final Integer _repositoryId;
	private final boolean _isColumnDynamic;
	/**
	 * Stored as passed in, not copied.
	 */
	private final List<String> _primaryKeys;
	
	public RepositoryInfo(Integer repositoryId, boolean isColumnDynamic, List<String> primaryKeys) {
		_repositoryId = repositoryId;
		_isColumnDynamic = isColumnDynamic;
		_primaryKeys = primaryKeys;
	}
	
	/**
	 * Boxed, so the id may be null.
	 */
	public Integer getRepositoryId() {
		return _repositoryId;
	}
	
	public boolean isColumnDynamic() {
		return _isColumnDynamic;
	}
	
	public List<String> getPrimaryKeys() {
		return _primaryKeys;
	}
}

package pl.zallatia.android.wapromobile.utils;

/**
 * Gives the extra columns and joins of a dynamic repository query for a column layout template.
 */
public interface IQueryHookProvider {

	/**
	 * Implementations may throw any Exception, so a caller must handle the failure of each
	 * template lookup.
	 */
	QueryHook getQueryHook(Integer templateId) throws Exception;
}

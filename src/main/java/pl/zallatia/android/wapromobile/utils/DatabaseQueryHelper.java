package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;

/**
 * One-line queries on the application database. Values given after the SQL are bound as
 * parameters ?1, ?2, ... in order, so they are never pasted into the text.
 */
public class DatabaseQueryHelper {

	/**
	 * Returns the first column of the first row, or null when there is no row.
	 */
	public static Object ExecuteScalar(String sql, Object... values) throws Exception {
		return getConnector().executeScalar(createQuery(sql, values));
	}

	public static void ExecuteUpdate(String sql, Object... values) throws Exception {
		getConnector().executeNonQuery(createQuery(sql, values));
	}

	private static IDbConnector getConnector() throws Exception {
		// The connector is looked up again on every call, through the application context.
		return DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private static DbExecuteSingleQuery createQuery(String sql, Object[] values) {
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		// With no values the query is sent without parameters.
		for (int i = 0; i < values.length; i++) {
			// Names follow positions: for ("a", 5), "a" binds to ?1 and 5 to ?2.
			parameters.add(new DbParameterSingleValue("?" + (i + 1), getDbType(values[i]), values[i]));
		}

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		query.addParameterListWithValue(parameters);
		return query;
	}

	/**
	 * Long values go as text, because the command binds only int-sized integers; SQLite turns the
	 * text back into a number in numeric columns.
	 */
	private static DbType getDbType(Object value) {
		// Booleans use the integer type, as SQLite has no separate boolean storage class.
		if (value instanceof Integer || value instanceof Boolean)
			return DbType.Integer;
		if (value instanceof Double || value instanceof Float)
			return DbType.Real;
		if (value instanceof byte[])
			return DbType.Blob;
		if (value instanceof Date)
			return DbType.DateTime;
		// Long, String, null and any other type fall through to text.
		return DbType.Text;
	}
}

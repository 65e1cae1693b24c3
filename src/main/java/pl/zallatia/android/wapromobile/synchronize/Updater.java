package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class Updater {
	/** SQL sprawdzający wersję skryptu */
	private static final String SELECT_OLD_SCRIPT_VERSION = "SELECT ParameterValue FROM dbo_Parameter WHERE ParameterId = ";
	/** SQL usuwający wersję skryptu */
	private static final String DELETE_SCRIPT_VERSION = "DELETE FROM dbo_Parameter WHERE ParameterId=@ParameterType";
	/** SQL zapisujący wersję skryptu */
	private static final String INSERT_SCRIPT_VERSION = "INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (@ParameterType, '@ParameterValue')";

	/**
	 * Zwraca stararą wersję skryptu bazy
	 * 
	 * @return
	 */
	public static String getOldScriptVersion() {
		String oldScriptVersion = null;
		try {
			Object oldScriptName = DatabaseQueryHelper.ExecuteScalar(SELECT_OLD_SCRIPT_VERSION + String.valueOf(ParameterType.OldScriptVersion.getValue()));
			if (oldScriptName != null)
				oldScriptVersion = String.valueOf(oldScriptName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If no row was found or the query threw, the database is treated as being at the previous
		// script version.
		if (oldScriptVersion == null)
			oldScriptVersion = getBeforeScriptVersion();

		return oldScriptVersion;
	}

	/**
	 * Zapisuje aktualną wersję skryptu bazy
	 */
	public static void saveScriptVersionName() {
		try {
			// Deleting before inserting keeps at most one version row for this parameter id.
			String script = DELETE_SCRIPT_VERSION.replaceAll("@ParameterType", String.valueOf(ParameterType.OldScriptVersion.getValue()));
			DatabaseQueryHelper.ExecuteUpdate(script);
			script = INSERT_SCRIPT_VERSION.replaceAll("@ParameterType", String.valueOf(ParameterType.OldScriptVersion.getValue()));
			script = script.replaceAll("@ParameterValue", getScriptVersion());
			DatabaseQueryHelper.ExecuteUpdate(script);

			// uruchomienie inicjalizacji buforów
			// słowników po zmianie wersji skryptu bazy
			CachedDictionaryManager.getInstance().initialize();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Zwraca aktualną wersję skryptu bazy
	 * 
	 * @return
	 */
	public static String getScriptVersion() {
		return Configuration.getScriptVersionName();
	}

	/**
	 * Zwraca wersję skryptu bazy przed obecną
	 * 
	 * @return
	 */
	private static String getBeforeScriptVersion() {
		return Configuration.getBeforeScriptVersionName();
	}

	/**
	 * Sprawdza czy obecna wersja skryptu bazy jest aktualna
	 * 
	 * @return
	 */
	public static boolean isActualScriptVersion() {
		return getScriptVersion().compareToIgnoreCase(getOldScriptVersion()) == 0;
	}

	/**
	 * Aktualizuje wersję skryptu bazy
	 * 
	 * @throws IOException
	 */
	public static void updateDataBase() throws IOException {
		SQLite3 db = SQLite3.getInstance();
		Context appContext = Application.getInstance().getApplication().getApplicationContext();
		// The manager's database name is set before opening, so later readers reach the same file.
		DataBaseManager.SetDataBaseName(Configuration.getDatabaseName());
		db.open(appContext.getDatabasePath(Configuration.getDatabaseName()).getAbsolutePath());

		InputStream inputStream = appContext.getResources().openRawResource(R.raw.db_update);

		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		inputStream.close();
		String sql = new String(buffer, "UTF-8");

		// Batches are split on "go" directly after a CRLF line break. Only lowercase "go" and CRLF
		// endings match, so a script saved with LF endings stays one batch.
		String[] scriptQueries = sql.split("\r\ngo");
		boolean failed = false;

		for (String singleQuery : scriptQueries) {
			singleQuery = singleQuery.trim();

			if (!singleQuery.equals("")) {
				try {
					// Jeżeli zapytanie nie jest ALTER TABLE
					// pomijamy sprawdzenie i wykonujemy
					if (!isAlterTable(singleQuery, db)) {
						db.execSql(singleQuery);
					}
				} catch (Exception e) {
					// "duplicate column name" errors are tolerated so that rerunning the script on
					// a database that already has the column does not count as a failure.
					boolean skip = e.getMessage().indexOf("duplicate column name") > -1;
					if (!skip) {
						failed = true;
						ExceptionHandler.handleException(e);
					}
				}
			}
		}
		// The version is stored only when every batch succeeded or failed only with a duplicate
		// column. Otherwise the old version remains, and isActualScriptVersion keeps reporting
		// false.
		if (!failed)
			saveScriptVersionName();
	}

	/**
	 * Sprawdza czy skrypt jest typu ALTER oraz czy kolumna nie istnieje
	 * 
	 * @param query
	 * @param db
	 * @return
	 */
	private static boolean isAlterTable(String query, SQLite3 db) throws Exception {
		// Usuwamy komentarz z zapytania
		String commentPattern = "(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)";
		// Comments must be removed before line breaks are joined. Otherwise a "//" comment would
		// swallow the rest of the statement.
		query = query.replaceAll(commentPattern, "");
		query = query.replace("\r\n", "");
		// Splitting on single spaces leaves empty tokens; only non-empty ones are kept in result,
		// in order. For "ALTER TABLE Doc ADD Note TEXT", result[2] is "Doc" and result[4] is
		// "Note".
		String[] params = query.split(" ");
		String[] result = new String[params.length];
		int i = 0;
		boolean isPresentAlter = false;
		boolean isPresentAdd = false;
		boolean isAlterAdd = false;

		// Przeszukujemy wszystkie zapytanie
		// w poszukiwaniu komend auter i add
		for (String item : params) {
			item = item.trim();
			if (item.length() > 0) {
				result[i++] = item;

				if (item.equalsIgnoreCase("ALTER"))
					isPresentAlter = true;
				if (item.equalsIgnoreCase("ADD"))
					isPresentAdd = true;

				// ALTER and ADD may appear anywhere and in any order among the tokens.
				if (isPresentAdd && isPresentAlter)
					isAlterAdd = true;
			}
		}

		// Jeżeli zapytanie nie jest typu ALTER TABLE
		// nie dokonujemy żadnych sprawdzeń i zwracamy false
		if (isAlterAdd) {
			// Only the column names of the result are needed. LIMIT 1 keeps the read to at most
			// one row.
			String sql = "SELECT * FROM " + result[2] + " LIMIT 1";
			boolean isPresent = true;

			Context appContext = Application.getInstance().getApplication().getApplicationContext();
			IDataReader reader = DataBaseManager.getInstance(appContext).getDbManager(Configuration.getDatabaseName())
					.getDbConnector().executeReader(sql);
			// isPresent stays true unless a row is read and getOrdinal finds the column. On an
			// empty table it stays true.
			while (reader.read()) {
				int res = reader.getOrdinal(result[4]);
				if (res != -1)
					isPresent = false;
			}
			reader.close();

			// Jeżeli kolumna nie występuje
			// w insturkcji wykonujemy kod sql
			if (isPresent) {
				db.execSql(query);
			}
		}

		// True means the statement was handled here, either executed or skipped, so the caller
		// must not run it again.
		return isAlterAdd;
	}
}

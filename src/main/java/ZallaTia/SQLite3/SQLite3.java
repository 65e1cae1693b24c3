/*
 * Wraps a native SQLite library, loaded from "sqlitenative", as one process-wide object reached
 * through getInstance. Statements are native handles passed around as long values, with 0 meaning
 * no statement. Callers prepare a statement, bind values, run it with executeStatement or a
 * nextStep loop, read column values, and then call closeStatement in a finally block.
 * prepareStatement records each handle with its SQL so error messages can quote the query and
 * close can finalize anything left open. Native failures become android SQLException through
 * throwException, which appends the native error message.
 */
package ZallaTia.SQLite3;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Logger;

import android.database.SQLException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SQLite3 {
	
	// Loads the native SQLite library.
	static {
		// Runs once when the class is initialized, and every native method below depends on it.
		System.loadLibrary("sqlitenative");
	}
	
	/**
	 * These codes are SQLite's fundamental datatype codes, as returned by sqlite3ColumnType and
	 * switched on in getValue.
	 */
	public static final int INTEGER = 1;
	public static final int Real = 2;
	public static final int Text = 3;
	public static final int Blob = 4;
	public static final int Null = 5;
    /**
     * volatile, so a thread that sees a non-null value in getInstance's unlocked check also sees a
     * fully built object.
     */
    private static volatile SQLite3 _instance = null;
    /**
     * SQLite's step result codes for a row ready (100) and for a finished statement (101).
     */
    private static final int _sqliteRow = 100;
    private static final int _sqliteDone = 101;
    /**
     * Fixed-width fields with milliseconds, so stored dates sort as text in time order; for
     * example, 1.5 s past midnight ends in "00:00:01.500".
     */
    private final String _dateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    private long _nativeHandle = 0;
    /**
     * Keys are live statement handles and values are their SQL text; closeStatement removes
     * entries and close finalizes whatever remains.
     */
    final Map<Long, String> _statementCache = new HashMap<Long, String>();    
    /**
     * Column name to index map, shared by all statements. It is cleared on every prepare and
     * close, and when a lookup is made for another statement, so it only describes one statement.
     */
    private final Map<String, Integer> _columnMap = new HashMap<String, Integer>();
    /**
     * Handle of the statement whose column names _columnMap currently holds.
     */
    private long _columnMapStm = 0;

    /**
     * Gets instance.
     *
     * @return The instance.
     */
    public static SQLite3 getInstance() {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two threads that both saw null from each creating one.
        if (_instance == null) {
            synchronized (SQLite3.class) {
                if (_instance == null) {
                    _instance = new SQLite3();
                }
            }
        }
        return _instance;
    }

    private SQLite3() {
        _nativeHandle = 0;
    }
	
	/**
	 * @param transactionName
	 */
	public final void beginTransaction(String transactionName) {
		try {
			// DEFERRED takes no database lock until the first read or write inside the
			// transaction. transactionName is used only in the error message.
			execSql("BEGIN DEFERRED;");
		}
		catch (SQLException ex) {
			String message = "Rozpoczęcie transakcji nie powiodło się (" + transactionName + "):\n" + "BEGIN DEFERRED;\n" + ex.getMessage();
			Logger.logMessage(Logger.LogType.Error, message);
			// The message already includes the caught exception's text, and throwException adds
			// the current native error message after it.
			throwException(Dictionary.getInstance().translate("1b280a98-19e1-4a4e-93ba-539108200802", message, ContextType.Error));
		}
	}
	
	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @param start
	 * @param length
	 */
	public void bindBlobValue(long stm, int position, byte[] value, int start, int length) {
		// A null array binds SQL NULL instead, so start and length matter only for a non-null
		// value.
		boolean result = value == null ? sqlite3BindNull(stm, position) : sqlite3BindBlob(stm, position, value, start, length);

		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}
	
	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @param start
	 * @param length
	 **/
	public void bindBlobStringValue(long stm, int position, byte[] value, int start, int length) {
		boolean result = value == null ? sqlite3BindNull(stm, position) : sqlite3BindBlobString(stm, position, value, start, length);
		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("f7edc326-23f4-4278-ad25-88c10370c596", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}
	
	/**
	 * @param stm
	 * @param position
	 * @param value
	 **/
	public void bindDateTimeValue(long stm, int position, Date value) {
		boolean result;
		if (value == null) {
			result = sqlite3BindNull(stm, position);
		}
		else {
			// A new formatter on each call, because SimpleDateFormat instances keep mutable state
			// and cannot be shared between threads; it formats in the default time zone.
			SimpleDateFormat sf = new SimpleDateFormat(_dateTimePattern);
			String valueStr = sf.format(value);
			result = sqlite3BindString(stm, position, valueStr);
		}
		
		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}
	
	/**
	 * @param stm
	 * @param position
	 * @param value
	 */
	public void bindFloatValue(long stm, int position, Float value) {
		// The Float is widened to double, so 0.1f is stored as about 0.10000000149011612 rather
		// than 0.1.
		boolean result = value == null ? sqlite3BindNull(stm, position) : sqlite3BindDouble(stm, position, value);
		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}
	
	/**
	 * @param stm
	 * @param position
	 * @param value
	 */
	public void bindDoubleValue(long stm, int position, Double value) {
		boolean result = value == null ? sqlite3BindNull(stm, position) : sqlite3BindDouble(stm, position, value);
		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}
	
	/**
	 * @param stm
	 * @param position
	 * @param value
	 */
	public void bindIntValue(long stm, int position, Integer value) {
		// Binds through the 32-bit native call; wider integers cannot be passed here.
		boolean result = value == null ? sqlite3BindNull(stm, position) : sqlite3BindInt(stm, position, value);
		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}

	/**
	 * @param stm
	 * @param position
	 */
	public void bindNullValue(long stm, int position) {
		if (!sqlite3BindNull(stm, position)) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie kolumny: %d.", ContextType.Error), position));
		}
	}

	/**
	 * @param stm
	 * @param position
	 * @param value
	 */
	public void bindStringValue(long stm, int position, String value) {
		boolean result = value == null ? sqlite3BindNull(stm, position) : sqlite3BindString(stm, position, value);
		if (!result) {
			throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), value.toString(), position));
		}
	}

	public final void cancelQuery() {
		sqlite3Interrupt();
	}

	public final boolean close() {
		// The result reports only the native close; finalizing leftover statements does not change
		// it.
		boolean result = sqlite3Close();
		
		closeStatementsFromCache();

		return result;
	}

	private void closeStatementsFromCache() {
		// Every remaining entry is a statement that never went through closeStatement, so each one
		// is logged as an error and finalized.
		for (Map.Entry<Long, String> entry : _statementCache.entrySet()) {
			Long key = entry.getKey();
			String value = entry.getValue();

			Logger.logMessage(Logger.LogType.Error, "Nie zwolnione zapytanie: " + value);
			// Uses the non-removing variant because removing from the map while iterating its
			// entrySet would throw ConcurrentModificationException; the map is cleared after the
			// loop instead.
			closeStatementWithoutRemove(key);
		}
		_statementCache.clear();
	}

	private int closeStatementWithoutRemove(long stm) {
		if (stm != 0) {
			_columnMap.clear();
			sqlite3Finalize(stm);
		}
		return 0;
	}

	public final int closeStatement(long stm) {
		// A 0 handle is ignored, so callers can close in finally even when prepare threw before
		// assigning a handle. Returning 0 lets them write stm = closeStatement(stm), which makes a
		// second close harmless.
		if (stm != 0) {
			_columnMap.clear();
			sqlite3Finalize(stm);
			_statementCache.remove(stm);
		}
		return 0;
	}

	public final void commitTransaction() {
		try {
			execSql("COMMIT;");
		}
		catch (SQLException ex) {
			// The caught exception's message is replaced by a fixed text, followed by the native
			// error message at the time of the throw.
			throwException(Dictionary.getInstance().translate("c21da183-ab69-40ed-95bd-ab8174c131b2", "Zatwierdzanie transakcji nie powiodło się.", ContextType.Error));
		}
	}

	public final boolean deleteDatabase(String newFileName) {
		try {
			// Returns File.delete's result, which is false when the file is missing or cannot be
			// removed; only exceptions thrown here become an SQLException.
			boolean result = (new File(newFileName)).delete();
			return result;
		}
		catch (Exception ex) {
			throw new SQLException(String.format(Dictionary.getInstance().translate("72691051-f0f5-4cba-82db-2a449b8c2cd8", "Cannot delete database file. %s", ContextType.Error), ex.getLocalizedMessage()));
		}
	}

	/**
	 * @return String errorMessage()
	 */
	public final String errorMessage() {
		return sqlite3Errmsg();
	}

	public final void execSql(String sql) {
		// Starts at 0, so the closeStatement in finally does nothing if prepareStatement throws.
		long stm = 0;
		try {
			stm = prepareStatement(sql);
			// The boolean result is ignored because failure throws, and any row produced is
			// discarded when executeStatement resets.
			executeStatement(stm);
		}
		finally {
			stm = closeStatement(stm);
		}
	}

	/**
	 * @return boolean
	 * Wykonuj twoją własną pętle odczytu danych używając metody NextStep!!!
	 */
	public final boolean executeStatement(long stm) {
		// Both SQLITE_ROW and SQLITE_DONE count as success; success resets the statement so it can
		// run again or be read from its first row with nextStep. Because every failure throws, the
		// method returns true whenever it returns.
		int result = sqlite3Step(stm);
		boolean success = result == _sqliteDone || result == _sqliteRow;

		if (success) {
			resetStatement(stm);
		}
		else {
			// Looks up the SQL saved by prepareStatement so the message names the failing query; a
			// handle not prepared here gives null.
			String statementSql = _statementCache.get(stm);
			throwException(Dictionary.getInstance().translate("60137b36-a59f-44f3-96be-b092baa88cba", "Nie udało się wykonanie zapytania: " + statementSql + "\nPowód: ", ContextType.Error));
		}

		return success;
	}

	/**
	 * @return String zwraca nazwe alias dla danego indeksu kolumny.
	 */
	public final String getAliasColumnName(long stm, int position) {
		if (!hasOpenStatement(stm)) {
			throw new SQLException(Dictionary.getInstance().translate("cdd334d5-3c83-4eec-a84c-8d6436534d6a", "Nie udało się pobranie nazwy kolumny.", ContextType.Error));
		}

		return sqlite3AliasColumnName(stm, position);
	}

	/**
	 * @return byte[] result
	 */
	public final byte[] getByteValue(long stm, int position) {
		return sqlite3GetBlob(stm, position);
	}

	/**
	 * @return int GetColumnCount()
	 */
	public final int getColumnCount(long stm) {
		if (!hasOpenStatement(stm)) {
			// Returns -1 for a 0 handle instead of throwing, unlike getColumnName.
			return -1;
		}
		return sqlite3ColumnCount(stm);
	}

	// On a cache miss, caches the indexes of all columns of the statement.
	public final int getColumnIndex(long stm, String name) {
		if (!hasOpenStatement(stm)) {
			return -1;
		}

		int result = -1;

		// Switching to another statement drops the names cached for the previous one.
		if (_columnMapStm != stm) {
			_columnMap.clear();
			_columnMapStm = stm;
		}

		// On a miss every column is scanned, so a name that is still absent triggers a full rescan
		// on each call and returns -1. With duplicate names the last index wins; for columns (id,
		// name, id), looking up "id" returns 2.
		if (!(_columnMap.containsKey(name))) {
			Integer count = getColumnCount(stm);

			for (Integer i = 0; i < count; i++) {
				String columnName = getColumnName(stm, i);
				_columnMap.put(columnName, i);
				if (columnName.equals(name)) {
					result = i;
				}
			}
		}
		else {
			result = _columnMap.get(name);

		}
		return result;
	}

	public final String getColumnName(long stm, int position) {
		if (!hasOpenStatement(stm)) {
			throw new SQLException(Dictionary.getInstance().translate("cdd334d5-3c83-4eec-a84c-8d6436534d6a", "Nie udało się pobranie nazwy kolumny.", ContextType.Error));
		}
		return sqlite3ColumnName(stm, position);
	}

	public final int getColumnType(long stm, int position) {
		return sqlite3ColumnType(stm, position);
	}

	public final int[] getColumnTypes(long stm, int count) {
		// count comes from the caller and is not checked against the statement's column count.
		int[] result = new int[count];

		for (int i = 0; i < count; i++) {
			result[i] = sqlite3ColumnType(stm, i);
		}

		return result;
	}

	public final double getDoubleValue(long stm, int position) {
		return sqlite3GetDouble(stm, position);
	}

	public final int getIntValue(long stm, int position) {
		// The cast keeps only the low 32 bits; 4294967297 (2^32 + 1) becomes 1.
		return (int) sqlite3GetInt(stm, position);
	}

	public final boolean getBooleanValue(long stm, int position) {
		// Only exactly 1 is true, so a stored 2 reads as false.
		return sqlite3GetInt(stm, position) == 1;
	}

	public final int getParameterCount(long stm) {
		if (!hasOpenStatement(stm)) {
			return -1;
		}
		return sqlite3ParameterCount(stm);
	}

	public final int getParameterIndex(long stm, String name) {
		if (!hasOpenStatement(stm)) {
			// Returns 0 for a 0 handle, the same value SQLite gives for a parameter name it does
			// not know.
			return 0;
		}
		
		return sqlite3ParameterIndex(stm, name);
	}

	public final String getParameterName(long stm, int position) {
		if (!hasOpenStatement(stm)) {
			return "";
		}
		// position is zero-based here, while SQLite numbers parameters from 1, so position 0 asks
		// for the first parameter.
		return sqlite3ParameterName(stm, position + 1);
	}

	public final String getStringValue(long stm, int position) {
		return sqlite3GetString(stm, position);
	}

	/**
	 * @return String Data o wersje SQlite3
	 */
	public final String getVersionName() {
		return sqlite3GetVersion();
	}
	
	/**
	 * @param stm
	 * @return
	 */
	public final String getTableName(long stm)
	{
		if (!hasOpenStatement(stm)) {
			throw new SQLException(Dictionary.getInstance().translate("145ec6f9-49d8-456a-abb6-71579496c0a5", "Nie udało się pobieranie nazwy o tabeli.", ContextType.Error));
		}
		return sqlite3TableName(stm);
	}

	/**
	 * @return Object result
	 */
	public final Object getValue(long stm, int position) {
		// The type is taken from the current row, so the same column can give different Java types
		// on different rows.
		return getValue(stm, position, sqlite3ColumnType(stm, position));
	}

	public final Object getValue(long stm, int position, int typeColumn) {
		Object result = null;
		switch (typeColumn) {
			case INTEGER: {
				// A value beyond the int range, such as a millisecond timestamp, comes back as a
				// Long; any other value stays an Integer.
				long value = sqlite3GetInt(stm, position);
				// For example, 5 returns Integer 5, while 3000000000 casts to -1294967296, fails
				// the comparison and returns Long 3000000000.
				result = value == (int) value ? (Object) (int) value : (Object) value;
				break;
			}

			case Real: {
				result = getDoubleValue(stm, position);
				break;
			}

			case Text: {
				result = getStringValue(stm, position);
				break;
			}

			case Blob: {
				result = getByteValue(stm, position);
				break;
			}

			case Null: {
				break;
			}

			default: {
				// throwException always throws, so the break is never reached.
				throwException(Dictionary.getInstance().translate("7be43384-02ab-4df9-bc8f-728d25030875", "Unknown column type.", ContextType.Error));
				break;
			}
		}
		return result;
	}

	public boolean isNull(long stm, int position) {
		return sqlite3ColumnType(stm, position) == SQLite3.Null;
	}

	/**
	 * @return boolean
	 */
	public final boolean isOpen() {
		return _nativeHandle != 0;
	}

	/**
	 * @return boolean NextStep()
	 * Wykonuje krok zapytania.
	 */
	public final boolean nextStep(long stm) {
		// Unlike executeStatement, this does not reset. It returns true while a row is available
		// and false once the statement is done, which suits a while (nextStep(stm)) loop.
		int result = sqlite3Step(stm);
		boolean success = result == _sqliteDone || result == _sqliteRow;
		if (!success) {
			String statementSql = _statementCache.get(stm);
			throwException(Dictionary.getInstance().translate("fe7b847a-fab7-46c1-8a2b-bad44b59212a", "Nie udało się wykonanie kroku zapytania:\n" + statementSql, ContextType.Error));
		}
		return result == _sqliteRow;
	}

	public final void open(String dbPath) {
		// Starts with an empty statement registry before opening the file at dbPath.
		_statementCache.clear();
		if (!sqlite3Open(dbPath)) {
			Logger.logMessage(Logger.LogType.Error, sqlite3Errmsg());
			throwException(Dictionary.getInstance().translate("a2975542-4364-40d8-86de-48bc2aa5abdf", "Nie można otworzyć bazy danych.", ContextType.Error));
		}
	}

	/**
	 * @return long stm.
	 */
	public final long prepareStatement(String sql) {
		// Clears the shared column cache; _columnMapStm is left as it is.
		_columnMap.clear();
		long stm = sqlite3Prepare(sql);
		if (stm == 0) {
			// A 0 handle means the prepare failed; this throws, so no cache entry is made for it.
			throwException("Nie udało się przygotowanie zapytania: " + sql);
		}
        _statementCache.put(stm, sql);
		return stm;
	}

	public final void resetStatement(long stm) {
		sqlite3Reset(stm);
	}

	public final void rollbackTransaction() {
		// No catch here, so an SQLException from execSql reaches the caller with its
		// ROLLBACK-specific message.
		execSql("ROLLBACK;");
	}

	/**
	 * @param errorMessage
	 */
	private void throwException(String errorMessage) {
		// The native message is read at throw time, so it reflects the most recent native failure;
		// the two texts are joined by a single space.
		String databaseErrorMessage = errorMessage();
		throw new SQLException(String.format("%s %s", errorMessage, databaseErrorMessage));
	}

	/**
	 * @param stm
	 * @param position
	 * @return String
	 */
	private native String sqlite3AliasColumnName(long stm, int position);

	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @param start
	 * @param length
	 * @return
	 */
	private native boolean sqlite3BindBlob(long stm, int position, byte value[], int start, int length);

	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @param start
	 * @param length
	 * @return
	 */
	private native boolean sqlite3BindBlobString(long stm, int position, byte value[], int start, int length);

	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @return
	 */
	private native boolean sqlite3BindDouble(long stm, int position, double value);

	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @return
	 */
	private native boolean sqlite3BindInt(long stm, int position, int value);

	/**
	 * @param stm
	 * @param position
	 * @return
	 */
	private native boolean sqlite3BindNull(long stm, int position);

	/**
	 * @param stm
	 * @param position
	 * @param value
	 * @return
	 */
	private native boolean sqlite3BindString(long stm, int position, String value);

	/**
	 * @return boolean sqlite3Close()
	 */
	private native boolean sqlite3Close();

	private native int sqlite3ColumnCount(long stm);

	/**
	 * @param stm
	 * @param position
	 * @return String sqlite3ColumnName(int position)
	 */
	private native String sqlite3ColumnName(long stm, int position);

	/**
	 * @param stm
	 * @param position
	 * @return int sqlite3ColumnType(int position)
	 */
	private native int sqlite3ColumnType(long stm, int position);

	/**
	 * @return String sqlite3Errmsg()
	 */
	private native String sqlite3Errmsg();

	/**
	 * @param stm
	 */
	private native void sqlite3Finalize(long stm);

	/**
	 * @param stm
	 * @param position
	 * @return byte[]
	 */
	private native byte[] sqlite3GetBlob(long stm, int position);

	/**
	 * @param stm
	 * @param position
	 * @return
	 */
	private native double sqlite3GetDouble(long stm, int position);

	/**
	 * Reads the whole 64-bit integer.
	 */
	private native long sqlite3GetInt(long stm, int position);

	/**
	 * @param stm
	 * @param position
	 * @return String
	 */
	private native String sqlite3GetString(long stm, int position);

	private native String sqlite3GetVersion();

	private native void sqlite3Interrupt();

	/**
	 * @param path
	 * @return boolean sqlite3Open()
	 */
	private native boolean sqlite3Open(String path);

	private native int sqlite3ParameterCount(long stm);

	private native int sqlite3ParameterIndex(long stm, String name);

	private native String sqlite3ParameterName(long stm, int position);

	/**
	 * @param sql
	 */
	private native long sqlite3Prepare(String sql);

	private native void sqlite3Reset(long stm);

	/**
	 * Returns the raw step result code, which callers compare with _sqliteRow and _sqliteDone.
	 */
	private native int sqlite3Step(long stm);

	/**
	 * @param stm
	 * @return
	 */
	private native String sqlite3TableName(long stm);

	public boolean hasOpenStatement(long stm) {
		// Tests only for a non-zero handle; it cannot tell whether the handle has already been
		// finalized.
		return stm != 0;
	}
}

package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.IDataReader;
import ZallaTia.SQLite3.SQLite3;

import android.database.SQLException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Klasa realizująca funkcjonalno dostępu do danych w bazie danych w trybie
 * tylko do odczytu. Implementuje interfejs {@link IDataReader}.
 * </p>
 * Parametry klasy:
 * <ul>
 * <li><b>database:</b>
 * {@link SQLite3}
 * obiekt klasy gotowej do współpracy z SQLite</li>
 * <li><b>stm:</b>
 * long zmienna</li>
 * </ul>
 */
class SQLiteDataReader implements IDataReader {
	/**
	 * Referencja do bazy danych SQLite w postaci klasy {@link SQLite3}.
	 * </p>
	 * Domyślna wartość to null.
	 */
	private SQLite3 _database = null;

	/**
	 * Zmienna typu long. Wskaźnik na zapytanie.
	 */
	private long _stm;

	/**
	 * Konstruktor tworzący obiekt {@link SQLiteDataReader}. Najpierw
	 * sprawdzamy czy przekazana baza danych nie jest nullem. Jeśli tak to
	 * wyrzucamy {@link LibraryException}. <b>database</b> oraz <b>stm</b> są
	 * ustawiane na argumenty znajdujące się w wywołaniu.
	 * <p>
	 * Parametry konstruktora:
	 * <ul>
	 * <li><b>database:</b> {@link SQLite3}</li>
	 * <li><b>stm:</b> long zmienna</li>
	 * </ul>
	 * 
	 * @see SQLite3
	 * @param database
	 *            obiekt {@link SQLite3}
	 * @param stm
	 *            zmienna typu long informująca o zapytaniu
	 * @throws LibraryException
	 *             wyjątek wyrzucany gdy <b>database</b> jest nullem
	 */
	SQLiteDataReader(SQLite3 database, long stm) throws LibraryException {
		// A null database is rejected, because every other method calls it without a check.
		if (database == null) {
			throw new LibraryException(Dictionary.getInstance().translate("0981c87a-1652-459a-842c-31aa00ffc938",
					"Referencja do bazy danych nie może by nullem.", ContextType.Error));
		}

		// The statement handle is stored as given; the reader takes it over and releases it in
		// close().
		_stm = stm;
		_database = database;
	}

	/**
	 * Zamyka zapytanie na bazie danych ustawiając <b>stm</b> na rezultat
	 * funkcji {@link SQLite3#closeStatement(long)} używającej <b>stm</b> jako
	 * parametru.
	 */
	@Override
	public void close() {
		// close() can be called more than once; once the statement or database is closed it does
		// nothing.
		if (!isClosed()) {
			// The handle is replaced by whatever closeStatement returns, so later isClosed checks
			// see the closed handle.
			_stm = _database.closeStatement(_stm);
		}
	}

	/**
	 * 
	 * @return ilość pól
	 */
	@Override
	public int fieldCount() {
		return _database.getColumnCount(_stm);
	}

	/**
	 * 
	 * @param i
	 *            indeks w tablicy
	 * @return rezultat porównania wartości kolumny <b>i</b> z 1
	 */
	@Override
	public boolean getBoolean(int i) {
		// Only exactly 1 counts as true; 0, 2 and -1 all read as false.
		return _database.getIntValue(_stm, i) == 1;
	}

	/**
	 * 
	 * @param i
	 *            indeks w tablicy
	 * @return bajt
	 */
	@Override
	public byte getByte(int i) {
		// This keeps the low 8 bits of the integer, so 300 becomes 44 and 255 becomes -1.
		return Integer.valueOf(_database.getIntValue(_stm, i)).byteValue();
	}

	/**
	 * 
	 * @param i
	 *            indeks w tabali
	 * @return bajt
	 * @throws LibraryException
	 *             wyjątek wyrzucony z {@link SQLite3#getByteValue(long, int)}
	 */
	@Override
	public byte[] getBytes(int i) throws LibraryException {
		return _database.getByteValue(_stm, i);
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return char
	 */
	@Override
	public char getChar(int i) {
		// The integer is narrowed to 16 bits, so 65 becomes 'A' and 65601 becomes 'A' as well.
		return (char) _database.getIntValue(_stm, i);
	}

	/**
	 * Tworzy obiekt {@link DataColumn} dla danych parametrów, wstawia je do
	 * <b>dataColumnCollection</b> oraz zwraca ilość kolumn znalezioną w bazie
	 * danych.
	 * 
	 * @param dataColumnCollection
	 *            obiekt typu {@link DataColumnCollection} przechowujący kolumny
	 * @return ilość kolumn w bazie danych
	 */
	@Override
	public int getColumns(DataColumnCollection dataColumnCollection) {
		// Returns the count as well as adding the columns, so the caller can size value arrays
		// without asking again.
		int count = _database.getColumnCount(_stm);

		for (int i = 0; i < count; i++) {
			// Columns are named by alias, so "SELECT a AS b" gives a column named b.
			String columnName = _database.getAliasColumnName(_stm, i);

			DataColumn dc = new DataColumn(columnName);

			dataColumnCollection.add(dc);
		}

		return count;
	}

	/**
	 * Zwraca obiekt typu {@link Date} z bazy znajdujący się pod danym indeksem.
	 * 
	 * @throws Exception
	 *             wyjątek wyrzucony z {@link SqlDateFormatter#parse(String)}
	 * @param i
	 *            indeks w bazie danych
	 * @return obiekt typu {@link Date}
	 */
	@Override
	public Date getDateTime(int i) throws Exception {
		// The column is read as text and parsed by SqlDateFormatter; text in any other format
		// makes parse throw.
		return SqlDateFormatter.parse(_database.getStringValue(_stm, i));
	}

	/**
	 * Zwraca typ obiektu znajdującego się w danym indeksie (np. jeśli jest to
	 * obiekt klasy String to zwraca String).
	 * 
	 * @param i
	 *            indeks w bazie danych
	 * @return obiekt typu {@link Class}
	 */
	@Override
	public Class<?> getFieldType(int i) {
		// The type is taken from the current value, so it can differ from row to row.
		return _database.getValue(_stm, i).getClass();
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return float
	 */
	@Override
	@Deprecated
	public float getFloat(int i) {
		return (float) _database.getDoubleValue(_stm, i);
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return double
	 */
	@Override
	public double getDouble(int i) {
		return _database.getDoubleValue(_stm, i);
	}

	/**
	 * Zwraca obiekt typu {@link String} jeśli obiekt znajdujący się pod danym
	 * indeksem jest i identyfikatorem bazy danych.
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return obiekt typu {@link String}
	 */
	@Override
	public String getGuid(int i) {
		String guid = _database.getStringValue(_stm, i);

		if (guid != null) {
			return guid;
		}

		// A null text value is reported as an error here instead of being returned as null.
		throw new SQLException(Dictionary.getInstance().translate("c425cd16-5eb9-415f-a88c-d0a6466bf4e9",
				"Kolumna nie jest typu guid.", ContextType.Error));
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return wartość zwrócona przez {@link #getInt32(int)}
	 */
	public int getInt16(int i) {
		// There is no separate 16-bit read; the full int comes back, with no narrowing.
		return getInt32(i);
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return int
	 */
	@Override
	public int getInt32(int i) {
		return _database.getIntValue(_stm, i);
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return obiekt typu {@link BigDecimal}
	 */
	@Override
	public BigDecimal getReal(int i) {
		String stringValue = _database.getStringValue(_stm, i);
		// The column is read as text so that the decimal keeps every digit the text shows; text
		// that is not a number makes BigDecimal throw.
		return new BigDecimal(stringValue);
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return nazwa
	 */
	@Override
	public String getName(int i) {
		return _database.getColumnName(_stm, i);
	}

	/**
	 * 
	 * @param name
	 *            nazwa
	 * @return indeks kolumny
	 */
	@Override
	public int getOrdinal(String name) {
		return _database.getColumnIndex(_stm, name);
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return obiekt znajdujący się pod danym indeksem
	 */
	@Override
	public String getString(int i) {
		return _database.getStringValue(_stm, i);
	}

	/**
	 * Zwraca nazwę tabeli z bazy danych. Jeśli <b>table</b> jest nullem to
	 * zwraca "Table".
	 * 
	 * @return nazwa tabeli
	 */
	@Override
	public String getTableName() {
		String table = _database.getTableName(_stm);
		// "Table" is used as the name when the statement reports no table, for example for
		// expression columns.
		return (table == null) ? "Table" : table;
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return wynik funkcji getValue biblioteki {@link SQLite3}
	 */
	@Override
	public Object getValue(int i) {
		return _database.getValue(_stm, i);
	}

	/**
	 * Dla każdej kolumny przez którą iterujemy zwracana jest wartość
	 * indeksowanego obiektu.
	 * 
	 * @return tablica obiektów
	 */
	@Override
	public Object[] getValues() {
		int columns = _database.getColumnCount(_stm);

		Object[] values = new Object[columns];

		for (int i = 0; i < columns; i++) {
			Object value = _database.getValue(_stm, i);

			values[i] = value;
		}

		return values;
	}

	/**
	 * Tworzy listę obiektów, ustala listę typów kolumn, po czym dodaje do
	 * utworzonej listy wartości pod danymi indeksami.
	 * <p>
	 * Parametr <b>columns</b> informuje ile kolumn ma zostać przejrzanych dla
	 * poszczególnych obiektów.
	 * 
	 * @param columns
	 *            ilość przeszukiwanych kolumn dla każdego obiektu
	 * @return tablica obiektów ze wszystkimi obiektami z danych indeksów
	 */
	@Override
	public Object[] getValues(int columns) {
		// The caller gives the column count, usually the value returned by getColumns, so the
		// column count is not asked again for every row.
		Object[] values = new Object[columns];

		// Column types are fetched once per call and passed to getValue, which reads each value as
		// that type.
		int[] columnTypes = _database.getColumnTypes(_stm, columns);

		for (int i = 0; i < columns; i++) {
			int columnType = columnTypes[i];
			values[i] = _database.getValue(_stm, i, columnType);
		}

		return values;
	}

	/**
	 * 
	 * @return wartość bool w zależności czy baza jest otwarta oraz czy
	 *         posiadamy otwarte zapytanie
	 */
	@Override
	public boolean isClosed() {
		// The reader counts as closed when either the database or this statement is no longer
		// open.
		return !(_database.isOpen() && _database.hasOpenStatement(_stm));
	}

	/**
	 * 
	 * @param i
	 *            indeks z bazy danych
	 * @return jeśli indeksowana wartość te null
	 */
	@Override
	public boolean isDBNull(int i) {
		return _database.isNull(_stm, i);
	}

	/**
	 * 
	 * @return rezultat funkcji {@link SQLite3#nextStep} biblioteki
	 *         {@link SQLite3}
	 */
	@Override
	public boolean nextResult() {
		return _database.nextStep(_stm);
	}

	/**
	 * 
	 * @return rezultat funkcji {@link #nextResult()}
	 */
	@Override
	public boolean read() {
		// Each read() moves one row forward; it returns false when no more rows are left.
		return nextResult();
	}
}

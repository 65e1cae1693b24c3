package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataSet;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.TableInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p>
 * Klasa służąca do operowania na bazach danych SQLite. 
 * <p>
 * Privatni konstruktor. Do obiektu połączenia z bazą danych zostanie przypisana
 * domyślna wartość null.
 * <p>
 * Konstruktor dostępny wewnątrz pakietu.
 * Dziedziczy po DbConnector.
 */
class SQLiteConnector extends DbConnector {
	/**
	 * Prywatne pole statyczne 'obiekt'. Zawiera instancje obiektu SQLiteConnector.
	 */
	private static Object _sync = new SQLiteConnector();
	/**
	 * Prywatna pole instancyjne 'komenda bazy danych'. Przechowuje aktualne polecenia wykonywane
	 * na bazie danych.
	 */
	private IDbCommand _command = null;

	/**
	 * Privatni konstruktor. Do obiektu połączenia z bazą danych zostanie przypisana domyślna wartość null.
	 */
	private SQLiteConnector(){
	}

	/**
	 * Konstruktor dostępny wewnątrz pakietu.
	 * <p>
	 * Wymagane zmienne wejściowe:
	 * <p>
	 * credentials: Typ danychi:
	 * DbCredentials - obiekt przechowujący istotne dane do połączenia z bazą danych.
	 * Po poprawnej walidacji połączenie z bazą zostaje ustaione.
	 * 
	 * @param credentials Obiekt przechowujący dane połączenia z bazą danych.
	 * 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	SQLiteConnector(DbCredentials credentials) throws LibraryException {
		// The connection string is just the database name from the credentials; null credentials
		// are rejected there, before any connection object is built.
		String connectionString = getConnectionString(credentials);

		// The connection is assigned only after the connection string was obtained, so a failed
		// validation leaves no half-built connection.
		_dbConnection = new SQLiteConnection(connectionString);
	}

	/**
	 * Metoda prywatna ustawiająca parametr.
	 * <p>
	 * Wymagane zmienna wejściowe:
	 * <p>
	 * query: Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie.
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.<br>
	 * position: Liczba typu całkowitego - indeks zestawu wartości parametrów,
	 * który ma zostać podpięty
	 * <p>
	 * 
	 * @param query Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie. Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * @param position Liczba typu całkowitego - indeks zestawu wartości parametrów, który ma zostać podpięty
	 * 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	private void bindParameter(DbExecuteMultiQuery query, int position) throws LibraryException {
		// The parameters were added to the command by prepareParameter, so this collection holds
		// one entry per query parameter, in the query's order.
		SQLiteParameterCollection parameters = _command.getParameterCollection();

		// A multi query must declare at least one parameter; binding value set number "position"
		// to a command with no parameters is rejected.
		if (parameters.size() == 0) {
			throw new LibraryException(Dictionary.getInstance().translate("dc5acedc-883a-4250-ba10-27b41cfb620d",
					"Parameter collection cannot be null or empty.", ContextType.Error));
		}

		// Every command parameter is looked up by name in value set "position", so each name must
		// exist in the query's value list for that index.
		for (SQLiteParameter parameter : parameters) {
			// For example, position 2 takes the third value set, and a parameter named "id" gets
			// that set's "id" value.
			Object obj = query.getValueByName(parameter.getName(), position);

			// This overwrites the value bound in the previous pass, so one command is reused for
			// every value set.
			parameter.setValue(obj);
		}
	}
	/**
	 * Metoda prywatna realizująca podłączenie parametrów do zapytania single.
	 * <p>
	 * @param query Parametr wejściowy: DbExecuteSingleQuery. Zawiera ono szablon zapytania oraz listę wartości parametrów. 
	 * @throws LibraryException Wyjątek zgłaszany, gdy kolekcja parametrów jest nullem.
	 */
	private void bindParameter(DbExecuteSingleQuery query) throws LibraryException {
		// Unlike the multi variant, an empty collection is allowed here; a query without
		// parameters just binds nothing.
		SQLiteParameterCollection parameters = _command.getParameterCollection();

		if (parameters == null) {
			throw new LibraryException(Dictionary.getInstance().translate("dc5acedc-883a-4250-ba10-27b41cfb620d",
					"Kolekcja parametrów nie może być nullem.", ContextType.Error));
		}

		// Each command parameter gets the query's value of the same name.
		for (SQLiteParameter parameter : parameters) {
			Object obj = query.getValueByName(parameter.getName());

			parameter.setValue(obj);
		}
	}

	/**
	 * Publiczna metoda służaca do anulowania wykonywania instrukcji.
	 */
	@Override
	public void cancel() {
		// The field is copied to a local first, so a command replaced by another thread between
		// the check and the call cannot turn into a null dereference.
		IDbCommand command = _command;
		if (command != null) {
			command.cancel();
		}
	}

	/**
	 * Publiczna metoda wywołująca DataSet.
	 * <p>
	 * @return DataSet - obiekt odzwierciedlający dane z jednej lub więcej tabel z bazy danych. 
	 * Odzwierciedlenie zostaje wypełnione przez DataAdapter dla każdego zestawu wartości parametrów.
	 * 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataSet executeDataSet(DbExecuteMultiQuery query) throws LibraryException {
		// Every public execute method rejects a null query before taking the lock.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		DataSet ds = new DataSet();

		// All work on the shared _command field happens under the one static lock object, so calls
		// from any thread are serialized across every connector instance.
		synchronized (_sync) {
			// A fresh command is created per call; the previous one stored in _command is
			// replaced.
			_command = _dbConnection.createCommand();

			_command.setCommandText(query.getQueryTemplate());

			// Parameters must be added to the command before bindParameter reads them back by
			// name.
			prepareParameter(query);

			// The template runs once per value set; with zero value sets nothing runs and an empty
			// DataSet is returned.
			int execCount = query.getParameterValueCount();
			for (int i = 0; i < execCount; i++) {
				// Binding happens before the adapter is built so that each fill runs with the
				// current value set.
				bindParameter(query, i);

				// Each pass fills the same DataSet, so the results of all value sets collect in
				// one DataSet.
				DataAdapter dataAdapter = new DataAdapter(_command);
				dataAdapter.fill(ds);
			}
		}

		return ds;
	}

	/**
	 * Publiczna metoda wywołująca pojedynczego DataSet.
	 * <p>
	 * Wymagane zmiennne wejściowe:
	 * <p>
	 * query: Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania pojedynczych zapytań. 
	 * Zawiera szablon zapytania oraz wartości parametrów.
	 * 
	 * @param  query Obiekt typu DbExecuteSingleQuery, 
	 * obiekt służy do wykonywania pojedynczych zapytań. Zawiera szablon zapytania
	 * oraz wartości parametrów.
	 * @return DataSet - obiekt odzwierciedlający dane z jednej lub więcej tabel z bazy danych. 
	 * Odzwierciedlenie zostaje wypełnione przez DataAdapter dla pojedynczego zapytania.
	 * 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataSet executeDataSet(DbExecuteSingleQuery query) throws LibraryException {
		// Null queries are rejected before the lock is taken.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		DataSet ds = new DataSet();

		// This runs under the shared static lock, like every other call that uses _command.
		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(query.getQueryTemplate());

			prepareParameter(query);

			// The single query binds once, with no value set index.
			bindParameter(query);

			DataAdapter dataAdapter = new DataAdapter(_command);
			dataAdapter.fill(ds);
		}

		return ds;
	}

	/**
	 * Publiczna metoda wywołująca wielokrotne typy DataSet.
	 * <p>
	 * Wymagane zmienne wejściowe:
	 * <p>
	 * queries: Lista typu DbExecuteMultiQuery.
	 * Przechowuje obiekty typu DbExecuteMultiQuery, zawiera on obiekty umożliwiające wykonywanie wielokrotnych zapytań
	 * kilka razy, z różnymi parametrami. Każde zapytanie ma swoj szablon oraz odpowiadające mu parametry.
	 * 
	 * @param queries Lista typu DbExecuteMultiQuery. Przechowuje obiekty 
	 * typu DbExecuteMultiQuery, zawiera on obiekty umożliwiające wykonywanie wielokrotnych zapytań
	 * kilka razy, z różnymi parametrami. Każde zapytanie ma swoj szablon oraz odpowiadające mu parametry.
	 * @return DataSet - obiekt przechowujący wiele in stancji DataTable.
	 * 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataSet executeDataSet(List<DbExecuteMultiQuery> queries) throws LibraryException {
		// A null or empty list is rejected with the same message as a null query.
		if (queries == null || queries.size() == 0) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		DataSet ds = new DataSet();

		synchronized (_sync) {
			// Queries run in list order, and all their results go into the one DataSet.
			for (DbExecuteMultiQuery mq : queries) {
				// Each query in the list gets its own new command, so parameters of one query
				// never carry over to the next.
				_command = _dbConnection.createCommand();

				_command.setCommandText(mq.getQueryTemplate());

				prepareParameter(mq);

				int execCount = mq.getParameterValueCount();
				for (int i = 0; i < execCount; i++) {
					bindParameter(mq, i);

					DataAdapter dataAdapter = new DataAdapter(_command);
					dataAdapter.fill(ds);
				}
			}
		}

		return ds;
	}

	/**
	 * Publiczna metoda wywołująca pojedyncze zapytanie DataSetowe.
	 * <p>
	 * Wymagane zmienne wejściowe:
	 * <p>
	 * sqlQuery: Typ danych String.
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 * @param sqlQuery Zapytanie sql w reprezentacji tekstowej.
	 * @return DataSet - obiekt przechowujący odpowiedź bazy danych.
	 * 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy. 
	 */
	@Override
	public DataSet executeDataSet(String sqlQuery) throws LibraryException {
		// Only null is rejected here; the text is passed to the command unchanged.
		if (sqlQuery == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		DataSet ds = new DataSet();

		// Raw SQL is executed with no parameter preparation or binding.
		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(sqlQuery);

			DataAdapter dataAdapter = new DataAdapter(_command);
			dataAdapter.fill(ds);
		}

		return ds;
	}

	/**
	 * Publiczna metoda wywołująca wielokrotny obiekt typu DataTable.
	 * <p>
	 * Wymagane zmienna wejściowe:
	 * <p>
	 * query: Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie.
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * <p>
	 * 
	 * @param query Obiekt typu 
	 * DbExecuteMultiQuery - wielokrotne zapytanie. 
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * 
	 * @return  tables - lista obiektów DataTable, po jednym dla każdego zestawu wartości parametrów. 
	 * 
	 *@throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public List<DataTable> executeDataTable(DbExecuteMultiQuery query) throws LibraryException {
		// Null queries are rejected before the lock is taken.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		List<DataTable> tables = new ArrayList<DataTable>();

		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(query.getQueryTemplate());

			prepareParameter(query);

			// The returned list has exactly one table per value set, in value set order; with zero
			// value sets it is empty.
			int execCount = query.getParameterValueCount();

			for (int i = 0; i < execCount; i++) {
				// A new table per pass keeps the results of each value set apart, unlike
				// executeDataSet, which merges them.
				DataTable dt = new DataTable();
				bindParameter(query, i);

				DataAdapter dataAdapter = new DataAdapter(_command);
				// The adapter is created after binding, so it reads the current parameter values.
				dataAdapter.fill(dt);

				tables.add(dt);
			}
		}

		return tables;
	}

	/**
	 * Publiczna metoda wywołująca pojedynczy obiekt DataTable.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania pojedynczych zapytań. 
	 * Zawiera szablon zapytania oraz wartości parametrów.
	 * <p>
	 * @param query Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania 
	 * pojedynczych zapytań. Zawiera szablon zapytania oraz wartości parametrów.
	 * 
	 * @return dt - obiekt typu DataTable. 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataTable executeDataTable(DbExecuteSingleQuery query) throws LibraryException {
		// Null queries are rejected before the lock is taken.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// The return is inside the synchronized block, so the lock is held until the table is
		// filled.
		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(query.getQueryTemplate());

			prepareParameter(query);

			DataTable dt = new DataTable();

			// Binding must come after prepareParameter, which creates the parameters being bound.
			bindParameter(query);

			DataAdapter dataAdapter = new DataAdapter(_command);
			dataAdapter.fill(dt);

			return dt;
		}
	}

	/**Publiczna metoda wywołująca obiekt DataTable ze stringowego zapytania SQL
	 * <p>
	 * Wymagane zmiennne wejściowe:
	 * <p>
	 * sqlQuery: Typ danych String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 * <p>
	 * @param sqlQuery Typ danych String. Przechowuje polecenie sql w stringu.
	 * Polecenie wysyłane do bazy zwraca potrzebny obiekt.
	 * 
	 * @return dt - obiekt typu DataTable. 
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataTable executeDataTable(String sqlQuery) throws LibraryException {
		// Null text is rejected; any other string goes to the database as is.
		if (sqlQuery == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		DataTable dt = new DataTable();

		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(sqlQuery);

			DataAdapter dataAdapter = new DataAdapter(_command);
			dataAdapter.fill(dt);
		}

		return dt;
	}

	/**
	 * Publiczna metoda wykonująca wielokrotne NonQuery.
	 * <p>
	 * Wymagane zmienna wejściowe:
	 * <p>
	 * query: Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie.
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * <p>
	 * @param query Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie.
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public void executeNonQuery(DbExecuteMultiQuery query) throws LibraryException {
		// Null queries are rejected before the lock is taken.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// The finally block closes the command whether execution succeeds or throws.
		synchronized (_sync) {
			try {

				_command = _dbConnection.createCommand();

				String queryTemplate = query.getQueryTemplate();

				_command.setCommandText(queryTemplate);
				// The statement is prepared once, before the loop, and is then reset and
				// re-executed for each value set.
				_command.prepare();

				// Parameters are added after prepare and before the first bind.
				prepareParameter(query);

				int execCount = query.getParameterValueCount();
				for (int i = 0; i < execCount; i++) {
					// The values of set i are copied into the command parameters here.
					bindParameter(query, i);

					// The reset must precede the new binding, so that the prepared statement can
					// be executed again with the values of set i.
					_command.resetStatement();
					// This pushes the values just copied in bindParameter into the prepared
					// statement.
					_command.bindParameters();
					_command.executeStatement();
				}
			} finally {
				// The command is closed even when a pass fails; passes that already ran before the
				// failure are not undone here.
				_command.closeCommand();
			}
		}
	}

	/**
	 * Publiczna metoda realizująca pojedyncze zapytanie NonQuery.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania pojedynczych zapytań. 
	 * Zawiera szablon zapytania oraz wartości parametrów.
	 * <p>
	 * @param query Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania pojedynczych zapytań. 
	 * Zawiera szablon zapytania oraz wartości parametrów.
	 *  
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public void executeNonQuery(DbExecuteSingleQuery query) throws LibraryException {
		// Null queries are rejected before the lock is taken.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		synchronized (_sync) {
			try {
				_command = _dbConnection.createCommand();

				_command.setCommandText(query.getQueryTemplate());

				prepareParameter(query);

				bindParameter(query);

				// This runs only after every parameter has been given its value.
				_command.executeNonQuery();
			} finally {
				// The command is always closed, on success and on failure.
				_command.closeCommand();
			}
		}
	}

	/**
	 * Publiczna metoda realizująca pojedyncze zapytania sql w sformatowanej postaci tekstowej.
	 * <p>
	 * Wymagane zmienne wejściowe:
	 * <p>
	 * sqlText: Pole wejściowe typu String obiektu SQLiteConnector. 
	 * Przechowuje polecenie sql w stringu.
	 * <p>
	 * @param sqlText Pole wejściowe typu String obiektu SQLiteConnector. 
	 * Przechowuje polecenie sql w stringu.
	 *  
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public void executeNonQuery(String sqlText) throws LibraryException {
		// Null text is rejected; the text runs with no parameters.
		if (sqlText == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		synchronized (_sync) {
			try {
				_command = _dbConnection.createCommand();

				_command.setCommandText(sqlText);

				// This runs directly, with no prepare or bind step.
				_command.executeNonQuery();
			} finally {
				_command.closeCommand();
			}
		}
	}

	/**
	 * Publiczna metoda zwracająca pierwszy wiersz z wyniku dla każdego zestawu wartości parametrów.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie.
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * <p>
	 * 
	 * @param query Obiekt typu DbExecuteMultiQuery - wielokrotne zapytanie.
	 * Zawiera ono szablon zapytania oraz listę wartości parametrów.
	 * 
	 * @return rows - lista typu DataRow zawierająca elementy typu DataRow
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public List<DataRow> executeOneRow(DbExecuteMultiQuery query) throws LibraryException {
		// Null queries are rejected before the lock is taken.
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// The result gets at most one row per value set; value sets that return no rows add
		// nothing, so indexes do not have to match value sets.
		List<DataRow> rows = new ArrayList<DataRow>();

		// The lock is re-entered by executeDataTable on the same thread, which Java monitors
		// allow.
		synchronized (_sync) {
			try {

				// The _command closed in finally is the one that executeDataTable created.
				List<DataTable> dataTables = executeDataTable(query);

				if (dataTables != null) {
					for (DataTable dt : dataTables) {

						DataRowCollection dataRows = dt.getRows();

						// Tables with no rows are skipped, not represented by null.
						if (dataRows != null && dataRows.size() > 0) {
							// just the first row
							rows.add(dataRows.get(0));
						}
					}
				}
			} finally {
				_command.closeCommand();
			}
		}

		return rows;
	}

	/**
	 * Publiczna metoda wykonująca pojedyncze zapytanie w postaci OneRow.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania pojedynczych zapytań. 
	 * Zawiera szablon zapytania oraz wartości parametrów.
	 * <p>
	 * @param query Obiekt typu DbExecuteSingleQuery. 
	 * Obiekt służy do wykonywania pojedynczych zapytań.
	 * Zawiera szablon zapytania oraz wartości parametrów.
	 *  
	 * @return row - pierwszy wiersz wyniku lub null, gdy wynik jest pusty.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataRow executeOneRow(DbExecuteSingleQuery query) throws LibraryException {
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// Stays null when the query returns no rows.
		DataRow row = null;

		synchronized (_sync) {
			try {
				// The nested call takes the same lock again on this thread and leaves its command
				// in _command for the finally block.
				DataTable dt = executeDataTable(query);

				if (dt != null) {
					DataRowCollection dataRows = dt.getRows();

					if (dataRows != null && dataRows.size() > 0) {
						row = dataRows.get(0);
					}
				}
			} finally {
				// The command created by executeDataTable is closed here, after the rows have been
				// read into the table.
				_command.closeCommand();
			}
		}

		return row;
	}

	/**
	 * Publiczna metoda zwracająca pierwszy wiersz wyniku zapytania tekstowego.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * sqlQuery: Pole wejściowe typu String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 * <p>
	 * @param sqlQuery Pole wejściowe typu String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 *  
	 * @return row - pierwszy wiersz wyniku lub null, gdy wynik jest pusty.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public DataRow executeOneRow(String sqlQuery) throws LibraryException {
		if (sqlQuery == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// Stays null when the query returns no rows.
		DataRow row = null;

		synchronized (_sync) {
			try {
				// This uses the raw SQL overload, which does no parameter binding.
				DataTable dt = executeDataTable(sqlQuery);

				if (dt != null) {
					DataRowCollection dataRows = dt.getRows();

					if (dataRows != null && dataRows.size() > 0) {
						row = dataRows.get(0);
					}
				}
			} finally {
				_command.closeCommand();
			}
		}

		return row;
	}

	/**
	 * Publiczna metoda realizująca pojedyncze zapytanie reader.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Obiekt typu DbExecuteSingleQuery. 
	 * Obiekt służy do wykonywania pojedynczych zapytań. Zawiera szablon zapytania
	 * oraz wartości parametrów.
	 * <p>
	 * @param query Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania pojedynczych 
	 * zapytań. Zawiera szablon zapytania oraz wartości parametrów.
	 *  
	 * @return reader - obiekt typu IDatareader.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public IDataReader executeReader(DbExecuteSingleQuery query) throws LibraryException {
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// The reader is returned still open, so the command stays open as well; the caller owns
		// closing the reader.
		IDataReader reader;

		synchronized (_sync) {
			try {
				_command = _dbConnection.createCommand();

				_command.setCommandText(query.getQueryTemplate());

				prepareParameter(query);

				bindParameter(query);

				// On success the command is deliberately left open, because the reader steps
				// through its statement after this method returns.
				reader = _command.executeDataReader();
			} catch (LibraryException ex) {
				// The command is closed only on failure, since no reader exists then to own it.
				_command.closeCommand();
				throw ex;
			}
		}

		return reader;
	}

	/**
	 * Publiczna metoda realizująca zapytanie reader.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * sqlQuery: Pole wejściowe typu String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 * <p>
	 * @param sqlQuery Pole wejściowe typu String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 *  
	 * @return reader - obiekt typu IDatareader.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public IDataReader executeReader(String sqlQuery) throws LibraryException {
		if (sqlQuery == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		IDataReader reader;

		synchronized (_sync) {
			try {
				_command = _dbConnection.createCommand();

				_command.setCommandText(sqlQuery);

				// As with the parameterized overload, the command stays open while the returned
				// reader is in use.
				reader = _command.executeDataReader();
			} catch (LibraryException ex) {
				// The command is closed only when no reader was produced.
				_command.closeCommand();
				throw ex;
			}
		}

		return reader;
	}

	/**
	 * Publiczna metoda wywołująca oraz wykonująca pojedyncze zapytanie scalar.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Obiekt typu DbExecuteSingleQuery. 
	 * Obiekt służy do wykonywania pojedynczych zapytań. Zawiera szablon zapytania
	 * oraz wartości parametrów.
	 * <p>
	 * @param query Obiekt typu DbExecuteSingleQuery. Obiekt służy do wykonywania
	 * pojedynczych zapytań. Zawiera szablon zapytania oraz wartości parametrów.
	 *  
	 * @return Object - obiekt typu object.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public Object executeScalar(DbExecuteSingleQuery query) throws LibraryException {
		if (query == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		// The command is not closed here; it stays in _command until the next call replaces it.
		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(query.getQueryTemplate());

			prepareParameter(query);

			bindParameter(query);

			// The value is read while the lock is still held.
			return _command.executeScalar();
		}
	}

	/**
	 * Publiczna metoda realizująca zapytanie scalar z Stringa.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * sqlQuery: Pole wejściowe typu String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 * <p>
	 * @param sqlQuery Pole wejściowe typu String. 
	 * Przechowuje polecenie sql w stringu. Polecenie wysyłane do bazy robi potrzebny select.
	 *  
	 * @return Object - obiekt typu object.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	@Override
	public Object executeScalar(String sqlQuery) throws LibraryException {
		if (sqlQuery == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
							"Zapytanie nie może być nullem.", ContextType.Error));
		}

		synchronized (_sync) {
			_command = _dbConnection.createCommand();

			_command.setCommandText(sqlQuery);

			return _command.executeScalar();
		}
	}

	/**
	 * Metoda służąca do uzyskania stringa bazy danych z obiektu DbCredentials
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * credentials: Obiekt przechowujący istotne dane do połączenia z bazą danych.
	 * Po poprawnej walidacji połączenie z bazą zostaje ustaione.
	 * @param credentials Obiekt przechowujący istotne dane do połączenia z bazą danych. 
	 * Po poprawnej walidacji połączenie z bazą zostaje ustaione.
	 *  
	 * @return String - stringowy ciąg danych połączenia z bazą.
	 * @throws LibraryException Wyjątek zgłaszany, gdy sprawdzana metoda zawiera błędy.
	 */
	private String getConnectionString(DbCredentials credentials) throws LibraryException {

		// This is the check that makes the constructor reject null credentials.
		if (credentials == null) {
			throw new LibraryException(
					Dictionary.getInstance().translate("2d798796-611b-49fa-b45f-896cdf79cb83",
							"Parametry połączenia z bazą danych nie mogą być nullem.", ContextType.Error));
		}

		// For SQLite the connection string is only the database name; no other credential fields
		// are used.
		return credentials.getDatabaseName();
	}

	@Override
	public ProviderType getDatabaseProvider() {
		return ProviderType.SqlLite;
	}

	@Override
	public TableInfo getTableInfo(String tableName) throws LibraryException {
		// A command of its own reads the table's columns, so this works before any query has run.
		return _dbConnection.createCommand().getTableinfo(tableName);
	}
	/**
	 * Metoda prywatna dodająca do komendy parametry SQLite odpowiadające parametrom zapytania.
	 * <p>
	 * Wymagane zmienna wejściowa:
	 * <p>
	 * query: Typ danyc DbExecute Query, zawiera parametry służące do zapytań SQL.
	 * <p>
	 * @param query Typ danyc DbExecute Query, zawiera parametry służące do zapytań SQL.
	 */
	private void prepareParameter(DbExecuteQuery query) {
		// The parameters come in the query's iteration order, which becomes the command's
		// parameter order.
		Iterator<DbParameter> iterator = query.getParametersIterator();
		while (iterator.hasNext()) {
			DbParameter item = iterator.next();
			// Only the name and type are copied; the value stays null until bindParameter sets it.
			SQLiteParameter sqlite = new SQLiteParameter(item.getName(), item.getType());
			_command.addParameter(sqlite);
		}
	}
}

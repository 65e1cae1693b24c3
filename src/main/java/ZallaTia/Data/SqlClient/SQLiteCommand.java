/*
 * Runs one SQL text against a SQLite3 database through a native statement handle kept in _stm.
 * executeDataReader prepares the text set by setCommandText, binds the collection's parameters by
 * name and returns a SQLiteDataReader over that statement; executeNonQuery and executeScalar read
 * through such a reader and then close the statement. Whatever closeStatement returns is stored
 * back into _stm.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.TableInfo;
import ZallaTia.SQLite3.DataTableInfo;
import ZallaTia.SQLite3.SQLite3;

import android.database.SQLException;

import java.util.Date;

class SQLiteCommand extends DbCommand {


    private SQLite3 _database = null;
    /**
     * Handle of the current prepared statement; 0 is taken to mean none is prepared, as checked by
     * prepare, executeStatement and resetStatement.
     */
    private long _stm;
    private String _query;
    private final SQLiteParameterCollection _parameterCollection = new SQLiteParameterCollection();


    public SQLiteCommand(SQLite3 database) throws LibraryException {

        if (database == null) {
            throw new LibraryException(Dictionary.getInstance().translate("0981c87a-1652-459a-842c-31aa00ffc938",
                    "Referencja do bazy danych nie może by nullem.", ContextType.Error));
        }

        _database = database;
    }


    @Override
    public void addParameter(SQLiteParameter p) {
        _parameterCollection.add(p);
    }


    @Override
    public void bindParameters() throws LibraryException {

        // The count comes from the prepared statement, so a statement must be prepared first, and
        // the collection must hold at least that many parameters, since the i-th one is fetched
        // for each placeholder.
        int parameterCount = _database.getParameterCount(_stm);

        for (int i = 0; i < parameterCount; i++) {

            int pos = 0;
            Double d = null;
            Integer intValue = null;
            SQLiteParameter par = _parameterCollection.getParameter(i);
            String parameterName = par.getName();

            // The bind position is looked up by name rather than taken from i, so the collection's
            // order need not match the SQL; 0 means the name is not in the statement.
            pos = _database.getParameterIndex(_stm, parameterName);

            if (pos == 0) {
                throw new LibraryException(Dictionary.getInstance().translate("c20819fb-2168-43d4-b8f8-0c3c3536d3fd",
                        String.format("Nie znaleziono parametru %s.", parameterName), ContextType.Error));
            }

            Object obj = par.getValue();

            // Null values are bound as SQL NULL before the type switch, so the casts below never
            // see null.
            if (obj == null) {
                _database.bindNullValue(_stm, pos);
                continue;
            }

            switch (par.getType()) {

                case Blob:
                    // The whole array is bound, from offset 0 to its length.
                    byte[] b = (byte[]) par.getValue();
                    _database.bindBlobValue(_stm, pos, b, 0, b.length);
                    break;

                case NULL:
                    _database.bindNullValue(_stm, pos);
                    break;

                case Integer:
                case Boolean:

                    // Booleans become 1 or 0 and strings are parsed, so "42" binds 42 and true
                    // binds 1.
                    if (obj instanceof Integer) {

                        intValue = (Integer) obj;
                    } else if (obj instanceof Boolean) {

                        intValue = (Boolean) obj ? 1 : 0;
                    } else if (obj instanceof String) {

                        intValue = Integer.valueOf((String) obj);
                    } else if (obj instanceof Long) {

                        // Long values are not supported here; only logged
                        Logger.logMessage(Logger.LogType.Error, "Jaki kurnia Long??");
                    }

                    _database.bindIntValue(_stm, pos, intValue);
                    break;

                case Real:

                    // A Float such as 1.5f is widened to the double 1.5; strings are parsed with
                    // Double.valueOf.
                    if (obj instanceof Double) {

                        d = (Double) obj;
                    } else if (obj instanceof String) {

                        d = Double.valueOf((String) obj);
                    } else if (obj instanceof Float) {

                        d = Double.valueOf((Float) obj);
                    }

                    _database.bindDoubleValue(_stm, pos, d);
                    break;

                case Text:
                    _database.bindStringValue(_stm, pos, obj.toString());
                    break;

                case DateTime:
                    // The value is cast to Date, so DateTime parameters must hold java.util.Date
                    // objects.
                    _database.bindDateTimeValue(_stm, pos, (Date) obj);
                    break;
            }
        }
    }

    @Override
    public void cancel() {

        _database.cancelQuery();
    }


    @Override
    public void closeCommand() {

        _stm = _database.closeStatement(_stm);
    }


    @Override
    public IDataReader executeDataReader() throws LibraryException {

        if (_query == null) {
            throw new LibraryException(Dictionary.getInstance().translate("4820c124-5799-4df2-8d41-bbb37c66fe5e",
                    "Zapytanie nie może być nullem.", ContextType.Error));
        }

        try {

            // The handle is stored in _stm before binding because bindParameters reads it; the
            // returned reader keeps using that same statement.
            _stm = _database.prepareStatement(_query);
            bindParameters();
            return new SQLiteDataReader(_database, _stm);

        } catch (SQLException ex) {

            // Only the android SQLException is caught and rewrapped, with the failing query text
            // appended to the message.
            String message = "Nie można wykonać zapytania typu DataReader: \n" +
                    "Powód: " + ex.getMessage() + "\n" + _query;

            String heading = Dictionary.getInstance().translate("5af30e19-4456-491b-9f47-628765073b86",
                    "Błąd związany z bazą danych.", ContextType.Error);

            throw new LibraryException(heading, message, ex);
        }
    }

    @Override
    public void executeNonQuery() throws LibraryException {

        // A single read() runs the statement once; the statement is then closed.
        try {
            IDataReader dr = executeDataReader();
            dr.read();
        } finally {
            _stm = _database.closeStatement(_stm);
        }
    }


    @Override
    public Object executeScalar() throws LibraryException {

        try {

            IDataReader dr = executeDataReader();

            // A result with no rows gives null; otherwise the first column of the first row is
            // returned.
            return dr.read() ? dr.getValue(0) : null;

        } catch (SQLException ex) {

            String message = "Nie można wykonać zapytania typu DataReader: \n" +
                    "Powód: " + ex.getMessage() + "\n" + _query;

            String heading = Dictionary.getInstance().translate("a414f013-584b-4030-a471-30c354ad3098",
                    "Błąd związany z bazą danych.", ContextType.Error);

            throw new LibraryException(heading, message, ex);

        } finally {

            // Runs on both success and failure, so the statement opened by executeDataReader is
            // closed before returning.
            _stm = _database.closeStatement(_stm);
        }
    }

    @Override
    public SQLiteParameterCollection getParameterCollection() {
        return _parameterCollection;
    }

    @Override
    public TableInfo getTableinfo(String tableName) throws LibraryException {
        return new DataTableInfo(_database).getTableInfo(tableName);
    }

    @Override
    public void prepare() throws LibraryException {

        // Refuses to prepare while _stm is non-zero, so an earlier statement is never overwritten
        // here.
        if (_stm != 0) {
            throw new LibraryException(Dictionary.getInstance().translate("a414f013-584b-4030-a471-30c354ad3098",
                    "Istnieje już otwarte zapytanie.", ContextType.Error));
        }

        _stm = _database.prepareStatement(_query);
    }


    @Override
    public void setCommandText(String commandText) {
        _query = commandText;
    }


    @Override
    public void executeStatement() {

        // Steps the prepared statement once; when nothing is prepared the call does nothing.
        if (_stm != 0) {
            _database.nextStep(_stm);
        }
    }


    /**
     * Resetuje statement.
     */

    @Override
    public void resetStatement() {

        if (_stm != 0) {
            _database.resetStatement(_stm);
        }
    }
}

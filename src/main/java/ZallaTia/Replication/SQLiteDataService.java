/*
 * Builds and runs the SQLite statements for one replication pass over a table. Each begin or
 * prepare method reads column metadata through getTableInfo, skips the SynchState column, maps
 * each column type with typeToReplType and may prepare a statement whose native handle it keeps in
 * a field. The row methods then bind values from a ServerResponse, or stream selected rows to a
 * ServerMessage, through that handle, passing the shared _columns type list, the multimedia
 * indices and the primary key index list. All phases reuse the same builders, lists and index
 * fields, so a begin or prepare call must come before its row calls, and the next begin or prepare
 * call overwrites that state. Trigger release and restore park trigger scripts in a SynchTrigger
 * table and later rebuild the triggers from it.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Data.ColumnInfo;
import ZallaTia.Data.TableInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Commands executors for SQLite database. 
 */
class SQLiteDataService extends DataService
{
    SQLiteDataService()
        throws LibraryException
    {
    }
    
    private final StringBuilder _builder = new StringBuilder();
    private final StringBuilder _fieldsSb = new StringBuilder();
    private final StringBuilder _paramsSb = new StringBuilder();
    /**
     * Native statement handles returned by _database.prepareStatement; 0 marks a download
     * statement as not open, which disposeCommands relies on to skip closing it.
     */
    private long _uploadStm, _downloadDeleteStm = 0, _downloadInsertUpdateStm;
    /**
     * Replication types of the columns in the order they are bound or selected. The prepareUpload
     * methods return this same list object, so a caller's reference changes when a later begin or
     * prepare call clears and refills it.
     */
    private final List<ProtocolSettings.ReplicationTypes> _columns = new ArrayList<ProtocolSettings.ReplicationTypes>();
    /**
     * Holds primary key column types in prepareUploadUpdate until they are appended after all
     * non-key columns.
     */
    private final List<ProtocolSettings.ReplicationTypes> _tempColumn = new ArrayList<ProtocolSettings.ReplicationTypes>();
    /**
     * Positions of the multimedia data column and its extension column, or null when the table has
     * no multimedia or the column is not found; both are passed with each row.
     */
    private Integer _multimediaColumnIndex;
    private Integer _multimediaExtensionColumnIndex;
    /**
     * Positions of primary key columns passed with each row; every begin and prepare method clears
     * it except prepareUploadDelete, which leaves the previous contents.
     */
    final List<Integer> _columnPrimaryKeyIndex = new ArrayList<Integer>();
        
    @Override
    public void beginDownloadDelete(SynchTableInfo writeTable)
        throws LibraryException, ReplicationException
    {
        try {
            final String tableName = writeTable.getName();

            //first - we need DELETE SQL-statement
            _builder.setLength(0);
            _builder.append("DELETE FROM ");
            _builder.append(tableName);
            _builder.append(" WHERE ");

            final TableInfo tableInfo = getTableInfo(tableName);

            final int fieldsCount = tableInfo.size();

            _multimediaColumnIndex = null;
            _multimediaExtensionColumnIndex = null;

            _columnPrimaryKeyIndex.clear();
            _columns.clear();

            for (int i = 0; i < fieldsCount; ++i) {
                final ColumnInfo ci = tableInfo.getColumnInfo(i);
                //only Primary Key columns is used for delete statement
                if (!ci.isPrimaryKey()) {
                    continue;
                }
                final String cn = ci.getName();
                if (cn.equals("SynchState")) {
                    continue;
                }

                //from Delete SQL statement - we know that Primary Key columns is parameterized
                if (_columns.size() > 0) {
                    _builder.append(" AND ");
                }
                _builder.append(cn);
                _builder.append(" = @");
                _builder.append(cn);

                //indexes of Primary Key columns
                if (ci.isPrimaryKey()) {
                    _columnPrimaryKeyIndex.add(i);
                }

                //SQLite primitive types 
                ProtocolSettings.ReplicationTypes rt = typeToReplType(ci.getType());
                _columns.add(rt);
            }

            final String sql = _builder.toString();
            // The handle stays open until endDownloadDelete or disposeCommands closes it;
            // deleteRow binds and runs it once per row.
            _downloadDeleteStm = _database.prepareStatement(sql);
        } catch (ReplicationException e) {
            throw e;
        }
    }

    @Override
    public void beginDownloadInsertUpdate(SynchTableInfo writeTable)
        throws LibraryException, ReplicationException
    {
        try {
            final String tableName = writeTable.getName();


            final TableInfo tableInfo = getTableInfo(tableName);

            final int fieldsCount = tableInfo.size();

            final boolean containsMultimedia = writeTable.containsMultimedia();
            final String multimediaColumn = writeTable.getMultimediaColumn();
            final String multimediaExtColumn = writeTable.getMultimediaExtensionColumn();

            _fieldsSb.setLength(0);
            _paramsSb.setLength(0);

            _multimediaColumnIndex = null;
            _multimediaExtensionColumnIndex = null;

            _columnPrimaryKeyIndex.clear();

            _columns.clear();

            // i is the table position, so a skipped SynchState column shifts later columns: in
            // (Id, SynchState, Photo) Photo gets index 2 while it is the second bound parameter.
            for (Integer i = 0; i < fieldsCount; ++i) {
                final ColumnInfo ci = tableInfo.getColumnInfo(i);
                final String cn = ci.getName();
                if (cn.equals("SynchState")) {
                    //synchronization state column is not replicated
                    continue;
                }

                // A separator goes before every column after the first, keeping the column list
                // and the parameter list aligned one to one.
                if (_columns.size() > 0) {
                    _fieldsSb.append(", ");
                    _paramsSb.append(", ");
                }
                _fieldsSb.append(cn);
                _paramsSb.append('@');
                _paramsSb.append(cn);

                //special multimedia names indices
                if (containsMultimedia) {
                    if (cn.equals(multimediaColumn)) {
                        _multimediaColumnIndex = i;
                    }
                    else if (cn.equals(multimediaExtColumn)) {
                        _multimediaExtensionColumnIndex = i;
                    }

                    //indexes of Primary Key columns
                    if (ci.isPrimaryKey()) {
                        _columnPrimaryKeyIndex.add(i);
                    }
                }

                //SQLite primitive types 
                ProtocolSettings.ReplicationTypes rt = typeToReplType(ci.getType());
                _columns.add(rt);

            }

            //INSERT INTO ... prepared statement
            _builder.setLength(0);

            _builder.append("INSERT OR REPLACE INTO ");
            _builder.append(tableName);
            _builder.append(" (");
            _builder.append(_fieldsSb.toString());
            _builder.append(") VALUES (");
            _builder.append(_paramsSb.toString());
            _builder.append(")");

            final String sql = _builder.toString();
            // The handle stays open until endDownloadInsertUpdate or disposeCommands closes it.
            _downloadInsertUpdateStm = _database.prepareStatement(sql);
        } catch (ReplicationException e) {
            throw e;
        }
    }

    /**
     * Binds the current response row's key values into the statement from beginDownloadDelete,
     * using the types and key positions it stored, then runs the delete once; beginDownloadDelete
     * must have run first.
     */
    @Override
    public void deleteRow(ServerResponse response, SynchTableInfo writeTable, ExternalFileManager multimediaPathResolver, File preparedMultimediaDestination)
            throws Exception {
        
        response.setParametersValue(_downloadDeleteStm, _columns, writeTable
                                                , _multimediaColumnIndex, _multimediaExtensionColumnIndex
                                                , _columnPrimaryKeyIndex
                                                , preparedMultimediaDestination, multimediaPathResolver);
        
        _database.executeStatement(_downloadDeleteStm);
    }

    /**
     * Closes whichever download statements are still open and zeroes their handles, so it can
     * follow an end method or a failure; the upload statement is not touched here.
     */
    @Override
    public void disposeCommands() {
        if (_downloadDeleteStm != 0) {
            this._database.closeStatement(_downloadDeleteStm);
            _downloadDeleteStm = 0;
        }
        if (_downloadInsertUpdateStm != 0) {
            this._database.closeStatement(_downloadInsertUpdateStm);
            _downloadInsertUpdateStm = 0;
        }
    }

    /**
     * Closes the delete statement, sets its handle to 0 so disposeCommands skips it, and empties
     * the type list.
     */
    @Override
    public void endDownloadDelete() {
        this._database.closeStatement(_downloadDeleteStm);
        _downloadDeleteStm = 0;
        _columns.clear();
    }

    /**
     * Does for the upsert statement what endDownloadDelete does for the delete statement.
     */
    @Override
    public void endDownloadInsertUpdate() {
        this._database.closeStatement(_downloadInsertUpdateStm);
        _downloadInsertUpdateStm = 0;
        _columns.clear();
    }

    /**
     * Binds one response row into the statement from beginDownloadInsertUpdate, passing the
     * multimedia indices, key positions, destination file and path resolver with the values, then
     * runs the upsert once.
     */
    @Override
    public void insertOrUpdateRow(ServerResponse response, SynchTableInfo writeTable
            , ExternalFileManager multimediaPathResolver, File preparedMultimediaDestination) throws Exception {
        response.setParametersValue(_downloadInsertUpdateStm, _columns, writeTable
                                                , _multimediaColumnIndex, _multimediaExtensionColumnIndex
                                                , _columnPrimaryKeyIndex
                , preparedMultimediaDestination, multimediaPathResolver);
        _database.executeStatement(_downloadInsertUpdateStm);
    }

    /**
     * Only collects the types of the primary key columns other than SynchState and prepares no
     * statement. Key positions and multimedia indices are left as the previous call set them.
     */
    @Override
    public List<ProtocolSettings.ReplicationTypes> prepareUploadDelete(String tableName)
        throws LibraryException, ReplicationException
    {
        try {
            //first: we need metadata
            final TableInfo tableInfo = getTableInfo(tableName);

            final int fieldsCount = tableInfo.size();

            _columns.clear();

            for (int i = 0; i < fieldsCount; ++i) {
                final ColumnInfo ci = tableInfo.getColumnInfo(i);
                //only Primary Key columns is used for delete statement
                if (!ci.isPrimaryKey()) {
                    continue;
                }
                final String cn = ci.getName();
                if (cn.equals("SynchState")) {
                    continue;
                }

                //SQLite primitive types (it is collection types for query) 
                ProtocolSettings.ReplicationTypes rt = typeToReplType(ci.getType());
                _columns.add(rt);
            }
        } catch (ReplicationException e) {
            throw e;
        }

        return _columns;
    }

    /**
     * Prepares a SELECT of every column but SynchState from rows whose SynchState is 2, for
     * uploadNewRows to step through; the SELECT column order matches the returned type list. As in
     * beginDownloadInsertUpdate, key and multimedia positions are table positions recorded only
     * when the table contains multimedia, and the extension index is not reset here.
     */
    @Override
    public List<ProtocolSettings.ReplicationTypes> prepareUploadInsert(SynchTableInfo writeTable)
        throws LibraryException, ReplicationException
    {
        try {
            //first: we need metadata
            _builder.setLength(0);
            _builder.append("SELECT ");

            final String tableName = writeTable.getName();
            final TableInfo tableInfo = getTableInfo(tableName);

            final int fieldsCount = tableInfo.size();
            final boolean containsMultimedia = writeTable.containsMultimedia();
            final String multimediaColumn = writeTable.getMultimediaColumn();

            _multimediaColumnIndex = null;

            _columnPrimaryKeyIndex.clear();

            _columns.clear();

            for (int i = 0; i < fieldsCount; ++i) {
                final ColumnInfo ci = tableInfo.getColumnInfo(i);
                final String cn = ci.getName();
                if (cn.equals("SynchState")) {
                    //synchronization state column is not replicated
                    continue;
                }

                if (_columns.size() > 0) {
                    _builder.append(", ");
                }
                _builder.append(cn);

                //special multimedia names indices
                if (containsMultimedia) {
                    if (cn.equals(multimediaColumn)) {
                        _multimediaColumnIndex = i;
                    }

                    //indexes of Primary Key columns
                    if (ci.isPrimaryKey()) {
                        _columnPrimaryKeyIndex.add(i);
                    }
                }

                //SQLite primitive types 
                ProtocolSettings.ReplicationTypes rt = typeToReplType(ci.getType());
                _columns.add(rt);
            }

            _builder.append(" FROM ");
            _builder.append(tableName);
            // Rows are picked by SynchState 2 here, while prepareUploadUpdate picks SynchState 1.
            _builder.append(" WHERE SynchState = 2");

            //second: finally sql SELECT
            _uploadStm = _database.prepareStatement(_builder.toString());
        } catch (ReplicationException e) {
            throw e;
        }

        return _columns;
    }

    /**
     * Prepares a SELECT of rows with SynchState 1 that lists non-key columns first and key columns
     * last, with key positions counted in SELECT order whether or not the table has multimedia.
     * For columns (Id PK, Name, Photo, SynchState) with multimedia column Photo the SQL is SELECT
     * Name, Photo, Id FROM T WHERE SynchState = 1, the types follow Name, Photo, Id, and
     * _columnPrimaryKeyIndex is [2].
     */
    @Override
    public final List<ProtocolSettings.ReplicationTypes> prepareUploadUpdate(SynchTableInfo writeTable)
        throws LibraryException, ReplicationException
    {
        try {
            //first: we need metadata
            _builder.setLength(0);
            _builder.append("SELECT ");

            final String tableName = writeTable.getName();
            final TableInfo tableInfo = getTableInfo(tableName);

            final int fieldsCount = tableInfo.size();
            final boolean containsMultimedia = writeTable.containsMultimedia();
            final String multimediaColumn = writeTable.getMultimediaColumn();

            _multimediaColumnIndex = null;

            _columnPrimaryKeyIndex.clear();

            _columns.clear();
            _tempColumn.clear();
            _fieldsSb.setLength(0);

            for (int i = 0; i < fieldsCount; ++i) {
                final ColumnInfo ci = tableInfo.getColumnInfo(i);
                final String cn = ci.getName();
                if (cn.equals("SynchState")) {
                    //synchronization state column is not replicated
                    continue;
                }

                // Key columns are gathered apart in _fieldsSb and _tempColumn so they can be
                // placed after all other columns.
                if (ci.isPrimaryKey()) {
                    if (_tempColumn.size() > 0) {
                        _fieldsSb.append(", ");
                    }
                    _fieldsSb.append(cn);

                    ProtocolSettings.ReplicationTypes rt = typeToReplType(ci.getType());
                    _tempColumn.add(rt);
                }
                else {
                    if (_columns.size() > 0) {
                        _builder.append(", ");
                    }
                    _builder.append(cn);

                    //special multimedia names indices
                    if (containsMultimedia) {
                        if (cn.equals(multimediaColumn)) {
                            _multimediaColumnIndex = i;
                        }
                    }

                    //SQLite primitive types 
                    ProtocolSettings.ReplicationTypes rt = typeToReplType(ci.getType());
                    _columns.add(rt);
                }
            }

            //now _columns.size() is the number of fields, but already without Primary Key fields...
            int fieldIndex = _columns.size();
            //...so add Primary Key fields
            final int primaryColumnsCount = _tempColumn.size();
            // With no key columns nothing is appended and the SELECT lists only non-key columns.
            if (primaryColumnsCount > 0) {
                if (fieldIndex > 0) {
                    _builder.append(", ");
                }
                _builder.append(_fieldsSb);
                // Key positions continue from the non-key count: 3 non-key and 2 key columns give
                // key positions 3 and 4.
                for (int i = 0; i < primaryColumnsCount; ++fieldIndex, ++i) {
                    _columnPrimaryKeyIndex.add(fieldIndex);
                }
                _columns.addAll(_tempColumn);

                //and decrement multimedia column index
                if (_multimediaColumnIndex != null) {
                    _multimediaColumnIndex -= primaryColumnsCount;
                }
            }
            
            _builder.append(" FROM ");
            _builder.append(tableName);
            _builder.append(" WHERE SynchState = 1");

            //second: finally sql SELECT
            _uploadStm = _database.prepareStatement(_builder.toString());
        } catch (ReplicationException e) {
            throw e;
        }

        return _columns;
    }

    /**
     * Copies the name and CREATE script of each trigger whose name matches T%_Synch% into
     * SynchTrigger, creating that table if needed, then drops every trigger named there. Any
     * failure is wrapped in a ReplicationException with state RemoveTriggersError.
     */
    @Override
    public void releaseSynchTriggers() throws ReplicationException {
        try {
            final String createSynchTriggerTable = 
            "CREATE TABLE IF NOT EXISTS SynchTrigger( " +
                "SynchTriggerId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", Name NVARCHAR(50) NOT NULL UNIQUE" +
                ", Script TEXT NOT NULL )";
            this._database.execSql(createSynchTriggerTable);
            // Rows for triggers present now are removed first, so scripts of triggers dropped by an
            // earlier run are kept and the UNIQUE name constraint cannot fail on a second run.
            this._database.execSql("DELETE FROM SynchTrigger WHERE Name IN" +
                    " (SELECT name FROM sqlite_master WHERE type = 'trigger')");

            // In LIKE both % and _ are wildcards, so a match starts with T and has Synch after at
            // least one more character, as in TOrder_Synch.
            _database.execSql("INSERT INTO SynchTrigger (Name, Script)"+
                    " SELECT name, sql FROM sqlite_master WHERE type = 'trigger'" +
                    " AND name LIKE 'T%_Synch%'");

            //and finally
            List<String> scriptList = new ArrayList<String>();

            //drop trigger
            final String selectDrop = "SELECT 'DROP TRIGGER IF EXISTS ' || Name FROM SynchTrigger";
            // The DROP texts are built by SQL from every SynchTrigger row, including rows kept
            // from an earlier run whose triggers no longer exist, which IF EXISTS lets pass.
            long stm = _database.prepareStatement(selectDrop);
            if (_database.executeStatement(stm)) {
                // All DROP texts are read and the select is closed before any of them runs.
                while (_database.nextStep(stm)) {
                    scriptList.add(_database.getStringValue(stm, 0));
                }
            }
            _database.closeStatement(stm);

            //now execute
            for (String sql : scriptList) {
                _database.execSql(sql);
            }
        } catch (Exception e) {
            throw new ReplicationException(Dictionary.getInstance().translate("001b8536-a47b-4df8-80b7-881db9b9a531",
                            "Remove triggers error.", ContextType.Error)
                    , e, ReplicationState.RemoveTriggersError);
        }
    }

    /**
     * Does nothing unless a SynchTrigger table exists; otherwise recreates each saved trigger from
     * its script and then drops SynchTrigger, so a second call finds no table and returns. A
     * failing script stops the loop before the drop, leaving the table in place, and is wrapped in
     * a ReplicationException with RestoreTriggersError.
     */
    @Override
    public void restoreSynchTriggers()
            throws ReplicationException {

        try {
            Integer count = 0;
            long stm;

            stm = _database.prepareStatement("SELECT count(1) FROM sqlite_master WHERE type = 'table'" +
                                                   " AND name = 'SynchTrigger'" );
            // count stays 0 when the query gives no row.
            if (_database.executeStatement(stm)
                && _database.nextStep(stm)) {

                count = _database.getIntValue(stm, 0);
            }
            _database.closeStatement(stm);

            if (count > 0) {
                List<String> scriptList = new ArrayList<String>();
                stm = _database.prepareStatement("SELECT Script FROM SynchTrigger");
                if (_database.executeStatement(stm)) {
                    while (_database.nextStep(stm)) {
                        scriptList.add(_database.getStringValue(stm, 0));
                    }
                }
                _database.closeStatement(stm);
                //now execute create trigger (restore)
                for (String sql : scriptList) {
                    _database.execSql(sql);
                }
                //and finally remove synch tables
                _database.execSql("DROP TABLE SynchTrigger");
            }
        } catch (Exception e) {
            throw new ReplicationException(Dictionary.getInstance().translate("22fdcbfb-3972-4982-91f4-6c1bd87b01bc",
                        "Restore triggers error.", ContextType.Error)
                    , e, ReplicationState.RestoreTriggersError);
        }
    }
    
    /**
     * Steps through the rows of the statement from prepareUploadInsert or prepareUploadUpdate and
     * sends each one with the types, multimedia index and key positions those calls stored. The
     * finally block clears the message and closes the statement whether sending succeeds or
     * throws.
     */
    @Override
    public void uploadNewRows(
              SynchTableInfo readTable
            , ServerMessage writeStream
            , ExternalFileManager multimediaPathResolver
            , File preparedMultimediaFile
    ) throws Exception {
        
        try {
            if (_database.executeStatement(_uploadStm)) {
                while (_database.nextStep(_uploadStm)) {
                    writeStream.sendRowMessage(readTable, _columns, _uploadStm
                            , _multimediaColumnIndex, _columnPrimaryKeyIndex
                            , multimediaPathResolver, preparedMultimediaFile);
                }
            }
        }
        finally {
            writeStream.clear();
            if (_uploadStm > 0) {
                this._database.closeStatement(_uploadStm);
            }
        }
    } //public void uploadNewRows
}

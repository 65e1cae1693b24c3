/*
 * Applies the local database bookkeeping that follows a replication exchange, for the concrete
 * data services behind IDataService. After a download, afterDownload picks one of three update
 * routines by replication type and stamps the SynchTable timestamps for download-enabled tables.
 * After an upload, afterUpload runs inside one transaction with the sync triggers released. It
 * resets SynchState on each uploaded table, empties SynchDeleteLog and clears the tables flagged
 * ClearAfterUpload, then restores the triggers and commits. All SQL goes through the SQLite3
 * instance in _database, which is protected together with the type mapping and table metadata
 * helpers.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.TableInfo;
import ZallaTia.Replication.ProtocolSettings.ReplicationTypes;
import ZallaTia.SQLite3.DataTableInfo;
import ZallaTia.SQLite3.SQLite3;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Data service.
 */
abstract class DataService implements IDataService{
	/**
	 * Database handle taken from SQLite3.getInstance(); every statement in this class runs through
	 * it.
	 */
	protected final SQLite3 _database;
	/**
	 * Table metadata consulted by getTableInfo before falling back to _dataTableInfo; it starts
	 * empty.
	 */
	private final Map<String, TableInfo> _tableInfoMap;
	
	/**
	 * Metadata reader built over _database; it is protected and not final, so a subclass may
	 * replace it.
	 */
	protected DataTableInfo _dataTableInfo;
	
	/**
	 * Konwertuje typ danych baz<br/>
	 * danych na typ danych protokołu replikacji.
	 * @param type Typ danych bazy danych.
	 * @return Typ danych dla protokołu replikacji.
	 * @throws LibraryException W razie błędu.
	 * @throws ReplicationException W przypadku nieznanego typu danych.
	 */
	protected static ReplicationTypes typeToReplType (DbType type) throws LibraryException, ReplicationException {

		ReplicationTypes replTypes = null;

		// Maps each database type to a one-letter protocol type: Blob to Y, Boolean to B, DateTime
		// to D, Integer to I, Real to F, and both Text and NULL to C. Any other DbType throws
		// ReplicationException with a translated "Unknown type." message, and a null argument
		// makes the switch throw NullPointerException.
		switch (type) {
			case Blob:
				replTypes = ReplicationTypes.Y;
				break;
			case Boolean:
				replTypes = ReplicationTypes.B;
				break;
			case DateTime:
				replTypes = ReplicationTypes.D;
				break;
			case Integer:
				replTypes = ReplicationTypes.I;
				break;
			case Text:
			case NULL:
				replTypes = ReplicationTypes.C;
				break;
			case Real:
				replTypes = ReplicationTypes.F;
				break;
			default:
				throw new ReplicationException(Dictionary.getInstance().translate("cacf9d66-ac5f-4b55-9114-e19a6fb0c152", "Unknown type.", ContextType.Error));
			}

		if (replTypes == null) { 
			throw new LibraryException(Dictionary.getInstance().translate("032dd92d-e867-4976-ab63-3c92a7daac1e", "Nie uda\u0142a si\u0119 konwersja danych.", ContextType.Error));
		}

		return replTypes;
	}

	/**
	 * Assigns _database before building DataTableInfo, because the metadata reader is constructed
	 * from it.
	 */
	DataService() throws LibraryException {
		_database = SQLite3.getInstance();
		_tableInfoMap = new HashMap<>();
		_dataTableInfo = new DataTableInfo(_database);
	}

	/**
	 * Na podstawie typu replikacji (Full, LiteV1, LiteV2) nadpisuje<br/>
	 * znacznik czasu LastSynchDate dla tabel w systemie.
	 */
	@Override
	public void afterDownload(String synchDate, Integer replicationType) throws ReplicationException {
		// At most one routine runs, since the three constants are distinct, and
		// REPLICATION_TYPE_UNKNOWN updates nothing. Any failure is wrapped in ReplicationException
		// with state AfterDownloadError, including a null replicationType, whose unboxing in the
		// comparisons throws.
		try{
			if (replicationType == ReplicationSettings.REPLICATION_TYPE_FULL)
			{
				afterMultimediaDownload(synchDate);
			}
			if (replicationType == ReplicationSettings.REPLICATION_TYPE_LITE_V1)
			{
				afterLiteV1Download(synchDate);
			}
			if (replicationType == ReplicationSettings.REPLICATION_TYPE_LITE_V2)
			{
				afterLiteV2Download(synchDate);
			}
		}
		catch(Exception ex){
			throw new ReplicationException(Dictionary.getInstance().translate("b7910167-f68c-43f6-b040-e7e849ad4194", "After download error.", ContextType.Error), ex, ReplicationState.AfterDownloadError);
		}	
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b; a null value becomes the text null.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Multimedia tables get only LastSynchDateWithoutMultimedia, so their LastSynchDate stays
	 * unchanged, while tables without multimedia get both columns set to the same date. Both
	 * updates touch only rows with IsDownloadEnable = 1.
	 */
	private void afterLiteV1Download(String synchDate) {
		String synchDateText = escapeLiteral(synchDate);
		StringBuilder buffer = new StringBuilder();
		buffer.append("UPDATE SynchTable SET LastSynchDateWithoutMultimedia = '");
		buffer.append(synchDateText);
		buffer.append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 1");

		String updateStatementText = buffer.toString();
		_database.execSql(updateStatementText);

		// Empties the builder so the second statement does not start with the first one's text.
		buffer.setLength(0);
		
		buffer.append("UPDATE SynchTable SET LastSynchDate = '").append(synchDateText).append("', LastSynchDateWithoutMultimedia = '").append(synchDateText).append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 0");
		
		String updateAllTablesStatementText = buffer.toString();
		_database.execSql(updateAllTablesStatementText);
	}

	/**
	 * Works like the LiteV1 routine, except that the five attribute tables in the NOT IN list keep
	 * their previous LastSynchDateWithoutMultimedia even when they contain multimedia.
	 */
	private void afterLiteV2Download(String synchDate) {
		String synchDateText = escapeLiteral(synchDate);
		StringBuilder buffer = new StringBuilder();
		buffer.append("UPDATE SynchTable SET LastSynchDateWithoutMultimedia = '");
		buffer.append(synchDateText);
		buffer.append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 1");
		buffer.append(" AND Name NOT IN (\"dbo_Attribute\", \"dbo_AttributeDetail\", \"dbo_AttributeValue\", \"dbo_AttributeValueBinary\", \"dbo_AttributeValueBinaryCollection\")");
		
		String updateStatementText = buffer.toString();
		_database.execSql(updateStatementText);

		buffer.setLength(0);
		
		buffer.append("UPDATE SynchTable SET LastSynchDate = '").append(synchDateText).append("', LastSynchDateWithoutMultimedia = '").append(synchDateText).append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 0");
		
		String updateAllTablesStatementText = buffer.toString();
		_database.execSql(updateAllTablesStatementText);
	}

	/**
	 * Sets both timestamps on every download-enabled table, whatever its multimedia flag.
	 */
	private void afterMultimediaDownload(String synchDate) {
		String synchDateText = escapeLiteral(synchDate);
		String updateStatementText = "UPDATE SynchTable SET LastSynchDate = '" + synchDateText + "', LastSynchDateWithoutMultimedia = '" + synchDateText + "' WHERE IsDownloadEnable = 1";
		
		_database.execSql(updateStatementText);
	}
	
	/**
	 * Ustawia końcowy stan wysyłki dla podanych tabel.
	 * Jezeli podane SessionLogId to kasuje pozostałe dane w tabeli SessionLog.
	 */
	@Override
	public void afterUpload(Collection<SynchTableInfo> synchTables, UUID sessionLogId) throws ReplicationException {
		// Triggers are released after the transaction begins and restored just before commit, so
		// the resets and deletions below run with the sync triggers released and commit together.
		try {
			_database.beginTransaction("DataService/afterUpload");
			releaseSynchTriggers();
			
			// Template with an empty table-name slot right after "UPDATE "; each loop pass swaps
			// the current table name into that slot.
			StringBuffer statementTextBuffer = new StringBuffer("UPDATE  SET SynchState = 0");			
			int baseIndex = "UPDATE ".length();
			int tableNameIndex = baseIndex;
			int endTableNameIndex = baseIndex;
			
			for (SynchTableInfo table : synchTables) {
				String tableName = table.getName();
				
				// When a session id is given, the dbo_SessionLog rows of other sessions are
				// deleted before that table's SynchState is reset.
				if (sessionLogId != null && tableName.equals("dbo_SessionLog")) {
					String deleteSql = "DELETE FROM dbo_SessionLog WHERE SessionLogId <> '" + sessionLogId +"'";
					_database.execSql(deleteSql);
				}
				
				// Podmienia nazwę poprzedniej tabeli na bieżącą.
				statementTextBuffer.replace(tableNameIndex, endTableNameIndex, tableName);
				
				// Records where the current name ends, so the next replace removes exactly that
				// name. E.g. with the slot at 7, table A gives UPDATE A SET SynchState = 0 and end
				// 8; table Bcd then replaces positions 7 to 8, giving UPDATE Bcd SET SynchState =
				// 0.
				endTableNameIndex = tableNameIndex + tableName.length();
				String statementText = statementTextBuffer.toString();

				_database.execSql(statementText);
			}

			// Empties the whole delete log once all uploaded tables are reset.
			String statementText = "DELETE FROM SynchDeleteLog";
			_database.execSql(statementText);

			statementTextBuffer.setLength(0);

			statementTextBuffer.append("SELECT Name FROM SynchTable WHERE ClearAfterUpload = 1");

			// Lists every table flagged ClearAfterUpload; if the statement cannot execute, no
			// table is cleared, but the statement is still closed below.
			long statement = _database.prepareStatement(statementTextBuffer.toString());

			boolean canExecute = _database.executeStatement(statement);

			if (canExecute) {
				statementTextBuffer.setLength(0);
				
				statementTextBuffer.append("DELETE FROM ");
			
				// Reuses the slot technique, with the slot after "DELETE FROM ", so each row read
				// yields DELETE FROM followed by one flagged table name.
				baseIndex = statementTextBuffer.length();
				tableNameIndex = baseIndex;
				endTableNameIndex = baseIndex;
				
				boolean canNextStep = true;
				
				// Steps until nextStep returns false, removing all rows from each table the query
				// returns.
				while (canNextStep == true) {
					canNextStep = _database.nextStep(statement);

					if (canNextStep == true) {
						String tableName = _database.getStringValue(statement, 0);

						statementTextBuffer.replace(tableNameIndex, endTableNameIndex, tableName);
						
						endTableNameIndex = tableNameIndex + tableName.length();
						
						String del = statementTextBuffer.toString();

						_database.execSql(del);
					}
				}
			}
		
			_database.closeStatement(statement);
			
			restoreSynchTriggers();
			_database.commitTransaction();
		}
		catch(Exception ex){
			// Errors from the rollback itself are ignored, so the original exception is the one
			// wrapped and rethrown with state AfterUploadError.
			try {
				_database.rollbackTransaction();
			}
			catch(Throwable innerEx) {
			}
			
			throw new ReplicationException(Dictionary.getInstance().translate("5aa986cd-a775-48cc-bd4f-7c0b2bd39d93", "After upload error.", ContextType.Error), ex, ReplicationState.AfterUploadError);
		}	
	}
	
	/**
	 * Entries in _tableInfoMap take priority; any other name is looked up through _dataTableInfo
	 * on each call.
	 */
	protected TableInfo getTableInfo(String tableName) throws LibraryException {
		
		if (_tableInfoMap.containsKey(tableName)){
			return _tableInfoMap.get(tableName);
		}
		else{
			return _dataTableInfo.getTableInfo(tableName);
		}
	}

}

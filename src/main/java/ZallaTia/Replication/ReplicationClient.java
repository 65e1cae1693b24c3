/*
 * Runs one synchronous replication session: local changes from an SQLite database are uploaded to
 * a sync server, then server changes are downloaded into it. start calls synchronize on the
 * calling thread, which runs initialize, connect, upload, download and endReplication in that
 * order. Any exception goes to parseException, then the finally block attempts to close the
 * connection and raises an End progress event. One byte buffer is shared by the socket service,
 * the outgoing ServerMessage and the incoming ServerResponse, so each line is built and read one
 * at a time. Progress, counters and the final state live in a ReplicationInfo that each step
 * updates and hands to the optional listener, and abort sets a flag that the loops check between
 * tables and rows.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.ValueEncoder;
import ZallaTia.Replication.ProtocolSettings.MessageType;
import ZallaTia.Replication.ProtocolSettings.ReplicationTypes;
import ZallaTia.Replication.ProtocolSettings.ResponseType;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Obsluga replikacji synchronicznej.
 */
public class ReplicationClient {
	/**
	 * Created in initialize from the settings' communication type and set back to null at the end
	 * of every run in synchronize.
	 */
	private ICommunicationService _comunicationService;
	/**
	 * Session identifier from start, passed to afterUpload once the server has accepted the
	 * upload.
	 */
	private UUID _currentSessionLogId;
	private IDataService _dataService;
	private SQLite3 _database;
	/**
	 * Replaced by a new object at the start of each run, so getInfo returns null before the first
	 * start and the latest run's details afterwards.
	 */
	private ReplicationInfo _info;
	/**
	 * May be null; onInfo then raises no event.
	 */
	private OnReplicationInfoListener _onInfoEvent = null;
	/**
	 * Tables to download, chosen in initialize by replication type and searched by name for each
	 * table command the server sends.
	 */
	private List<SynchTableInfo> _downloadTables;
	/**
	 * Tables with IsUploadEnable = 1, ordered by Name; their count drives each of the three upload
	 * passes.
	 */
	private List<SynchTableInfo> _uploadTables;
	/**
	 * Holds null or the integer read from SynchInfo in initialize; connect sends true when it is
	 * null, which is the case when that query gave a positive value or no row was read.
	 */
	private Object _isEmpty = null;
	/**
	 * Shared with the socket service, ServerMessage and ServerResponse, which all receive it in
	 * initialize; clearing it discards any bytes the message has gathered.
	 */
	private final ByteArrayBuffer _buffer;
	/**
	 * Reused for SQL text and row values; every use starts with setLength(0).
	 */
	private final StringBuilder _builder;
	private final Context _context;
	private final ExternalFileManager _fileManager;
	private ServerMessage _message;
	private ServerResponse _response;
	private ReplicationSettings _settings;
	/**
	 * Set by abort and reset to false by initialize, so an abort made before start has no effect
	 * on the next run.
	 */
	private boolean _userBreak;
	
	/**
	 * Pobiera szczegoly procesu replikacji.
	 * 
	 * @return Szczegoly replikacji.
	 */
	public ReplicationInfo getInfo() {
		return _info;
	}

	public ReplicationClient(Context context) {
		// The protocol buffer size is only the starting capacity; ByteArrayBuffer grows when more
		// bytes are appended.
		_buffer = new ByteArrayBuffer(ProtocolSettings.MESSAGE_BUFFER_SIZE);
		_builder = new StringBuilder();
		_context = context;
		// Singleton used for multimedia directories and for committing or deleting files after a
		// download.
		_fileManager = ExternalFileManager.getInstance();
	}
	
	/**
	 * Przerywa trwajaca replikacje synchroniczna.
	 */
	public final void abort() {
		// Only sets the flag; the running session stops at its next checkUserBreakFlag, whose
		// UserBreakError is then recorded by parseException.
		_userBreak = true;
	}
	
	/**
	 * Procedura wywolywana przez kolejne metody replikacji informujaca o poszczegolnych etapach replikacji. Ustawia wartosci nazwy aktualnie przetwarzanej tabeli oraz index aktualnie przetwarzanej tabeli.
	 * 
	 * @param tableName  Nazwa aktualnie przetwarzanej tabeli.
	 * @param isUpload  W<strong>true</strong> wskazuje ze aktualna tabela jest przetwarzana podczas wysylania danych do serwera.
	 */
	private void beginProcessingTable(String tableName, boolean isUpload) {
		// Indexes only grow here; each phase resets them first with clearUploadTableIndex or
		// clearDownloadTableIndex. For example prepareDownload moves the download index across
		// every download table, and the first delete table clears it again so deletions count from
		// the start.
		_info.setTableName( tableName );
		if ( isUpload ) {
			_info.increaseUploadIndexCounter();
		}
		else {
			_info.increaseDownloadIndexCounter();
		}
		
		this.onInfo();
	}
	
	/**
	 * Sprawdzenie flagi przerwania replikacji przez uzytkownika. Jesli flaga zostala ustawiona podnoszony jest wyjatek informujacy o zakonczeniu replikacji.
	 * 
	 * @throws ReplicationException
	 */
	private void checkUserBreakFlag() throws ReplicationException {
		if ( _userBreak ) {
			// UserBreakError is not excluded by shouldSendErrorInformationToServer, so the abort
			// is reported to the server.
			throw new ReplicationException( Dictionary.getInstance().translate( "a47266e0-f010-48c2-812c-859f49dadec2", "Replikacja przerwana przez użytkownika.", ContextType.Error ), ReplicationState.UserBreakError );
		}
	}
	
	/**
	 * Przeniesienie plikow z katalogu tymczasowego do docelowego.
	 * 
	 * @throws LibraryException
	 */
	private void commitBinaryFiles() throws LibraryException {
		_settings.getIsUserContextChanged().intValue();
		// Moves files written to temporary directories into place, then removes files marked for
		// deletion; download calls this only after the database commit has succeeded.
		_fileManager.commitFiles();
		_fileManager.commitDeleteFiles();
	}
	
	/**
	 * Ustanowienie polaczenia z serwerem synchronizacyjnym i przekazanie parametrow replikacji.
	 * 
	 * @throws IOException
	 * @throws LibraryException
	 * @throws ReplicationException
	 */
	private void connect() throws IOException, LibraryException, ReplicationException {
		setStep( ReplicationProgress.Connection );
		onInfo();
		// The streams are taken from the service after open, so the response reads and the message
		// writes over this connection.
		_comunicationService.open( _settings, _info, _context );
		_response.setInputStream( _comunicationService.getInputStream() );
		_message.setOutputStream( _comunicationService.getOutputStream() );
		// The first line carries only the two version strings, each checked in initialize to be
		// exactly two characters long.
		_message.append( _settings.getDataTransferProtocolVersion(), false );
		_message.append( _settings.getCommunicationProtocolVersion(), false );
		_comunicationService.sendLine( _message, false );
		// The command prefix '#' starts every command line. The version line sent before it has
		// no such prefix.
		_message.append( ProtocolSettings.COMMAND_PREFIX );
		_message.append( MessageType.connection.toString(), false );
		_message.append( (byte)'|' );
		// Fields follow in a fixed order separated by '|', so any change to their order or count
		// changes the wire format.
		_message.append( _settings.getDeviceNumber() );
		_message.append( (byte)'|' );
		_message.append( _settings.getAppName() );
		_message.append( (byte)'|' );
		// The application id is sent negated for every replication type except FULL. For example,
		// id 7 goes out as "7" with FULL and as "-7" otherwise.
		_message.append( Integer.toString( (_settings.getReplicationType() == ReplicationSettings.REPLICATION_TYPE_FULL ? 1 : -1) * _settings.getAppId() ) );
		_message.append( (byte)'|' );
		_message.append( _settings.getAppVersionName() );
		_message.append( (byte)'|' );
		_message.append( Integer.toString(_settings.getAppVersionId()) );
		_message.append( (byte)'|' );
		_message.append( _settings.getScriptVersionName() );
		_message.append( (byte)'|' );
		_message.append( _settings.getLogin() );
		_message.append( (byte)'|' );
		_message.append( _settings.getPassword() );
		_message.append( (byte)'|' );
		// Sends true when _isEmpty is null, which initialize leaves when the latest
		// LastSynchDateBegin equals the epoch timestamp in its query.
		_message.append( ( _isEmpty == null ) );
		_message.append( (byte)'|' );
		_message.append( _settings.getCodeVersionName() );
		_message.append( (byte)'|' );
		_message.append( _settings.getServiceLogin() );
		_message.append( (byte)'|' );
		_message.append( _settings.getConnectionQuality() );
		_message.append( (byte)'|' );
		_message.append( _settings.getIsUserContextChanged() );
		_message.append( (byte)'|' );
		_message.append( _settings.getOsNumber() );
		_comunicationService.sendLine( _message );
		_comunicationService.flush();
		// Only an ErrorState answer lets the session go on; any other response type raises
		// BadResponseError.
		ResponseType rt = _comunicationService.readResponseType( _response );
		if ( rt != ResponseType.ErrorState ) {
			throw new ReplicationException( Dictionary.getInstance().translate( "373d6561-869b-40cb-90ab-04fad616a343", "Bad answer error.", ContextType.Error ), ReplicationState.BadResponseError );
		}
	}
	
	/**
	 * Pobranie danych ze zdalnej bazy danych i zapisanie ich do lokalnej bazy danych.
	 * 
	 * @throws Exception
	 */
	private void download() throws Exception {
		// The table list is sent before the transaction opens, so it is not part of any local
		// rollback.
		setStep( ReplicationProgress.PrepareDownload );
		prepareDownload();
		try {
			// All writes made during download share one transaction, so a failure at any point
			// leaves the local tables as they were.
			_database.beginTransaction( "ReplicationClient/download" );
			// releaseSynchTriggers here and restoreSynchTriggers after the loop bracket the writes
			// made from server data.
			_dataService.releaseSynchTriggers();
			_fileManager.clearFilesToDelete();
			
			// Fallback synch date: the current local time, kept when no Download command arrives
			// before the loop ends.
			String lastSynchDate = SqlDateFormatter.format( new Date() );
			// -1: przed rozpoczeciem pobierania, 0: w trakcie pobierania, 1: koniec pobierania
			int state = -1;
			int deleteResult = -1;
			int insertUpdateResult = -1;
			// The loop runs while state is 0. A first answer of EndDownload or ErrorState ends it
			// at once, Delete or InsertUpdate before Download is rejected by the handlers because
			// state is not 0, and ErrorState during the download is skipped.
			do {
				ResponseType rt = _comunicationService.readResponseType( _response );
				switch ( rt ) {
					case Download:
						lastSynchDate = _response.getCommandValue();
						state = 0;
						break;
	
					case EndDownload:
						state = 1;
						break;
	
					case Delete:
						// deleteResult starts at -1 and becomes 1 after the first delete table, so
						// only that first table sets the DownloadDelete step and clears the index;
						// insertUpdateResult works the same way.
						deleteResult = handleDownloadDelete( state, deleteResult );
						break;
	
					case InsertUpdate:
						insertUpdateResult = handleDownloadInsertUpdate( state, insertUpdateResult );
						break;
	
					case ErrorState:
						break;
	
					default:
						// Any other answer, such as Data outside a table, raises BadResponseError.
						throw new ReplicationException( Dictionary.getInstance().translate( "8ee1853a-9b74-4541-bb92-5b67f2ec6cde", "Bad answer error.", ContextType.Error ), ReplicationState.BadResponseError );
				}
			} while ( state == 0 );
			
			Integer replicationType = _settings.getReplicationType();
			// Receives the server's Download value, or the fallback time, together with the
			// replication type.
			_dataService.afterDownload( lastSynchDate, replicationType );
		}
		catch ( Throwable t ) {
			try {
				_dataService.disposeCommands();
				_database.rollbackTransaction();
			}
			catch ( Exception ex ) {
				throw new ReplicationException( ex.getMessage(), ex, ReplicationState.DatabaseError );
			}
			// After a clean rollback the original is rethrown, so parseException sees its own
			// state.
			throw t;
		}
		try {
			// Prepared commands are disposed before commit as well as on failure.
			_dataService.disposeCommands();
			_dataService.restoreSynchTriggers();
			_database.commitTransaction();
			// ANALYZE refreshes SQLite's planner statistics after the bulk changes; a failure here
			// or in the file moves is still a DatabaseError although the commit has already
			// happened.
			_database.execSql( "ANALYZE;" );
			commitBinaryFiles();
		}
		catch ( Exception ex ) {
			throw new ReplicationException( ex.getMessage(), ex, ReplicationState.DatabaseError );
		}
	}
	
	/**
	 * Zakonczenie komunikacji z serwerem synchronizacyjnym.
	 * 
	 * @throws Exception
	 * @see Exception
	 */
	private void endReplication() throws Exception {
		// Clears the message before building the endConnection command; no answer is read
		// afterwards.
		_message.clear();
		_message.append( ProtocolSettings.COMMAND_PREFIX );
		_message.append( MessageType.endConnection.toString(), false );
		_comunicationService.sendLine( _message );
		_comunicationService.flush();
	}
	
	/**
	 * Pobranie informacji na temat tabeli.
	 * 
	 * @param tableName  Nazwa tabeli.
	 * @return SynchTableInfo - Obiekt zawierajacy informacje na temat tabeli; <strong>null</strong> jesli nie znaleziono informacji na temat tabeli.
	 * 
	 * @see SynchTableInfo
	 */
	private SynchTableInfo findSynchTableInfo(String tableName) {
		// Linear scan that keeps the first match, so later entries with the same name are ignored
		// and an unknown name gives null.
		SynchTableInfo result = null;
		for ( SynchTableInfo sti : _downloadTables ) {
			if ( result == null && tableName.equals( sti.getName() ) ) {
				result = sti;
			}
		}
		return result;
	}
	
	/**
	 * Pobranie informacji z bazy danych lokalnej na temat tabeli.
	 * 
	 * @param sql  Polecenie sql pobierajace informacje na temat tabeli.
	 * @return Lista SynchTableInfo z informacjami na temat tabeli
	 * 
	 * @see SynchTableInfo
	 */
	private List<SynchTableInfo> getSynchTableInfo(String sql) {
		List<SynchTableInfo> result = new ArrayList<SynchTableInfo>();
		// Columns are read by position, so the query must list id, name, last synch date,
		// multimedia flag, multimedia id column and extension column in that order.
		long handle = _database.prepareStatement(sql);
		if ( _database.executeStatement( handle ) ) {
			while ( _database.nextStep( handle ) ) {
				Integer id = _database.getIntValue( handle, 0 );
				String name = _database.getStringValue( handle, 1 );
				String lastSynchDate = _database.getStringValue( handle, 2 );
				// Only the value 1 marks a multimedia table; any other number reads as false.
				boolean multimedia = _database.getIntValue( handle, 3 ) == 1;
				String multimediaIdColumn = _database.getStringValue( handle, 4 );
				String multimediaExtensionColumn = _database.getStringValue( handle, 5 );
				SynchTableInfo sti = new SynchTableInfo( id, name, lastSynchDate, multimedia, multimediaIdColumn, multimediaExtensionColumn );
				result.add( sti );
			}
		}
		// Closed even when execution fails, which then yields an empty list.
		_database.closeStatement( handle );
		return result;
	}
	
	/**
	 * Obsluga wiadomosci usuwajacych dane.
	 * 
	 * @param previousState  Stan poprzednio odczytanej wiadomosci z serwera synchronizacyjnego.
	 * @param currentState  Stan aktualnie odczytanej wiadomosci z serwera synchronizacyjnego.
	 * @return 1 po zakonczeniu przetwarzania tabeli.
	 * @throws ReplicationException
	 * @throws UnsupportedEncodingException
	 * @throws LibraryException
	 * @throws Exception
	 * @see ReplicationException, LibraryException, Exception
	 */
	private int handleDownloadDelete(int previousState, int currentState) throws ReplicationException, UnsupportedEncodingException, LibraryException, Exception {
		// A delete table is valid only after the Download command has set state to 0.
		if ( previousState != 0 ) {
			throw new ReplicationException( Dictionary.getInstance().translate( "8a15521a-8fb3-4859-9b04-07aecdc62e3f", "Bad answer error.", ContextType.Error ), ReplicationState.BadResponseError );
		}
		checkUserBreakFlag();
		// currentState is -1 only for the first delete table of this download.
		boolean firstOperation = currentState == -1;
		if ( firstOperation ) {
			setStep( ReplicationProgress.DownloadDelete );
			_info.clearDownloadTableIndex();
		}
		String tableName = _response.getCommandValue();
		beginProcessingTable( tableName, false );
		// The name is read back from _info, so the lookup uses the value setTableName stored.
		tableName = _info.getTableName();
		SynchTableInfo sti = findSynchTableInfo( tableName );
		_dataService.beginDownloadDelete( sti );
		File directory;
		// Deletions get the table's permanent file directory, while inserts and updates get its
		// temporary one; tables without multimedia pass null.
		if ( sti.containsMultimedia() ) {
			directory = _fileManager.getDirectory( tableName );
		}
		else {
			directory = null;
		}
		boolean finish = false;
		// Reads rows until End; ErrorState lines are skipped and anything else raises
		// BadResponseError.
		do {
			ResponseType rt = _comunicationService.readResponseType( _response );
			switch ( rt ) {
				case Data:
					checkUserBreakFlag();
					_dataService.deleteRow( _response, sti, _fileManager, directory );
					finish = false;
					break;
				
				case End:
					_dataService.endDownloadDelete();
					finish = true;
					break;
	
				case ErrorState:
					break;
	
				default:
					throw new ReplicationException( Dictionary.getInstance().translate( "3849cd42-3680-4ad2-b8a4-d368665d566c", "Bad answer error.", ContextType.Error ), ReplicationState.BadResponseError );
			}
		} while ( !finish );
		// Always 1, which download stores so later tables skip the first-table setup.
		return 1;
	}

	/**
	 * Obsluga wiadomosci dodajacych i aktualizujacych dane.
	 * 
	 * @param previousState  Stan poprzednio odczytanej wiadomosci z serwera synchronizacyjnego.
	 * @param currentState  Stan aktualnie odczytanej wiadomosci z serwera synchronizacyjnego.
	 * @return 1 po zakonczeniu przetwarzania tabeli.
	 * @throws ReplicationException
	 * @throws UnsupportedEncodingException
	 * @throws LibraryException
	 * @throws Exception
	 * @see ReplicationException, LibraryException, Exception
	 */
	private int handleDownloadInsertUpdate(int previousState, int currentState) throws ReplicationException, UnsupportedEncodingException, LibraryException, Exception {
		if ( previousState != 0 ) {
			throw new ReplicationException( Dictionary.getInstance().translate( "5bfa1081-07fc-4d3f-a226-283ca6066885", "Bad answer error.", ContextType.Error ) );
		}
		checkUserBreakFlag();
		boolean firstOperation = currentState == -1;
		// First InsertUpdate table of this download: sets the step and restarts the download
		// index.
		if ( firstOperation ) {
			setStep( ReplicationProgress.DownloadInsertUpdate );
			_info.clearDownloadTableIndex();
		}
		String tableName = _response.getCommandValue();
		beginProcessingTable( tableName, false );
		tableName = _info.getTableName();
		SynchTableInfo sti = findSynchTableInfo( tableName );
		_dataService.beginDownloadInsertUpdate( sti );
		File directory;
		if ( sti.containsMultimedia() ) {
			// New files go to the temporary directory and reach their place only through
			// commitBinaryFiles after the transaction commits.
			directory = _fileManager.getTempDirectory( tableName );
		}
		else {
			directory = null;
		}
		boolean finish = false;
		do {
			// Same reading rule as deletions: Data rows until End, ErrorState skipped, other
			// answers rejected.
			ResponseType rt = _comunicationService.readResponseType( _response );
			switch ( rt ) {
				case Data:
					checkUserBreakFlag();
					_dataService.insertOrUpdateRow( _response, sti, _fileManager, directory );
					finish = false;
					break;
				
				case End:
					_dataService.endDownloadInsertUpdate();
					finish = true;
					break;
	
				case ErrorState:
					break;
				
				default:
					throw new ReplicationException( Dictionary.getInstance().translate( "91089704-0ae8-4a7a-9ab5-71e34fea99be", "Bad answer error.", ContextType.Error ), ReplicationState.BadResponseError );
			}
		} while ( !finish );
		return 1;
	}
	
	/**
	 * Obsluga zdarzen usuniecia.
	 * 
	 * @param tableCount  Liczba tabel, wskazujaca do ilu tabel istnieja zdarzenia.
	 * @throws LibraryException
	 * @throws ReplicationException
	 * @throws IOException
	 */
	private void handleUploadDelete(int tableCount) throws LibraryException, ReplicationException, IOException {
		setStep( ReplicationProgress.UploadDelete );
		// The index restarts for this pass, since the insert and update passes have already
		// counted every upload table.
		_info.clearUploadTableIndex();
		for ( int tableIndex = 1; tableIndex <= tableCount; tableIndex++ ) {
			checkUserBreakFlag();
			// tableIndex is 1-based, so the list is read at tableIndex - 1; tableCount is the list
			// size set in initialize.
			SynchTableInfo sti = _uploadTables.get( tableIndex - 1 );
			String tableName = sti.getName();
			beginProcessingTable( tableName, true );
			int synchTableId = sti.getId();
			List<ReplicationTypes> replicationTypes = _dataService.prepareUploadDelete( _info.getTableName() );
			// Starts the header from an empty shared buffer.
			_buffer.clear();
			_message.append( ProtocolSettings.COMMAND_PREFIX );
			_message.append( MessageType.delete.toString(), false );
			_message.append( (byte)'|' );
			// Header format is #delete|table followed by one |type for each entry
			// prepareUploadDelete returned.
			_message.append( _info.getTableName() );
			for ( ReplicationTypes rt : replicationTypes ) {
				_message.append( (byte)'|' );
				_message.append( rt.toString(), false );
			}
			_comunicationService.sendLine( _message );
			_builder.setLength( 0 );
			// The table id is an integer from SynchTable and is appended straight into the SQL.
			_builder.append( "SELECT KeyValues FROM SynchDeleteLog WHERE SynchTableId = " );
			_builder.append( synchTableId );
			String sql = _builder.toString();
			long handle = _database.prepareStatement( sql );
			if ( _database.executeStatement( handle ) ) {
				while ( _database.nextStep( handle ) ) {
					checkUserBreakFlag();
					String keyValues = _database.getStringValue( handle, 0 );
					// Each KeyValues string becomes one row line built against the header's type
					// list.
					_message.buildRowMessage( replicationTypes, keyValues );
					_comunicationService.sendLine( _message );
				}
			}
			_database.closeStatement( handle );
			// #end closes this table's list; the next table starts with its own header.
			_message.append( ProtocolSettings.COMMAND_PREFIX );
			_message.append( MessageType.end.toString(), false );
			_comunicationService.sendLine( _message );
		}
	}
	
	/**
	 * Obsluga zdarzen nowych danych.
	 * @param tableCount  Liczba tabel, wskazujaca do ilu tabel istnieja zdarzenia.
	 * @throws Exception
	 */
	private void handleUploadInsert(int tableCount) throws Exception {
		setStep( ReplicationProgress.UploadInsert );
		_info.clearUploadTableIndex();
		for ( int tableIndex = 1; tableIndex <= tableCount; tableIndex++ ) {
			checkUserBreakFlag();
			SynchTableInfo sti = _uploadTables.get( tableIndex - 1 );
			String tableName = sti.getName();
			beginProcessingTable( tableName, true );
			// Unlike the delete pass, the insert and update preparations take the whole
			// SynchTableInfo.
			List<ReplicationTypes> replicationTypes = _dataService.prepareUploadInsert( sti );
			_buffer.clear();
			_message.append( ProtocolSettings.COMMAND_PREFIX );
			_message.append( MessageType.insert.toString(), false );
			_message.append( (byte)'|' );
			_message.append( tableName );
			for ( ReplicationTypes rt : replicationTypes ) {
				_message.append( (byte)'|' );
				_message.append( rt.toString(), false );
			}
			_comunicationService.sendLine( _message );
			File directory;
			if ( sti.containsMultimedia() ) {
				directory = _fileManager.getDirectory( tableName );
			}
			else {
				directory = null;
			}
			// The data service writes the new rows into _message itself, given the multimedia
			// directory or null.
			_dataService.uploadNewRows( sti, _message, _fileManager, directory );
			// Clears the shared buffer again before the closing #end command.
			_buffer.clear();
			_message.append( ProtocolSettings.COMMAND_PREFIX );
			_message.append( MessageType.end.toString(), false );
			_comunicationService.sendLine( _message );
		}
	}

	/**
	 * Obsluga zdarzen aktualizacji danych
	 * @param tableCount  Liczba tabel, wskazujaca do ilu tabel istnieja zdarzenia.
	 * @throws Exception
	 * @see Exception
	 */
	private void handleUploadUpdate(int tableCount) throws Exception {
		setStep( ReplicationProgress.UploadUpdate );
		_info.clearUploadTableIndex();
		for ( int tableIndex = 1; tableIndex <= tableCount; tableIndex++ ) {
			checkUserBreakFlag();
			SynchTableInfo sti = _uploadTables.get( tableIndex - 1 );
			String tableName = sti.getName();
			beginProcessingTable( tableName, true );
			Integer synshTableId = sti.getId();
			List<ReplicationTypes> replicationTypes = _dataService.prepareUploadUpdate( sti );
			_buffer.clear();
			_message.append( ProtocolSettings.COMMAND_PREFIX );
			_message.append( MessageType.update.toString(), false );
			_message.append( (byte)'|' );
			_message.append( tableName );
			for ( ReplicationTypes rt : replicationTypes ) {
				_message.append( (byte)'|' );
				_message.append( rt.toString(), false );
			}
			_comunicationService.sendLine( _message );
			File directory;
			if ( sti.containsMultimedia() ) {
				directory = _fileManager.getDirectory( tableName );
			}
			else {
				directory = null;
			}
			// Uses the same uploadNewRows call as the insert pass, then adds rows taken from
			// SynchDeleteLog.
			_dataService.uploadNewRows( sti, _message, _fileManager, directory );
			_builder.setLength( 0 );
			// Only delete-log entries that carry FieldValues are sent as updates, whereas the
			// delete pass sends the KeyValues of every entry for the table.
			_builder.append( "SELECT FieldValues, KeyValues FROM SynchDeleteLog WHERE SynchTableId = " );
			_builder.append( synshTableId );
			_builder.append( " AND FieldValues IS NOT NULL" );
			String sql = _builder.toString();
			long handle = _database.prepareStatement( sql );
			if ( _database.executeStatement( handle ) ) {
				while ( _database.nextStep( handle ) ) {
					checkUserBreakFlag();
					_builder.setLength( 0 );
					// Each row joins both columns with '|': FieldValues a|b and KeyValues 7 give
					// the row text a|b|7.
					_builder.append( _database.getStringValue( handle, 0 ) );
					_builder.append( '|' );
					_builder.append( _database.getStringValue( handle, 1 ) );
					String rowValues = _builder.toString();
					_message.buildRowMessage( replicationTypes, rowValues );
					_comunicationService.sendLine( _message );
				}
			}
			_database.closeStatement( handle );
			_message.append( ProtocolSettings.COMMAND_PREFIX );
			_message.append( MessageType.end.toString(), false );
			_comunicationService.sendLine( _message );
		}
	}
	
	/**
	 * Inicjalizacja procesu replikacji.
	 * 
	 * @throws LibraryException
	 * @throws ReplicationException
	 */
	private void initialize() throws LibraryException, ReplicationException {
		// Reset first so an abort from a previous run does not stop this one.
		_userBreak = false;
		_info = new ReplicationInfo();
		_info.setState( ReplicationState.Ok );
		_info.setBeginTime();
		// Only the Socket type is supported; any other type stops the run before a connection is
		// made.
		switch ( _settings.getType() ) {
			case Socket:
				_comunicationService = new SocketService( _buffer );
				break;
				
			default:
				throw new ReplicationException( Dictionary.getInstance().translate( "6ac839c8-9eb7-47fe-92da-71105b46b028", "Comunication type error.", ContextType.Error ), ReplicationState.ComunicationTypeError );
		}
		_database = SQLite3.getInstance();
		_dataService = new SQLiteDataService();
		
		String dataTransferProtocolVersion = _settings.getDataTransferProtocolVersion();
		String communicationProtocolVersion = _settings.getCommunicationProtocolVersion();
		// Both versions must be exactly two characters long; null or any other length raises its
		// own error state.
		if ( dataTransferProtocolVersion == null || dataTransferProtocolVersion.equals( "" ) || dataTransferProtocolVersion.length() != 2) {
			throw new ReplicationException( Dictionary.getInstance().translate( "1ffdaadc-a602-48b5-8c7b-f97134f09fa7", "Data transfer protocol version error.", ContextType.Error ), ReplicationState.DataTransferProtocolVersionError );
		}
		if ( communicationProtocolVersion == null || communicationProtocolVersion.equals( "" ) || communicationProtocolVersion.length() != 2) {
			throw new ReplicationException( Dictionary.getInstance().translate( "7ae256d8-c238-4e21-ac8b-9050fc176f82", "Communication protocol version error.", ContextType.Error ), ReplicationState.CommunicationProtocolVersionError );
		}
		
		// Response and message share _buffer with the socket service created above.
		_response = new ServerResponse( _buffer );
		_message = new ServerMessage( _buffer );
		String sql = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsUploadEnable = 1 order by Name";
		// Upload tables are read the same way for every replication type.
		_uploadTables = getSynchTableInfo( sql );
		Integer replicationType = _settings.getReplicationType();
		// FULL downloads all enabled tables. LITE_V1 skips multimedia tables. LITE_V2 also skips
		// the listed attribute tables. Any other type leaves _downloadTables from a previous run,
		// or null on the first run.
		if(replicationType == ReplicationSettings.REPLICATION_TYPE_FULL){
			sql = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsDownloadEnable = 1 order by Name";
			_downloadTables = getSynchTableInfo( sql );
		}
		if(replicationType == ReplicationSettings.REPLICATION_TYPE_LITE_V1)
		{
			sql = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsDownloadEnable = 1 and ContainMultimedia = 0 order by Name";
			_downloadTables = getSynchTableInfo( sql );
		}
		if(replicationType == ReplicationSettings.REPLICATION_TYPE_LITE_V2)
		{
			// The names are double-quoted; SQLite treats a double-quoted token that matches no
			// column as a string literal.
			sql = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsDownloadEnable = 1 AND Name NOT IN (\"dbo_Attribute\", \"dbo_AttributeDetail\", \"dbo_AttributeValue\", \"dbo_AttributeValueBinary\", \"dbo_AttributeValueBinaryCollection\")"+ "and ContainMultimedia = 0 order by Name";
			_downloadTables = getSynchTableInfo( sql );
		}
		// Gives 1 when the latest LastSynchDateBegin equals the epoch timestamp, 0 for any other
		// value, and NULL when SynchInfo has no rows.
		sql = "SELECT max( LastSynchDateBegin ) = strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo";
		long handle = _database.prepareStatement( sql );
		if ( _database.executeStatement( handle ) ) {
			if ( _database.nextStep( handle ) ) {
				_isEmpty = _database.getIntValue( handle, 0 );
				// A positive result becomes null, so connect sends true; 0 is kept and sends
				// false.
				_isEmpty = _isEmpty != null && (Integer)_isEmpty > 0 ? null : _isEmpty;
			}
		}
		_database.closeStatement( handle );
		// The counts feed the progress info, and upload takes its table count from here.
		int uploadTableCount = _uploadTables.size();
		_info.setUploadTableCount( uploadTableCount );
		int downloadTableCount = _downloadTables.size();
		_info.setDownloadTableCount( downloadTableCount );
	}
	
	/**
	 * Ustawia krok etapu replikacji na postep End i wywoluje procedure onInfo() informujaca o zmianie etapu.
	 * 
	 * @see ReplicationProgress.End, onInfo()
	 */
	private void onEndSynchronization() {
		setStep( ReplicationProgress.End );
		onInfo();
	}
	
	/**
	 * Procedura uruchamiajaca zdarzenie OnReplicationInfo.
	 */
	private void onInfo() {
		// Does nothing when no listener is set.
		OnReplicationInfoListener listener = _onInfoEvent;
		if( listener != null ) {
			listener.onInfoEvent( _info );
		}
	}
	
	/**
	 * Obsluga wyjatkow.
	 * 
	 * @param e Obsluamy wyjatek.
	 * @see Exception
	 */
	private void parseException(Exception e) {
		ReplicationState state;
		// Only the first error of a run is recorded and reported; once the state has left Ok,
		// later exceptions, such as one from close, are only announced to the listener and logged.
		boolean sendToServer = _info.getState() == ReplicationState.Ok;
		if ( sendToServer ) {
			if ( e instanceof ReplicationException ) {
				ReplicationException re = (ReplicationException)e;
				state = re.getState();
				String message = e.getMessage();
				_info.setState( state );
				_info.setMessage( message );
				// ConnectionError and CertificateError are not sent back, but their state and
				// message are still kept.
				sendToServer = shouldSendErrorInformationToServer( state );
			}
			else {
				// Any other exception becomes UnknownError; the message in _info is left unchanged
				// and the state is still sent to the server.
				state = ReplicationState.UnknownError;
				_info.setState( state );
			}
			if ( sendToServer ) {
				try {
					_message.append( ProtocolSettings.COMMAND_PREFIX );
					_message.append( MessageType.errorState.toString(), false );
					_message.append( (byte)'|' );
					// The server receives #errorState|code, where code is the state's numeric
					// value.
					_message.append( Integer.valueOf( _info.getState().getValue() ) );
					_comunicationService.sendLine( _message );
					_comunicationService.flush();
				}
				catch ( Exception ex ) {
					// A failure while reporting is only logged, so the original error stays the
					// recorded one.
					ExceptionHandler.logException( ex, "Błąd przy przesyłaniu danych o wyjątku do serwera replikacyjnego." );
				}
			}
		}
		// The listener is told and the exception logged whether or not anything was sent.
		onInfo();
		ExceptionHandler.logException( e, "Błąd w replikacji." );
	}
	
	/**
	 * Wskazuje czy stan bledu moze byc przekazany do serwera replikacyjnego.
	 * 
	 * @param state Stan bledu.
	 * @return <strong>true</strong> jesli stan bledu moze byc przekazny do serwera replikacyjnego; w przeciwnym przypadku <strong>false</strong>.
	 */
	private boolean shouldSendErrorInformationToServer(ReplicationState state) {
		switch ( state ) {
			case ConnectionError:
			case CertificateError:
				return false;
			
			default:
				return true;
		}
	}
	
	/**
	 * Wywolanie zalecen pobrania danych. Wysyla dane o stanie tabel do pobrania.
	 * 
	 * @throws Exception
	 */
	private void prepareDownload() throws Exception {
		_buffer.clear();
		_message.append( ProtocolSettings.COMMAND_PREFIX );
		_message.append( MessageType.prepareDownload.toString(), false );
		// Sends #prepareDownload, then one line per download table, then #endPrepareDownload, and
		// flushes before download reads the answer.
		_comunicationService.sendLine( _message );
		for ( SynchTableInfo sti : _downloadTables ) {
			checkUserBreakFlag();			
			// Each call moves the download index and notifies the listener, so progress advances
			// once per table here too.
			beginProcessingTable( sti.getName(), false);
			// Table lines carry no command prefix and have the form |name|lastSynchDate.
			_message.append( (byte)'|' );
			_message.append( _info.getTableName() );
			_message.append( (byte)'|' );
			_message.append( sti.getLastSynchDate(), false );
			_comunicationService.sendLine( _message );
		}
		_message.append( ProtocolSettings.COMMAND_PREFIX );
		_message.append( MessageType.endPrepareDownload.toString(), false );
		_comunicationService.sendLine( _message );
		_comunicationService.flush();
	}
	
	/**
	 * Ustawianie zdarzenia informujacego o stanie replikacji.
	 * 
	 * @param event Obiekt nasluchujacy zdarzenia.
	 */
	public final void setOnInfoEvent(OnReplicationInfoListener event) {
		// Replaces any earlier listener; null turns notifications off.
		_onInfoEvent = event;
	}
	
	/**
	 * Ustawianie aktualnego kroku replikacji.
	 * 
	 * @param operation Aktualny krok replikacji.
	 */
	private void setStep(ReplicationProgress operation) {
		_info.setProgress( operation );
	}
	
	/**
	 * Rozpoczecie procesu replikacji synchronicznej.
	 * 
	 * @param replicationOptions Opcje replikacji.
	 * @param logId Identyfikator sesji replikacyjnej.
	 * @see ReplicationSettings
	 */
	public final void start(ReplicationSettings replicationOptions, UUID logId) {
		// The settings and log id are kept in fields for the helpers; synchronize runs on the
		// calling thread and returns only after the session has ended, with the outcome in
		// getInfo.
		_settings = replicationOptions;
		_currentSessionLogId = logId;
		synchronize();
	}

	/**
	 * Proces replikacji.
	 */
	private void synchronize() {
		try {
			initialize();
			connect();
			upload();
			download();
			endReplication();
		}	
		catch ( Exception e ) {
			parseException( e );
		}
		finally {
			try {
				// Close is attempted after success and failure alike; a close failure goes through
				// parseException, which records it only if no earlier error did.
				_comunicationService.close();
			}
			catch ( Exception e ) {
				parseException( e );
			}
			finally {
				if ( _comunicationService != null ) {
					// The service is dropped so the next run builds a fresh one in initialize.
					_comunicationService = null;
				}
				// Raised in the innermost finally, so the listener receives the End step on every
				// path.
				onEndSynchronization();
			}
		}
	}
	
	/**
	 * Wysylanie wiadomosci do serwera synchronizujacego.
	 * 
	 * @throws Exception
	 */
	private void upload() throws Exception {
		_buffer.clear();
		_message.append( ProtocolSettings.COMMAND_PREFIX );
		_message.append( MessageType.upload.toString(), false );
		// Upload opens with #upload, then runs the insert, update and delete passes over the same
		// tables in that order, and closes with #endUpload.
		_comunicationService.sendLine( _message );
		int tableCount = _info.getUploadTableCount();
		handleUploadInsert( tableCount );
		handleUploadUpdate( tableCount );
		handleUploadDelete( tableCount );
		_message.append( ProtocolSettings.COMMAND_PREFIX );
		_message.append( MessageType.endUpload.toString(), false );
		_comunicationService.sendLine( _message );
		_comunicationService.flush();
		// As in connect, only ErrorState is accepted as the server's answer.
		ResponseType rt = _comunicationService.readResponseType( _response );
		if ( rt != ResponseType.ErrorState ) {
			throw new ReplicationException( Dictionary.getInstance().translate( "7fe59dfc-41bc-4ed6-baf7-ee548fe7f9fe", "Bad answer error.", ContextType.Error ), ReplicationState.BadResponseError );
		}
		setStep( ReplicationProgress.AfterUpload );
		onInfo();
		// afterUpload runs only once the server has answered, with the upload tables and the
		// session log id from start.
		_dataService.afterUpload( _uploadTables, _currentSessionLogId );
	}

	/**
	 * Ustawia w lokalnej bazie danych login i haslo uzytkownika.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private void writeUser() throws Exception {
		SQLite3 database = SQLite3.getInstance();
		try {
			database.beginTransaction( "ReplicationClient/writeuser" );
			String login = _settings.getLogin();
			String password = ValueEncoder.encode( _settings.getPassword() );
			String sql = "update dbo_User set Login = @Login, Password = @Password";
			long handle = database.prepareStatement( sql );
			database.bindStringValue( handle, 1, login );
			database.bindStringValue( handle, 2, password );
			database.executeStatement( handle );
			database.closeStatement( handle );
			database.commitTransaction();
		}
		catch ( Exception ex ) {
			database.rollbackTransaction();
			throw ex;
		}
	}
	
	/**
	 * Zdarzenie wykorzystywane do informowania o postepie, przebiegu i zakonczeniu replikacji.
	 * 
	 * @see ReplicationInfo
	 */
	public interface OnReplicationInfoListener {
		/**
		 * Procedura wywolywana w procesie replikacji przez metode onInfo()
		 * 
		 * @param sender Obiekt przekazujacy zdarzenie.
		 * @see ReplicationInfo
		 */
		void onInfoEvent(ReplicationInfo sender);
	}
	
}

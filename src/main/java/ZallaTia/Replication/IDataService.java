package ZallaTia.Replication;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Replication.ProtocolSettings.ReplicationTypes;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Data service interface.
 */
interface IDataService {
	/**
	 * Ustawia maksymalne datownictwo dla wszystkich tabel oznaczonych<br/>
	 * jako pobierane z serwera.
	 * @param synchDate Maksymalna data dla tabel.
	 */
	void afterDownload (String synchDate, Integer replicationType) throws ReplicationException;

	/**
	 * Czyści znacznik stanu synchronizacji po udanej wysyłce danych na serwer.
	 * Jeżeli przekazano Guid to usuwa wszystkie wpisy z SessionLog poza wierszem
	 * o Guid.
	 */
	void afterUpload(Collection<SynchTableInfo> synchTables, UUID sessionLogId) throws ReplicationException;

	/**
	 * Przygotowuje usuwanie pobranych wierszy.
	 */
	void beginDownloadDelete(SynchTableInfo table) throws LibraryException, ReplicationException;

	/**
	 * Przygotowuje wstawianie lub aktualizację pobranych wierszy.
	 */
	void beginDownloadInsertUpdate(SynchTableInfo currentSynchTable) throws LibraryException, ReplicationException;

	/**
	 * Cofa czynności wykonane w metodzie beginDownloadDelete.
	 */
	void endDownloadDelete() throws LibraryException;

	/**
	 * Cofa czynności wykonane w metodzie beginDownloadInsertUpdate.
	 */
	void endDownloadInsertUpdate() throws LibraryException;

	/**
	 * Wstawia lub uaktualnia wiersz w tabeli.
	 */
	void insertOrUpdateRow(ServerResponse response, SynchTableInfo currentSynchTable, ExternalFileManager externalFileManager, File directory) throws Exception;

	/**
	 * Usuwa wiersz z tabeli.
	 */
	void deleteRow(ServerResponse response, SynchTableInfo currentSynchTable, ExternalFileManager externalFileManager, File directory) throws Exception;

	/**
	 * Wysyła nowe wiersze tabeli.
	 */
	void uploadNewRows(SynchTableInfo currentSynchTable, ServerMessage serverMessage, ExternalFileManager externalFileManager, File directory) throws Exception;

	/**
	 * Ustawia parametry do wykonania operacji update.
	 */
	List<ReplicationTypes> prepareUploadUpdate(SynchTableInfo currentSynchTable) throws LibraryException, ReplicationException;

	/**
	 * Ustawia parametry do wykonania operacji delete.
	 */
	List<ReplicationTypes> prepareUploadDelete(String tableName) throws LibraryException, ReplicationException;

	/**
	 * Ustawia parametry do wykonania operacji insert.
	 */
	List<ReplicationTypes> prepareUploadInsert(SynchTableInfo currentSynchTable) throws LibraryException, ReplicationException;

	/**
	 * Usunięcie tabel tymczasowych i spreparowanych komend.
	 */
	void disposeCommands();

	/**
	 * Wyłączenie zarejestrowanych triggerów.
	 */
	void releaseSynchTriggers() throws ReplicationException;

	/**
	 * Przywrócenie triggerów wyłączonych metodą releaseSynchTriggers.
	 */
	void restoreSynchTriggers() throws ReplicationException;
}

/*
 * Holds the progress report of one replication run: stage and state, download and upload table
 * counts with current indexes, current table name, a message, byte counters and the start time.
 * Setters and index counters are package-private, so only code in this package drives a run, while
 * the getters and byte counters are public.
 */
package ZallaTia.Replication;

import android.os.SystemClock;

/**
 * Replication information.
 */
public class ReplicationInfo {

	/**
	 * Stage and state stay null until they are first set.
	 */
	private ReplicationProgress _progress;
	
	private ReplicationState _state;
	
	private Integer _downloadCount;
	
	private Integer _downloadIndex;
	
	private Integer _uploadCount;
	
	private Integer _uploadIndex;
	
	private String _tableName;
	
	private String _message;
	
	/**
	 * Byte totals start at zero and only grow through the increase methods; no method here resets
	 * them.
	 */
	private int _bytesSent;
	
	private int _bytesReceived;

	private long _beginTime;

	public ReplicationInfo() {
		_downloadCount = 0;
		_downloadIndex = 0;
		_uploadCount = 0;
		_uploadIndex = 0;
		_beginTime = 0;
	}

	final void clearDownloadTableIndex() {
		_downloadIndex = 0;
	}

	/**
	 * Stores an empty string, so getMessage returns "" after a clear but null before any message
	 * is set.
	 */
	final void clearMessage() {
		_message = "";
	}

	final void clearUploadTableIndex() {
		_uploadIndex = 0;
	}

	/**
	 * Zwraca ilość otrzymanych danych w bajtach.
	 */
	public final int getBytesReceived() {
		return _bytesReceived;
	}

	/**
	 * Zwraca ilość wysłanych danych w bajtach.
	 */
	public final int getBytesSent() {
		return _bytesSent;
	}

	public final Integer getDownloadTableCount() {
		return _downloadCount;
	}

	public final Integer getDownloadTableIndex() {
		return _downloadIndex;
	}
	
	public final String getMessage(){
		return _message;
	}

	public final ReplicationProgress getProgress(){
		return _progress;
	}

	public final ReplicationState getState(){
		return _state;
	}

	public final String getTableName() {
		return _tableName;
	}

	/**
	 * Zwraca czas trwania procesu replikacji w sekundach.
	 * @return
	 */
	public int getTime() {
		// Integer division truncates to whole seconds, e.g. 125900 ms after setBeginTime gives
		// 125. Before setBeginTime is called, _beginTime is 0, so the result counts from device
		// boot.
		return Long.valueOf((SystemClock.elapsedRealtime() - _beginTime) / 1000).intValue();		
	}
	
	public final Integer getUploadTableCount(){
		return _uploadCount;
	}
	
	public final Integer getUploadTableIndex(){
		return _uploadIndex;
	}
	
	/**
	 * Metoda do obliczania pobranych danych.
	 * @param value
	 */
	public final void increaseBytesReceivedCounter(int value) {
		_bytesReceived += value;
	}
	
	/**
	 * Metoda do obliczania przesłanych danych.
	 * @param value
	 */
	public final void increaseBytesSentCounter(int value) {
		_bytesSent += value;
	}

	final void increaseDownloadIndexCounter() {
		_downloadIndex++;
	}

	final void increaseUploadIndexCounter() {
		_uploadIndex++;
	}

	public void setBeginTime() {		
		_beginTime = SystemClock.elapsedRealtime();
	}

	final void setDownloadTableCount(int tableCount) {
		_downloadCount = tableCount;
	}

	public final void setMessage(String message){
		_message = message;
	}

	final void setProgress(ReplicationProgress stage){
		_progress = stage;
	}

	final void setState(ReplicationState state){
		_state = state;
	}

	final void setTableName(String tableName){
		_tableName = tableName;
	}

	final void setUploadTableCount(int tableCount){
		_uploadCount = tableCount;
	}
}

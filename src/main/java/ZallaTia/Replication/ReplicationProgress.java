/*
 * Names the nine stages of a replication cycle in run order, with uploads before downloads. Each
 * index equals the constant's declaration position, and toString returns the constant's own name.
 */
package ZallaTia.Replication;

/**
 * Etapy cyklu replikacji.
 */
public enum ReplicationProgress {    
	Connection(0, "Connection"),
	UploadInsert(1, "UploadInsert"),
	UploadUpdate(2, "UploadUpdate"),
	UploadDelete(3, "UploadDelete"),
	AfterUpload(4, "AfterUpload"),
	PrepareDownload(5, "PrepareDownload"),
	DownloadDelete(6, "DownloadDelete"),
	DownloadInsertUpdate(7, "DownloadInsertUpdate"),
	End(8, "End");
	
	private int _index;
	
	private String _value;
	
	ReplicationProgress(int index, String value) {
		_index = index;
		_value = value;
	}
	
	/**
	 * Indeks.
	 * @return
	 */
	public int getIndex () { 
		return _index; 
	}
	
	/**
	 * Reprezentacja tekstowa etapu.
	 */
	public String toString() { 
		return _value; 
	}
}

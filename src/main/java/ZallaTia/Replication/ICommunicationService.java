package ZallaTia.Replication;

import android.content.Context;

import ZallaTia.Replication.ProtocolSettings.ResponseType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Interface for communication service.
 */
interface ICommunicationService {
	/**
	 * Otwiera połączenie z serwerem.
	 * @throws ReplicationException 
	 */
	void open(ReplicationSettings settings, ReplicationInfo info, Context context) throws ReplicationException;
	
	/**
	 * Zamyka połączenie z serwerem.
	 * @throws IOException 
	 */
	void close() throws IOException;

	/**
	 * @throws ReplicationException 
	 * 
	 */
	void sendLine(ServerMessage serverMessage) throws ReplicationException;
	
	/**
	 * @throws ReplicationException 
	 * 
	 */
	void sendLine(ServerMessage serverMessage, boolean isBinary) throws ReplicationException;
	
	/**
	 * Forces any buffered output bytes to be written out to the stream.
	 * @throws IOException
	 */
	void flush() throws IOException;
	
	/**
	 * Raw streams of the open connection, for callers that bypass sendLine.
	 */
	ServerOutputStream getOutputStream();
	ServerInputStream getInputStream();
	
	/**
	 * Reads the next response header into the given buffer and classifies it; a malformed length
	 * field can raise NumberFormatException.
	 */
	ResponseType readResponseType(ServerResponse responseBuffer) throws ReplicationException, NumberFormatException, UnsupportedEncodingException;
}

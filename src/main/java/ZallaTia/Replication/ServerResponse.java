/*
 * Parses replies read from a ServerInputStream one row at a time, with the row's announced byte
 * length passed to parseResponseType. A reply starting with '|' is a data row. One starting with
 * '#' is a named command, optionally followed by a value, and an errorState command can end in a
 * ReplicationException. For data rows, setParametersValue must follow parseResponseType: it reads
 * each column and binds it to a prepared SQLite statement using 1-based column numbers. For
 * multimedia tables it also saves a streamed blob to a temporary file, renamed after the key and
 * extension columns, and _readLength and _rowLength must end equal.
 */
package ZallaTia.Replication;

import ZallaTia.Common.CharsetEncoder;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Logger;
import ZallaTia.Replication.ProtocolSettings.ReplicationTypes;
import ZallaTia.Replication.ProtocolSettings.ResponseType;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

class ServerResponse
{
    /**
     * Scratch buffer reused for every token; each reader clears it before filling it, so its
     * content is valid only until the next read.
     */
    private final ByteArrayBuffer _buffer;
    /**
     * Receives the value of the current row's extension column.
     */
    private final StringBuilder _extensionBuilder = new StringBuilder();
    /**
     * Collects media key column values, each followed by '_', to name the row's external file.
     */
    private final StringBuilder _keyBuilder = new StringBuilder();
    private final SQLite3 _database = SQLite3.getInstance();    
    private ServerInputStream _stream;
    /**
     * Value following a command name, or null when none was parsed for the latest reply.
     */
    private String _commandValue;
    /**
     * Bytes of the current row consumed so far, advanced after every read.
     */
    private int _readLength;
    /**
     * Announced byte length of the current row, set by parseResponseType.
     */
    private int _rowLength;
    
    /**
     * Starts a new row: resets the counters and reads the first byte. The returned type tells the
     * caller whether row data follows. For '#' commands the name is read up to '|' and, if bytes
     * remain, its value as well.
     */
    public ResponseType parseResponseType(ReplicationInfo replicationInfo, Integer length) throws ReplicationException, IOException
    {
        ResponseType resultType = ResponseType.ErrorState;        
        _rowLength = length;
        _readLength = 0;
        _commandValue = null;
        
        int value = _stream.read();
        ++_readLength;
        
        if (value == '|')
        {
            resultType = ResponseType.Data;
        }
        else if(value == '#')
        {
            _buffer.clear();
            int readBytes = _stream.readUntil((byte)'|', _buffer, _readLength, _rowLength);
            _readLength += readBytes;
            
            try
            {
                // Only the filled part of the buffer is decoded; names are matched exactly by
                // transformResponseType, and any failure there becomes UnknownCommandType.
                resultType = transformResponseType(CharsetEncoder.decode(_buffer.buffer(), 0, _buffer.length()));
            }
            catch(Exception e)
            {
                throw new ReplicationException(
                        Dictionary.getInstance().translate("09e485db-6cbc-4faf-8cc3-70dd43cb9786", 
                        "Unknown command type.", ContextType.Error), 
                        e, ReplicationState.UnknownCommandType);
            }

            // A command with no bytes left keeps _commandValue null.
            if (_rowLength > _readLength)
            {
                parseCommandValue(resultType);
            }

            // An error reply's value must be a decimal code. An absent or non-numeric value and
            // the code -1 end in BadResponseError, and a positive code throws with the state
            // ReplicationState.getState maps it to. A code of 0 or another negative code returns
            // ErrorState to the caller. Example: a value of "7" throws with the state for 7.
            if (resultType == ResponseType.ErrorState)
            {
                int errorCode = -1;

                try
                {
                    // parseInt(null) also throws, so an error command with no value lands in the
                    // catch.
                    errorCode = Integer.parseInt(_commandValue);
                }
                catch(Throwable e)
                {
                    Logger.logMessage(Logger.LogType.Error, "ServerResponse/parseResponseType " + "Błąd sprawdzania odpowiedzi serwera  - kod błędu " + errorCode);
                    String msg = "Błąd sprawdzania odpowiedzi serwera  - kod błędu " + errorCode;
                    msg += Dictionary.getInstance().translate("40e8f80f-3cc8-45ef-9273-163918702973",
                                                               "Bad answer error (missing or incorrect parameter \"errorCode\").", ContextType.Error);
                    Logger.logMessage(Logger.LogType.Error, "ServerResponse/parseResponseType " + msg);

                    throw new ReplicationException(
                        Dictionary.getInstance().translate("40e8f80f-3cc8-45ef-9273-163918702973", 
                        "Bad answer error (missing or incorrect parameter \"errorCode\").", ContextType.Error), 
                        ReplicationState.BadResponseError);
                }

                Logger.logMessage(Logger.LogType.Error, "ServerResponse/parseResponseType " + "Błąd sprawdzania odpowiedzi serwera  - kod błędu " + errorCode);
                // Error with code -1 is bad message - the error message isn't clear
                
                if(errorCode == -1) {
                    String msg = "Błąd sprawdzania odpowiedzi serwera  - kod błędu " + errorCode;
                    msg += Dictionary.getInstance().translate("40e8f80f-3cc8-45ef-9273-163918702973",
                                                               "Bad answer error (missing or incorrect parameter \"errorCode\").", ContextType.Error);
                    Logger.logMessage(Logger.LogType.Error, "ServerResponse/parseResponseType " + msg);

                    throw new ReplicationException(
                            Dictionary.getInstance().translate("40e8f80f-3cc8-45ef-9273-163918702973",
                                                               "Bad answer error (missing or incorrect parameter \"errorCode\").", ContextType.Error),
                            ReplicationState.BadResponseError);
                }

                if (errorCode > 0)
                {
                    String msg = "Błąd sprawdzania odpowiedzi serwera  - kod błędu " + errorCode;
                    msg += Dictionary.getInstance().translate("f9220ec4-08cc-42a2-a1ea-f2f90b386e37", 
                                "Server error.", ContextType.Error);
                    Logger.logMessage(Logger.LogType.Error, "ServerResponse/parseResponseType " + msg);
                    
                    ReplicationState errorState = ReplicationState.getState(errorCode);
                    
                    throw new ReplicationException(
                        Dictionary.getInstance().translate("f9220ec4-08cc-42a2-a1ea-f2f90b386e37", 
                        "Server error.", ContextType.Error), 
                        errorState);
                }
            }
        }
        else
        {
            // Any first byte other than '|' or '#' is rejected.
            throw new ReplicationException(  
                Dictionary.getInstance().translate("4b1857eb-0c48-484e-a83d-7d4219516e75",
                    "Bad answer error.", ContextType.Error), 
                    ReplicationState.BadResponseError);            
        }        
        
        return resultType;
    }
    
    /**
     * Maps the wire names to ResponseType. Comparison is case-sensitive, and any other name, such
     * as "Data", throws a plain Exception.
     */
    static ResponseType transformResponseType(String replicationType) throws Exception
    {
        ResponseType result;
        
        if(replicationType.equals("data"))
        {
            result = ResponseType.Data;
        }
        else if(replicationType.equals("errorState"))
        {
            result = ResponseType.ErrorState;
        }
        else if(replicationType.equals("download"))
        {
            result = ResponseType.Download;
        }
        else if(replicationType.equals("delete"))
        {
            result = ResponseType.Delete;
        }
        else if(replicationType.equals("insertUpdate"))
        {
            result = ResponseType.InsertUpdate;
        }
        else if (replicationType.equals("end"))
        {
            result = ResponseType.End;
        }
        else if (replicationType.equals("endDownload"))
        {
            result = ResponseType.EndDownload;
        }
        else
        {
            throw new Exception(
                Dictionary.getInstance().translate("164b7b76-421d-42b8-9953-2db37fa6b7db", 
                "Unknown type", ContextType.Error));
        }
        
        return result;
    }    
    
    ServerResponse(ByteArrayBuffer buffer)
    {
        _buffer = buffer;
    }
    
    public void clear()
    {
        _buffer.clear();
    }
    
    public int getBufferLength()
    {
        return _buffer.length();
    }
    
    public String getCommandValue() throws Exception
    {
        return _commandValue;
    }
        
    /**
     * Reads a blob as "n:" plus n bytes, writing the bytes into a new file named by a random UUID
     * in externalDataFolder rather than into memory. value is the already consumed first digit of
     * n. When the row is not finished, the next byte must be the '|' separator. The caller renames
     * the returned file once the key is known.
     */
    private File handleBlobExternalValue(int value, String tableName, File externalDataFolder) throws Exception
    {       
        _buffer.clear();
        int readBytes = _stream.readUntil(value, (byte)':', _buffer, _readLength, _rowLength);
        _readLength += readBytes;
        
        File tempFile = new File(externalDataFolder, UUID.randomUUID().toString());
        Integer length = IntegerParser.getIntValue(_buffer.buffer(), 0, _buffer.length());
        // _buffer serves as scratch space for the copy, so the length digits are parsed before
        // this call.
        readBytes = _stream.readBufferToFile(tempFile, length, _buffer);
        _readLength += readBytes;
        
        if (_rowLength > _readLength)
        {
            //separator
            value = _stream.read();
            ++_readLength;

            if (value != '|')
            {
                throw new ReplicationException(
                    Dictionary.getInstance().translate("0ac324d6-26a6-416a-897b-fd07beb4658c",
                        "Błąd przy parsowaniu kolumny typu Blob.", ContextType.Error), 
                    ReplicationState.BadResponseError);
            }
        }
        
        return tempFile;
    }
    
    /**
     * Same "n:" plus n bytes layout as the external variant, but the bytes are read into the
     * shared buffer and bound to the statement as a blob after the separator check.
     */
    private void handleBlobValue(int value, long stm, int columnNumber) throws Exception
    {       
        _buffer.clear();
        int readBytes = _stream.readUntil(value, (byte)':', _buffer, _readLength, _rowLength);
        _readLength += readBytes;
                    
        Integer length = IntegerParser.getIntValue(_buffer.buffer(), 0, _buffer.length());
        readBytes = _stream.readBuffer(length, _buffer);
        _readLength += readBytes;
        
        if (_rowLength > _readLength)
        {
            //separator
            value = _stream.read();
            ++_readLength;

            if (value != '|')
            {
                throw new ReplicationException(
                    Dictionary.getInstance().translate("0ac324d6-26a6-416a-897b-fd07beb4658c",
                        "Błąd przy parsowaniu kolumny typu Blob.", ContextType.Error), 
                    ReplicationState.BadResponseError);
            }
        }
        
        // The separator read does not take _buffer, so the buffer still holds the blob bytes here.
        _database.bindBlobValue(stm, columnNumber, _buffer.buffer(), 0, _buffer.length()); 
    }
    
    /**
     * Reads a value with no length prefix up to the next '|', starting with the already read first
     * byte, and binds it as text. Its text goes into the media key when the column is a key
     * column.
     */
    private void handleSimpleValue(int value, long stm, int columnNumber, boolean containsMultimedia, List<Integer> mediaColumnPositions) throws Exception
    {
        _buffer.clear();
        int readBytes = _stream.readUntil(value, (byte)'|', _buffer, _readLength, _rowLength);
        _readLength += readBytes;

        // Column numbers passed to the database start at 1, which is why the media list (0-based)
        // is checked with columnNumber - 1.
        _database.bindBlobStringValue(stm, columnNumber, _buffer.buffer(), 0, _buffer.length());            

        if (containsMultimedia && mediaColumnPositions.contains(columnNumber - 1))
        {
            final String strBuf = CharsetEncoder.decode(_buffer.buffer(), 0, _buffer.length());
            _keyBuilder.append(strBuf);
            _keyBuilder.append('_');
        }
    }    
       
    /**
     * Reads a length-prefixed value ("n:" then n bytes), binds it, and routes it to the extension
     * or the key when the table holds multimedia. The length prefix lets the value itself contain
     * '|'.
     */
    private void handleStringValue(int value, long stm, int columnNumber, boolean containsMultimedia, Integer multimediaExtensionColumnIndex,  List<Integer> mediaColumnPositions) throws Exception
    {
        _buffer.clear();
        int readBytes = _stream.readUntil(value, (byte)':', _buffer, _readLength, _rowLength);
        _readLength += readBytes;
            
        Integer length = IntegerParser.getIntValue(_buffer.buffer(), 0, _buffer.length());
        readBytes = _stream.readBuffer(length, _buffer);
        _readLength += readBytes;
        
        if (_rowLength > _readLength)
        {
            //separator
            value = _stream.read();
            ++_readLength;

            if (value != '|')
            {
                throw new ReplicationException(
                    Dictionary.getInstance().translate("0ac324d6-26a6-416a-897b-fd07beb4658c",  
                    "Błąd przy parsowaniu kolumny typu String.", ContextType.Error), 
                    ReplicationState.BadResponseError);
            }
        }

        _database.bindBlobStringValue(stm, columnNumber, _buffer.buffer(), 0, _buffer.length());

        if (containsMultimedia)
        {
            // The column at multimediaExtensionColumnIndex supplies the file extension, and only the
            // other media columns go into the key. If multimediaExtensionColumnIndex is null, this
            // call throws.
            if(multimediaExtensionColumnIndex.equals(columnNumber - 1))
            {
                final String strBuf = CharsetEncoder.decode(_buffer.buffer(), 0, _buffer.length());
                _extensionBuilder.append(strBuf);
            }
            else if(mediaColumnPositions.contains(columnNumber - 1))
            {
                final String strBuf = CharsetEncoder.decode(_buffer.buffer(), 0, _buffer.length());
                _keyBuilder.append(strBuf);
                _keyBuilder.append('_');
            }    
        }
    }
    
    /**
     * Download and ErrorState values run to the next '|', while Delete and InsertUpdate values are
     * length-prefixed; other types leave _commandValue null.
     */
    private void parseCommandValue(ResponseType type) throws IOException, ReplicationException
    {
        switch(type)
        {
            case Download:
            case ErrorState:
                parseValue();
                break;

            case Delete:
            case InsertUpdate:
                parseStringValue();
                break;   
        } 
    }
    
    /**
     * Skips the "n:" prefix and takes the text up to the next '|' as the value, so the prefix
     * number itself is not used.
     */
    private void parseStringValue() throws IOException, ReplicationException
    {
        _buffer.clear();
        int readBytes = _stream.readUntil((byte)':', _buffer, _readLength, _rowLength);
        _readLength += readBytes;
        
        //=== kolejna sekcja z pobranej wartości - string
        _buffer.clear();
        _stream.readUntil((byte)'|', _buffer, _readLength, _rowLength);
        
        _commandValue = CharsetEncoder.decode(_buffer.buffer(), 0, _buffer.length());
    }
    
    /**
     * Takes everything up to the next '|' as the command value.
     */
    private void parseValue() throws IOException, ReplicationException
    {
        _buffer.clear();
        int readBytes = _stream.readUntil((byte)'|', _buffer, _readLength, _rowLength);
        _readLength += readBytes;        
        
        _commandValue = CharsetEncoder.decode(_buffer.buffer(), 0, _buffer.length());        
    }
    
    public void setInputStream(ServerInputStream stream)
    {
        _stream = stream;
    }    

    /**
     * Binds one data row to stm. For each column i it reads one byte: '|' means an empty column
     * bound as NULL; otherwise the byte starts the value and the handler is chosen by type.
     * Columns still left once _rowLength bytes are consumed are also bound as NULL. It must run
     * right after parseResponseType returned Data, since it continues the same byte counts.
     */
    public void setParametersValue(long stm, List<ReplicationTypes> rowTypes, SynchTableInfo table, Integer multimediaColumnIndex, Integer multimediaExtensionColumnIndex, 
            List<Integer> mediaColumnPositions, File externalDataFolder, ExternalFileManager fileManager) throws Exception
    {
        //Wypełnienie danymi wiersza
        final boolean containsMultimedia = table.containsMultimedia();
                        
        _extensionBuilder.setLength(0);
        _keyBuilder.setLength(0);
        
        int rowTypesLength = rowTypes.size();
        File externalDataTempFile = null;
        int columnNumber = 0;

        for (int i = 0; i < rowTypesLength; ++i)
        {            
            boolean normalValue = true;     
            final ReplicationTypes type = rowTypes.get(i);
            // SQLite parameters are 1-based, so column i is bound at i + 1.
            ++columnNumber;
            
            if(_rowLength > _readLength)
            {
                int value = _stream.read();
                ++_readLength;

                if (value == '|')
                {
                    //wykryto wartość null
                    normalValue = false;
                }
                else
                {
                    if (type == ReplicationTypes.C)
                    {
                        this.handleStringValue(value, stm, columnNumber, containsMultimedia, multimediaExtensionColumnIndex, mediaColumnPositions);
                    }
                    else if(type == ReplicationTypes.Y)
                    {
                        //Kolumna Blob
                        if(containsMultimedia && multimediaColumnIndex == i){
                            // Only the column at multimediaColumnIndex goes to a file, and its
                            // statement parameter is not bound in this call.
                            externalDataTempFile = handleBlobExternalValue(value, table.getName(), externalDataFolder);
                        }
                        else
                        {
                            this.handleBlobValue(value, stm, columnNumber);
                        }
                    }
                    else
                    {
                        this.handleSimpleValue(value, stm, columnNumber, containsMultimedia, mediaColumnPositions);                        
                    }
                }
            }
            else
            {
                normalValue = false;
            }
            
            if (!normalValue)
            {
                _database.bindNullValue(stm, columnNumber);
            }                        
        }
        
        if (rowTypesLength != columnNumber)
        {
            throw new ReplicationException(
                Dictionary.getInstance().translate("3e5c0303-4c09-455d-a284-9f7644e4cd77",
                    "Nieprawidłowa ilość odczytanych kolumn na wierszu.", ContextType.Error), 
                ReplicationState.CommunicationError);
        }
        
        // Builds the media file name: the trailing '_' is removed from the key, then the extension
        // is appended directly with no separator added. Example: key values 42 and "photo" with
        // extension value ".jpg" give "42_photo.jpg".
        if(containsMultimedia)
        {            
            _keyBuilder.deleteCharAt(_keyBuilder.length() - 1);
            
            if(externalDataTempFile != null)
            {
                if(_extensionBuilder.length() > 0){                    
                    _keyBuilder.append(_extensionBuilder.toString());
                }else{
                    // When no extension column is filled, the default multimedia extension is used.
                    _keyBuilder.append(ProtocolSettings.DefaultMultimediaExtension);
                }
                
                // fileInFolder throws before the rename if the name resolves outside
                // externalDataFolder.
                externalDataTempFile.renameTo(fileInFolder(externalDataFolder, _keyBuilder.toString()));
            }else
            {
                // No blob file came in this row, so the file with the key name is queued for
                // deletion; fileInFolder is called here only to reject a name that leaves the
                // folder.
                fileInFolder(externalDataFolder, _keyBuilder.toString());
                fileManager.addFileToDelete(externalDataFolder, _keyBuilder.toString());
            }
        }
        
        // Every announced byte of the row must have been consumed; leftover or excess bytes mean
        // the row did not match rowTypes.
        if (_rowLength != _readLength)
        {
            throw new ReplicationException(
                Dictionary.getInstance().translate("75b30b7f-3f0f-4b30-aa4f-e64d4548a9b3", 
                        "Nieprawidłowa ilość odczytanych danych na wierszu.", ContextType.Error), 
                ReplicationState.CommunicationError);
        }
    }
    
    /**
     * Returns folder/name only if its canonical path lies inside the folder's canonical path; a
     * null folder is checked against the current directory. The separator appended to the base
     * stops "/data/media2/x" from passing for folder "/data/media", and "../x" fails because it
     * resolves to the parent.
     */
    private static File fileInFolder(File folder, String name) throws IOException, ReplicationException
    {
        final File file = new File(folder, name);
        final String basePath = (folder != null ? folder : new File("")).getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix))
        {
            throw new ReplicationException(  
                Dictionary.getInstance().translate("4b1857eb-0c48-484e-a83d-7d4219516e75",
                    "Bad answer error.", ContextType.Error), 
                    ReplicationState.BadResponseError);
        }
        return file;
    }
    
    /**
     * Replaces the buffer content with a copy of the given bytes.
     */
    public void setValue(byte[] value)
    {
        clear();
        _buffer.append(value, 0, value.length);
    }
    
    /**
     * Copies only the filled part of the other buffer, not its whole backing array.
     */
    public void setValue(ByteArrayBuffer value)
    {
        clear();
        byte[] tempBuffer = value.buffer();
        int tempBufferLength = value.length();
        _buffer.append(tempBuffer, 0, tempBufferLength);    
    }
 

    /**
     * Linear search of array from startIndex up to but excluding arrayLength; returns the first
     * matching index or -1. Example: searching ':' from 0 in "12:ab" with length 5 returns 2.
     */
    public static int indexOf(byte elementToSearch, int startIndex, byte[] array, int arrayLength)
    {
        int resultIndex = -1;
        int position = startIndex;


        while (resultIndex == -1 && position < arrayLength)
        {
            if (array[position] == elementToSearch)
            {
                resultIndex = position;
            }

            ++position;
        }

        return resultIndex;
    }
}

/*
 * Builds one outgoing replication row in a byte buffer and writes it to a ServerOutputStream. Each
 * column field starts with '|'. C values and Y blobs carry a decimal byte-length prefix and ':',
 * while the other types are written bare. sendRowMessage reads column values from a prepared
 * SQLite statement and joins the media key column values into a file name; when that file exists,
 * its bytes are spliced into the stream in place of the media blob rather than copied into the
 * buffer. buildRowMessage instead re-encodes an already serialized text row, and setOutputStream
 * must be called before sendRowMessage.
 */
package ZallaTia.Replication;

import ZallaTia.Common.CharsetEncoder;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Replication.ProtocolSettings.ReplicationTypes;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

class ServerMessage
{
    /**
     * Supplied by the caller; every append overload writes into it and returns the number of bytes
     * it added.
     */
    private final ByteArrayBuffer _buffer;
    /**
     * Collects the values of media key columns, each followed by '_', to form the external file
     * name for the current row; reset at the start of sendRowMessage.
     */
    private final StringBuilder _keyBuilder = new StringBuilder();
    private final SQLite3 _database = SQLite3.getInstance();
    /**
     * Destination for sendRowMessage; null until setOutputStream is called.
     */
    private ServerOutputStream _stream;
    
    ServerMessage(ByteArrayBuffer buffer)
    {
        _buffer = buffer;        
    }

    
    /**
     * Writes a boolean as the single ASCII digit '1' or '0', with no length prefix.
     */
    public int append(boolean toAppend)
    {
        int byteToAppend = toAppend ? (byte)'1' : (byte)'0';
        _buffer.append(byteToAppend);
        return 1;
    }
    
    /**
     * Append byte to buffer
     * @param toAppend byte to append
     * @return length of appended byte
     */
    public int append(byte toAppend)
    {
        _buffer.append(toAppend);
        return 1;
    }

    public int append(byte[] value) throws LibraryException
    {
        return append(value, true);
    }
    
    
    /**
     * Writes the bytes, optionally preceded by their count in decimal and ':'. For a 12-byte array
     * with appendLenght true, the buffer gains "12:" plus the 12 bytes and 15 is returned. The
     * prefix itself goes through this same method with appendLenght false, so it is never prefixed
     * again.
     */
    public int append(byte[] value, boolean appendLenght) throws LibraryException
    {
        final int length = value.length;
        int writeBytes = 0;
        
        if(appendLenght)
        {
            final byte[] lenghtValue = CharsetEncoder.encode(Integer.toString(length));
            writeBytes += append(lenghtValue, false);
            writeBytes += append((byte)':');
        }
        
        _buffer.append(value, 0, length);
        writeBytes += length;
        
        return writeBytes;
    }
    
    
    /**
     * Date, Float, Double and Integer values are written as encoded text with no length prefix, so
     * their end is marked only by the next field's '|'.
     */
    public int append(Date toAppend) throws LibraryException
    {
        final byte[] dateData = CharsetEncoder.encode(SqlDateFormatter.format(toAppend));   
        final int length = dateData.length;
        _buffer.append(dateData, 0, length);
        
        return length;
    }
    
    public int append(Float toAppend) throws LibraryException
    {
        final byte[] floatData = CharsetEncoder.encode(toAppend.toString());   
        final int length = floatData.length;
        _buffer.append(floatData, 0, length);
        
        return length;
    }
    
    public int append(Double toAppend) throws LibraryException
    {
        final byte[] doubleData = CharsetEncoder.encode(toAppend.toString());   
        final int length = doubleData.length;
        _buffer.append(doubleData, 0, length);
        
        return length;
    }
    
    public int append(Integer toAppend) throws LibraryException
    {
        final byte[] integerData = CharsetEncoder.encode(toAppend.toString());
        final int length = integerData.length;
        _buffer.append(integerData, 0, length);        
        
        return length;
    }
    
    public int append(String toAppend) throws LibraryException
    {
        return append(toAppend, true);
    }
    
    /**
     * The prefix counts the bytes produced by CharsetEncoder, not the string's characters. When
     * each character encodes to one byte, "abc" becomes "3:abc" and 5 is returned.
     */
    public int append(String toAppend, boolean appendLenght) throws LibraryException
    {
        final byte[] stringData = CharsetEncoder.encode(toAppend);
        final int length = stringData.length;
        int writeBytes = 0;    
        
        if(appendLenght)
        {
            final byte[] lenghtValue = CharsetEncoder.encode(Integer.toString(length));
            writeBytes += append(lenghtValue, false);
            writeBytes += append((byte)':');
        }
        
        writeBytes += append(stringData, false);
        
        return writeBytes;
    }    

    /**
     * Re-encodes a serialized text row into the buffer, appending to whatever it already holds. A
     * '|' at the read position marks an empty column. C and Y columns are read as "n:" followed by
     * n characters and one separator, and other columns run to the next '|' or the end. Every
     * column gets a '|' prefix here even after the row is exhausted. Example: types [C, I] and row
     * "3:abc|5" produce "|3:abc|5".
     */
    public void buildRowMessage(List<ReplicationTypes> types, String row) throws UnsupportedEncodingException, LibraryException, ReplicationException
    {
        final int length = row.length();
        int rowTypesLength = types.size();
        int position = 0;
        
        for(int i = 0; i < rowTypesLength; ++i)
        {
            setMessagePreffix(i);
            if(position < length){
                
                char readChar = row.charAt(position);
                if(readChar != '|')
                {
                    final ReplicationTypes type = types.get(i);
                    
                    if (type == ReplicationTypes.C || type == ReplicationTypes.Y)
                    {
                        int bytesCount = 0;
                        
                        int middle = row.indexOf((byte)':', position);                   
                        if (middle > 0)
                        {                            
                            // n becomes an end index: with position 0 and ':' at 1, n=3 gives
                            // bytesCount 5, so substring(2, 5) is taken and position moves to 6,
                            // past the separator after the value.
                            bytesCount = Integer.parseInt(row.substring(position, middle));
                            bytesCount += middle + 1;

                            // Written with a fresh length prefix computed from the encoded bytes.
                            append(    row.substring(middle + 1, bytesCount));
                            position = bytesCount + 1;
                        }
                        else{
                            // A C or Y value with no ':' after the read position cannot be parsed.
                            throw new ReplicationException(
                                    Dictionary.getInstance().translate("53d775df-f65b-44c1-b7f6-08843c87bac0", 
                                            "Illegal argument count.", 
                                            ContextType.Error), 
                                    ReplicationState.IllegalArgumentCount);
                        }                        
                    }
                    else{
                        int endElement = row.indexOf((byte)'|', position);
                        if(endElement > 0)
                        {
                            append(row.substring(position, endElement), false);
                            position = endElement + 1;
                        }
                        else{
                            // No further '|': the last column takes the rest of the row.
                            append(row.substring(position), false);
                            position = length;
                        }
                    }
                }else
                {
                    // An empty column: only its prefix is emitted and the separator is skipped.
                    position++;
                }                
            }           
        }        
    }

    public void clear()
    {
        _buffer.clear();    
    }
    
   
    /**
     * Value to send. Use getBufferLength to get length
     */
    public byte[] getBuffer()
    {
        // Returns the backing array itself, which is usually longer than the content; only the
        // first getBufferLength() bytes are valid.
        return _buffer.buffer();
    }
    
    /**
     * Value to send
     * @return buffer length
     */
    public int getBufferLength()
    {
        return _buffer.length();
    }
    
    /**
     * Serializes the current row of statement stm and sends it as a decimal total length, ':' and
     * the body. The body is built in _buffer except for the media blob. Its offset in the buffer
     * is remembered, and the external file named by the key columns is streamed there with its own
     * length prefix, so the announced total must already include that file. A null column
     * contributes only its '|' prefix.
     */
    public void sendRowMessage(SynchTableInfo table, List<ReplicationTypes> rowTypes, long stm, Integer mediaValuePosition, List<Integer> mediaColumnPositions, 
            ExternalFileManager fileManager, File externalDataFolder) throws Exception
    {           
        //Wypełnienie danymi wiersza
        final boolean containsMultimedia = table.containsMultimedia();
                
        _buffer.clear();
        _keyBuilder.setLength(0);
        
        File externalFile = null;
        int valueMaxLength = 0;
        
        int rowTypesLength = rowTypes.size();
        int messageLength = 0;
        int mediaValuePositionInBuffer = -1;
        
        // messageLength counts the buffer bytes plus, later, the spliced file and its prefix; it
        // must equal exactly what is sent after the leading length.
        for(int i = 0; i < rowTypesLength; ++i){
            messageLength += setMessagePreffix(i);
            boolean columnIsNull = _database.isNull(stm, i);
            
            final ReplicationTypes type = rowTypes.get(i);

            switch(type)
            {
                case B:
                case I:
                case F:
                    
                    if(!columnIsNull)
                    {
                        String rowValue = _database.getStringValue(stm, i);
                        messageLength += append(CharsetEncoder.encode(rowValue), false);
                        
                        // mediaColumnPositions uses the same 0-based index as i, and each key
                        // value is followed by '_', so the values join as "v1_v2_".
                        if(containsMultimedia && mediaColumnPositions.contains(i))
                        {
                            _keyBuilder.append(rowValue);
                            _keyBuilder.append('_');
                        }
                    }
                    
                    break;
                case C:
                    
                    if (!columnIsNull)
                    {
                        final byte[] byteValue = _database.getByteValue(stm, i);
                        // C values are length-prefixed here, while D values below are written
                        // bare.
                        messageLength += append(byteValue);
                        
                        if(containsMultimedia && mediaColumnPositions.contains(i))
                        {
                            final String key = CharsetEncoder.decode(byteValue);
                            _keyBuilder.append(key);
                            _keyBuilder.append('_');
                        }
                    }
                    break;
                    
                case D:
                    
                    if (!columnIsNull)
                    {
                        final byte[] byteValue = _database.getByteValue(stm, i);
                        messageLength += append(byteValue, false); 
                        
                        if(containsMultimedia && mediaColumnPositions.contains(i))
                        {
                            final String key = CharsetEncoder.decode(byteValue);
                            _keyBuilder.append(key);
                            _keyBuilder.append('_');
                        }
                    }
                    break;
                    
                case Y:
                    
                    //Kolumna Binary
                    if(containsMultimedia && mediaValuePosition == i)
                    {
                        // The '|' prefix was already written, so this offset points just after it,
                        // where the file length and content are inserted later; the blob is not
                        // read from the database.
                        mediaValuePositionInBuffer = _buffer.length();
                    }
                    else
                    {
                        if (!columnIsNull)
                        {                        
                            final byte[] blobValue = _database.getByteValue(stm, i);
                            messageLength += append(blobValue);
                        }
                    }
                    break;                    
                    
                default:
                    throw new ReplicationException(Dictionary.getInstance().translate("0c20bf4c-5356-454f-b133-c940ee9aa627", 
                                "Unknown type.", 
                                ContextType.Error));                    
            }
        }
        
        byte[] lengthDataReplacement = null;
        
        // Entered only when a media slot was recorded; the offset is at least 1 because every
        // field begins with '|'.
        if(mediaValuePositionInBuffer > 0){
            // Drops the trailing '_' so the key reads "v1_v2".
            _keyBuilder.deleteCharAt(_keyBuilder.length() - 1);        
            externalFile = fileManager.getFileByFileName(externalDataFolder, _keyBuilder.toString());
            if(externalFile != null)
            {
                valueMaxLength = (int)externalFile.length();   
                
                lengthDataReplacement = CharsetEncoder.encode(Integer.toString(valueMaxLength));
                // Adds the decimal digits of the file size plus one for ':'. Example: a 9-byte
                // buffer and a 1200-byte file give 9 + 4 + 1 + 1200 = 1214.
                messageLength += (lengthDataReplacement.length + 1);  
            }   
            // Zero when no file was found, so the media column goes out as an empty field.
            messageLength += valueMaxLength;
        }      
        
        final byte[] lengthData = CharsetEncoder.encode(Integer.toString(messageLength));         

        _stream.send(lengthData);
        _stream.send((byte)':');        
        
        final byte[] tempBuffer = _buffer.buffer();
        int messageMaxLength = _buffer.length();
        
        if(mediaValuePositionInBuffer > 0)
        {
            // Sends the buffer up to the media slot, then the file's "size:" prefix and content,
            // then the remaining buffer bytes. In the example above that is "1214:", 9 buffer
            // bytes, "1200:", the file, and nothing after it.
            _stream.send(tempBuffer, 0, mediaValuePositionInBuffer);
            
            if(externalFile != null)
            {
                _stream.send(lengthDataReplacement, 0, lengthDataReplacement.length);  
                _stream.send((byte)':');
                
                // Allocated on the first file send and reused afterwards; its 1 MiB capacity sets
                // the chunk size used by sendFile.
                if(_fileBuffer == null){
                    _fileBuffer = new ByteArrayBuffer(1048576);
                }
                _stream.sendFile(externalFile, _fileBuffer);
            }
            _stream.send(tempBuffer, mediaValuePositionInBuffer, messageMaxLength - mediaValuePositionInBuffer);
        }
        else
        {
            _stream.send(tempBuffer, 0, messageMaxLength);
        }
    }
    
    /**
     * Lazily created chunk buffer for streaming external files in sendRowMessage.
     */
    private ByteArrayBuffer _fileBuffer;

    /**
     * Writes the '|' that starts every column field and returns the 1 byte it adds, which callers
     * add to their running length.
     */
    private int setMessagePreffix(int i)
    {
        int messageLength = 0;
        
        {                                
            messageLength += append((byte)'|');
        }
        
        return messageLength;
    }
    
    public void setOutputStream(ServerOutputStream stream) 
    {
        _stream = stream;
    }
    
    @Override
    public String toString()
    {
        // Decodes only the filled part of the buffer, not the whole backing array.
        return CharsetEncoder.decode(getBuffer(), 0, getBufferLength());
    }    
}

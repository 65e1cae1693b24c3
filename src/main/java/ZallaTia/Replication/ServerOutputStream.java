/*
 * Wraps an OutputStream so that every byte written is also added to the ReplicationInfo sent-bytes
 * counter; flush passes straight through.
 */
package ZallaTia.Replication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class ServerOutputStream
{    
    private final OutputStream _stream;    
    private final ReplicationInfo _info; 
    
    public ServerOutputStream(OutputStream stream, ReplicationInfo info)
    {
        _stream = stream;
        _info = info;
    }
    
    public void flush() throws IOException
    {
        _stream.flush();
    }
    
    public void send(byte[] value) throws IOException
    {     
        _stream.write(value);
        _info.increaseBytesSentCounter(value.length);
    }
    
    /**
     * The same length is added to the counter.
     */
    public void send(byte[] value, int offset, int length) throws IOException
    {
        _stream.write(value, offset, length);
        _info.increaseBytesSentCounter(length);
    }
    
    /**
     * OutputStream.write(int) writes only the low 8 bits, so exactly one byte is counted.
     */
    public void send(int value) throws IOException
    {
        _stream.write(value);
        _info.increaseBytesSentCounter(1);
    }
    
    /**
     * Copies the whole file in chunks no larger than the capacity of the buffer's backing array,
     * counting each chunk as it is written, and returns the number of bytes copied. With a 1 MiB
     * buffer, a 2.5 MiB file goes out as 1, 1 and 0.5 MiB. The buffer serves only as scratch
     * space, and its earlier content is discarded.
     */
    public int sendFile(File file, ByteArrayBuffer buffer) throws IOException
    {
        int filesize = (int)file.length();
        int counter = 0;
        
        int fileTotalLength = 0;
        int fileTmpLength = filesize;
        
        byte[] contentBuffer = buffer.buffer();
        int maxBufferLength = contentBuffer.length;
        
        FileInputStream fis = new FileInputStream(file);
        
        while (fileTotalLength < filesize)
        {
            buffer.clear();
            
            counter = fis.read(contentBuffer, 0, Math.min(fileTmpLength, maxBufferLength));
                        
            _stream.write(contentBuffer, 0, counter);
            fileTotalLength += counter;
            _info.increaseBytesSentCounter(counter);
            
            fileTmpLength = filesize - fileTotalLength;
        }
        
        fis.close();
        
        return fileTotalLength;
    }
    
}

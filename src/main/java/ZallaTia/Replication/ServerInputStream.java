/*
 * Wraps a server InputStream and adds the bytes each read consumes to the ReplicationInfo
 * received-bytes counter. Reads come as single bytes, as fixed-length blocks into a
 * ByteArrayBuffer or into a file, and as reads up to a separator byte, optionally capped by a
 * running position against a data size. Running out of data raises a ReplicationException with a
 * communication error state, except in file reads, which throw EOFException, and single-byte
 * reads, which return -1.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class ServerInputStream {
    
    private final InputStream _stream;
    private final ReplicationInfo _info;
    
    public ServerInputStream(InputStream stream, ReplicationInfo info) {
        _stream = stream;
        _info = info;
    }

    /**
     * One byte is counted even when read returns -1 at the end of the stream.
     */
    public int read() throws IOException {
        final int ch = _stream.read();
        _info.increaseBytesReceivedCounter(1);
        return ch;
    }

    /**
     * Reads exactly readBytes bytes into the start of peekArray's backing array, looping because
     * one stream read may return fewer, and sets the buffer length to the count. A request larger
     * than the array fails before any read: with a 4096-byte array, 5000 fails at once, while 3000
     * may take several reads, each added to the counter.
     */
    public int readBuffer(Integer readBytes, ByteArrayBuffer peekArray)
            throws IOException, ReplicationException {
        
        int readed = 0;
        peekArray.clear();
        int byteSize = readBytes - readed;
        byte[] peek = peekArray.buffer();
        int len = peek.length;
        
        if (readBytes > len) {
            throw new ReplicationException(
                Dictionary.getInstance().translate("e3895c69-877f-45ee-9efe-9c42e0e67f78"
                                ,"Zbyt ma\u0142y bufor dla odczytu danych.",
                                ContextType.Error)
                        , ReplicationState.BadResponseError);
        }
        
        while (readed < readBytes) {
            // k never exceeds the bytes still needed, so the loop ends at exactly readBytes.
            int k = Math.min(byteSize, len);
            // A -1 here means the stream ended before the whole block was received.
            k = this._stream.read(peek, readed, k);
            if (k == -1) {
                throw unexpectedEndOfStream();
            }
            readed += k;
            byteSize = readBytes - readed;
            this._info.increaseBytesReceivedCounter(k);
        }
        peekArray.setLength(readed);
        
        return readed;
    }

    private static ReplicationException unexpectedEndOfStream() {
        return new ReplicationException(
                   Dictionary.getInstance().translate("176c4556-bfdf-452c-945b-01c9a7356fe3",
                                        "Nieoczekiwany koniec strumienia.",
                                        ContextType.Error)
                , ReplicationState.ComunicationError);
    }

    /**
     * Copies exactly readBytes bytes into destinationFile, replacing its contents, using
     * peekArray's array as a chunk buffer so the total may exceed the array size; each chunk is
     * read at offset 0 and written before the next read. A stream that ends early closes the file,
     * leaving the partial data, and throws EOFException.
     */
    public int readBufferToFile(File destinationFile, Integer readBytes, ByteArrayBuffer peekArray) throws IOException {
        int readed = 0;
        
        FileOutputStream fos = new FileOutputStream(destinationFile);
        int byteSize = readBytes - readed;
        byte[] peek = peekArray.buffer();
        int len = peek.length;
        
        while (readed < readBytes) {
            peekArray.clear();
            int k = Math.min(byteSize, len);
            k = this._stream.read(peek, 0, k);
            if (k == -1) {
                fos.close();
                throw new EOFException();
            }
            fos.write(peek, 0, k);
            readed += k;
            byteSize = readBytes - readed;
            this._info.increaseBytesReceivedCounter(k);
        }
        fos.close();
        return readed;
    }

    /**
     * Support only byte
     * @param byteSeparator byte that ends the reading
     * @param peekArray buffer receiving the bytes read before the separator
     * @return number of bytes read, separator included
     * @throws IOException 
     * @throws ReplicationException 
     */
    public int readUntil(byte byteSeparator, ByteArrayBuffer peekArray)
            throws IOException, ReplicationException {
        
        // Bytes are appended to whatever peekArray already holds; the separator is counted in the
        // result and in the counter but not appended. For input bytes 65, 66 and separator 59, it
        // appends 65 and 66 and returns 3.
        int readed = 0;
        int byt;
        do {
            byt = this._stream.read();
            readed++;
            if (byt != byteSeparator) {
                peekArray.append(byt);
            }

            if (byt == -1) {
                throw unexpectedEndOfStream();
            }
        }
        while (byt != byteSeparator);
        
        this._info.increaseBytesReceivedCounter(readed);
        return readed;
    }

    /**
     * Like the previous form but also stops once readed, the caller's running position, reaches
     * dataSize, and returns only the bytes read by this call; readed is a copy, so the caller must
     * add the result itself. With readed 8 and dataSize 10, at most two bytes are read even when
     * no separator appears.
     */
    public int readUntil(byte byteSeparator, ByteArrayBuffer peekArray, int readed, int dataSize)
            throws IOException, ReplicationException {
        
        int byt;
        int readedAll = 0;
        do {
            byt = this._stream.read();
            readed++;
            readedAll++;
            if (byt != byteSeparator) {
                peekArray.append(byt);
            }

            if (byt == -1) {
                throw unexpectedEndOfStream();
            }
        }
        while (byt != byteSeparator && dataSize > readed);
        
        this._info.increaseBytesReceivedCounter(readedAll);
        return readedAll;
    }

    /**
     * Appends startTag first as a byte already taken by the caller and not counted, then reads
     * like the capped form. The test runs before any read, so a startTag equal to the separator,
     * or readed already at dataSize, returns 0 with only the tag appended.
     */
    public int readUntil(int startTag, byte byteSeparator, ByteArrayBuffer readBuffer, int readed, int dataSize)
                throws ReplicationException, IOException {
        
        int byt = startTag;
        int readedAll = 0;

        readBuffer.append(byt); //mark start
        
        while (byt != byteSeparator && dataSize > readed) {
            byt = this._stream.read();
            readed++;
            readedAll++;
            if (byt != byteSeparator) {
                readBuffer.append(byt);
            }

            if (byt == -1) {
                throw new ReplicationException(
                        Dictionary.getInstance().translate("346ab1a7-98b7-4441-a307-672ce564cc83",
                                                "Nieoczekiwany koniec strumienia danych.",
                                                ContextType.Error)
                        , ReplicationState.ComunicationError);
            }
        }

        this._info.increaseBytesReceivedCounter(readedAll);
        
        return readedAll;
    }
    
}

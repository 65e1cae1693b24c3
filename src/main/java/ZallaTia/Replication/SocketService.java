/*
 * Carries replication traffic over the TLS socket from SocketProvider. Framing is the same in both
 * directions: a decimal number, a ':' separator, then the payload. open must run first, because it
 * creates the socket and the stream wrappers that readResponseType, sendLine, flush and the stream
 * getters use. Until then those stream fields are null. Every failure is turned into a
 * ReplicationException carrying a translated message and a ReplicationState, so callers can branch
 * on the state.
 */
package ZallaTia.Replication;

import ZallaTia.Common.CharsetEncoder;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import org.apache.http.util.ByteArrayBuffer;

class SocketService implements ICommunicationService {
    private ReplicationInfo _info;
    private Socket _socket;
    private ServerOutputStream _outputStream;
    private ServerInputStream _inputStream;
    /**
     * Reused by each binary sendLine call to build the length header, so two sends must not run at
     * once on one instance.
     */
    final StringBuilder _builder;
    /**
     * Supplied by the caller and cleared before each response-type read, so its contents are only
     * valid until the next read.
     */
    private final ByteArrayBuffer _buffer;

    public SocketService(ByteArrayBuffer buffer) {
        _builder = new StringBuilder();
        _buffer = buffer;
    }

    @Override
    public void close() throws IOException {
        if(_socket != null) {
            _socket.close();
            // Nulling the socket makes a repeated close a no-op.
            _socket = null;
        }
    }

    @Override
    public void flush() throws IOException {
        if(_outputStream != null) {
            _outputStream.flush();
        }
    }

    @Override
    public ServerInputStream getInputStream() {
        return _inputStream;
    }

    @Override
    public ServerOutputStream getOutputStream() {
        return _outputStream;
    }

    @Override
    public void open(ReplicationSettings settings, ReplicationInfo info, Context context) throws ReplicationException {
        try {
            _info = info;

            String host = settings.getAddress();
            int port = settings.getPort();
            SocketProvider provider = new SocketProvider();
            _socket = provider.getSocket(host, port,context);
            _socket.setReceiveBufferSize(settings.getReceiveBufferSize());
            _socket.setSendBufferSize(settings.getSendBufferSize());
            // The receive timeout makes blocked reads throw SocketTimeoutException, which
            // readResponseType maps to TimeOutError.
            _socket.setSoTimeout(settings.getReceiveTimeout());
            _outputStream = new ServerOutputStream(_socket.getOutputStream(), _info);
            _inputStream = new ServerInputStream(_socket.getInputStream(), _info);
        } catch (Exception ex) {
            Throwable innerEx = ex.getCause();
            // Only the direct cause is inspected. A CertificateException at that level gives
            // CertificateError. Anything else, including a deeper-nested one, falls through to
            // ConnectionError.
            if (innerEx != null && innerEx instanceof CertificateException) {
                throw new ReplicationException(Dictionary.getInstance().translate("c575eb0b-267c-4818-bf22-91c41aefa0db", "Certificate error.", ContextType.Error), ex, ReplicationState.CertificateError);
            }
            throw new ReplicationException(Dictionary.getInstance().translate("26fdad71-61f3-43bf-8a9b-9f625d415722", "Connection error.", ContextType.Error), ex, ReplicationState.ConnectionError);
        } catch (LinkageError ex) {
            // Without the native library that holds the keystore passwords no socket can be made.
            throw new ReplicationException(Dictionary.getInstance().translate("26fdad71-61f3-43bf-8a9b-9f625d415722", "Connection error.", ContextType.Error), ReplicationState.ConnectionError);
        }
    }

    @Override
    public ProtocolSettings.ResponseType readResponseType(ServerResponse response) throws ReplicationException, NumberFormatException, UnsupportedEncodingException {
        // Every path either assigns the parsed type or throws, so this default is never what gets
        // returned.
        ProtocolSettings.ResponseType responseType = ProtocolSettings.ResponseType.ErrorState;
        try {
            _buffer.clear();
            // Collects the bytes before the ':' separator. For example, "12:..." yields the digits
            // 12, which become the type id.
            _inputStream.readUntil((byte) ':', _buffer);
            Integer responseTypeId = IntegerParser.getIntValue(_buffer.buffer(), 0, _buffer.length());
            responseType = response.parseResponseType(_info, responseTypeId);
        } catch (OutOfMemoryError ex) {
            throw new ReplicationException(Dictionary.getInstance().translate("ab3f3cab-b660-4df6-904b-096315222485", "Not enough memory error.", ContextType.Error),
                    ReplicationState.SystemError);
        } catch (ReplicationException ex) {
            throw ex;
        } catch (java.net.SocketTimeoutException ex) {
            throw new ReplicationException(Dictionary.getInstance().translate("d14a87b8-37c8-4d92-8d0d-b31d929ef145", "Time out error.", ContextType.Error),
                    ReplicationState.TimeOutError);
        } catch (Exception ex) {
            throw new ReplicationException(Dictionary.getInstance().translate("8640f29d-8f19-47c5-af5d-68804e63c532", "Read error.", ContextType.Error), ex,
                    ReplicationState.ComunicationError);
        }

        return responseType;
    }

    @Override
    public void sendLine(ServerMessage message) throws ReplicationException {
        // Defaults to binary framing, so the length prefix is always sent.
        sendLine(message, true);
    }

    @Override
    public void sendLine(ServerMessage message, boolean isBinary) throws ReplicationException {
        try {
            //Pobieranie rozmiaru zawartości
            Integer length = message.getBufferLength();

            //Wysłanie rozmiaru o ile wymagane
            if(isBinary) {
                _builder.setLength(0);
                // A 5-byte payload produces the header "5:" before the data.
                _builder.append(length.toString()).append(':');

                byte[] header = CharsetEncoder.encode(_builder.toString());
                _outputStream.send(header, 0, header.length);
            }

            // Wysłanie zawartości komunikatu
            byte[] data = message.getBuffer();
            // Sends exactly length bytes from the message buffer, which may be larger than the
            // content.
            _outputStream.send(data, 0, length);
            // The message is cleared only after both writes succeed, so on failure its content is
            // still there.
            message.clear();
        } catch (Exception ex) {
            throw new ReplicationException(Dictionary.getInstance().translate("d3c4e850-86bb-42dc-8ac6-eb8fd8e28161", "Send error.", ContextType.Error), ex,
                    ReplicationState.ComunicationError);
        }
    }
}

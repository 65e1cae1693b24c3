package pl.zallatia.android.wapromobile.utils.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;

/**
 * Keeps one serial port (SPP) connection to a Bluetooth printer. The connection is made on its own
 * thread; state changes, the device name and errors go to the handler with the message codes of
 * BluetoothConnection.
 */
public class BluetoothListener {

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * This is the well-known Serial Port Profile UUID that SPP devices advertise.
	 */
	private static final UUID SerialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String msgConnectionFailed = "Nie można połączyć z urządzeniem";
	private static final String msgConnectionLost = "Utracono połączenie z urządzeniem";

	private final Handler _handler;
	private int _state = STATE_NONE;
	private BluetoothSocket _socket;
	private InputStream _inStream;
	private OutputStream _outStream;
	/**
	 * Every closeSocket bumps this. A connect thread whose captured value no longer matches has
	 * been overtaken by start, stop or a newer connect, so it drops its socket.
	 */
	private int _attempt;

	/**
	 * The context is not needed here: all user messages go through the handler.
	 */
	public BluetoothListener(Context context, Handler handler) {
		_handler = handler;
	}

	public synchronized int getState() {
		return _state;
	}

	private synchronized void setState(int state) {
		_state = state;
		// arg1 carries the new state; arg2 is unused (-1).
		_handler.obtainMessage(BluetoothConnection.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Drops any connection and waits for connect.
	 */
	public synchronized void start() {
		closeSocket();
		setState(STATE_LISTEN);
	}

	public synchronized void stop() {
		closeSocket();
		setState(STATE_NONE);
	}

	/**
	 * Opens the connection on a background thread; the state turns to connected when it succeeds
	 * and back to listening when it fails.
	 */
	public synchronized void connect(final BluetoothDevice device) {
		closeSocket();
		// This is taken after closeSocket has bumped the counter, so it is the value this attempt
		// owns until the next close.
		final int attempt = _attempt;
		setState(STATE_CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SerialPortUuid);
					socket.connect();
					// The check and the install share one lock, so a stop or another connect
					// cannot slip in between them.
					synchronized (BluetoothListener.this) {
						if (attempt != _attempt) {
							closeQuietly(socket);
							return;
						}
						connected(socket, device.getName());
					}
				} catch (IOException | SecurityException e) {
					closeQuietly(socket);
					sendToast(msgConnectionFailed);
					synchronized (BluetoothListener.this) {
						// Fall back to listening only if nothing else changed the state meanwhile;
						// for example, stop has already set none.
						if (_state == STATE_CONNECTING) {
							setState(STATE_LISTEN);
						}
					}
				}
			}
		}).start();
	}

	private synchronized void connected(BluetoothSocket socket, String deviceName) throws IOException {
		_socket = socket;
		_inStream = socket.getInputStream();
		_outStream = socket.getOutputStream();

		Message msg = _handler.obtainMessage(BluetoothConnection.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothConnection.DEVICE_NAME, deviceName);
		msg.setData(bundle);
		_handler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	/**
	 * Reads at most count bytes into the start of the buffer; returns the number read, or -1 when
	 * the connection is lost.
	 */
	public int read(byte[] buffer, int count) {
		InputStream inStream;
		// The stream is taken under the lock but read outside it. A blocking read then holds no
		// lock, and stop can still close the socket.
		synchronized (this) {
			if (_state != STATE_CONNECTED) {
				return -1;
			}
			inStream = _inStream;
		}
		try {
			return inStream.read(buffer, 0, count);
		} catch (IOException e) {
			connectionLost();
			return -1;
		}
	}

	public void write(byte[] buffer, int length) throws IOException {
		OutputStream outStream;
		synchronized (this) {
			if (_state != STATE_CONNECTED) {
				throw new IOException(msgConnectionLost);
			}
			outStream = _outStream;
		}
		try {
			outStream.write(buffer, 0, length);
			outStream.flush();
		} catch (IOException e) {
			connectionLost();
			throw e;
		}
	}

	private synchronized void connectionLost() {
		closeSocket();
		sendToast(msgConnectionLost);
		setState(STATE_LISTEN);
	}

	private void sendToast(String text) {
		Message msg = _handler.obtainMessage(BluetoothConnection.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothConnection.TOAST, text);
		msg.setData(bundle);
		_handler.sendMessage(msg);
	}

	private synchronized void closeSocket() {
		closeQuietly(_socket);
		// The bump happens even when no socket was open, so a pending connect thread is still
		// cancelled.
		_attempt++;
		_socket = null;
		_inStream = null;
		_outStream = null;
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// the socket is dropped anyway
			}
		}
	}
}

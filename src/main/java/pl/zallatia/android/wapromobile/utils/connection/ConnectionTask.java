/*
 * Runs IConnection.connect on a background thread and reports to a Handler. It sends a Start
 * message first, then either Success with empty text or Error with the connection's own message.
 * Each message carries the HandlerMessage value as its what code and the text under the key
 * "TEXT".
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pl.zallatia.android.wapromobile.utils.HandlerMessage;

public class ConnectionTask extends AsyncTask<Object,Object,Object>
{
	private static final String MSG_START_CONNECTION = "Łączenie z urządzeniem...";
	private static final String MSG_CANNOT_CONNECT = "Nie udało się połączyć. Spróbuj ponownie.";
	private Handler _handler;
	private IConnection _connection;
	private String _deviceIpMACAddress;

	public ConnectionTask(IConnection connection, String deviceIpMACAddress, Handler handler)
	{
		_connection = connection;
		_deviceIpMACAddress = deviceIpMACAddress;
		_handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		sendMessage(HandlerMessage.Start, MSG_START_CONNECTION);

		// connect blocks this worker thread for as long as the connection waits, which keeps the
		// wait off the UI thread.
		if (!_connection.connect(_deviceIpMACAddress))
		{
			String errorMessage = _connection.getErrorMessage();
			// A null error message falls back to the generic retry text.
			sendMessage(HandlerMessage.Error, errorMessage == null ? MSG_CANNOT_CONNECT : errorMessage);
		}
		else
		{
			sendMessage(HandlerMessage.Success, "");
		}

		return null;
	}

	private void sendMessage(HandlerMessage type, String message)
	{
		// obtainMessage binds the message to _handler, so it is handled on that Handler's thread.
		Message msg = _handler.obtainMessage(type.getValue());
		Bundle bundle = new Bundle();
		bundle.putString("TEXT", message);
		msg.setData(bundle);
		_handler.sendMessage(msg);
	}
}

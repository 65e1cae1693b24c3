/*
 * Talks to a networked printer over a plain TCP socket. connect parses "ip:port", opens the socket
 * and wraps its streams, and on failure stores a message for getErrorMessage. sendBytes and
 * readBytes use those streams, so they need a successful connect first. disconnect closes the
 * streams and the socket. The timeout and context methods of the contract do nothing here.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WifiConnection implements IConnection
{
	private static final String WRONG_HOST_ERROR_MESSAGE = "Sprawdź poprawność adresu IP oraz portu drukarki.\nSprawdź, czy drukarka jest włączona i podłączona do sieci Wi-Fi.";
	private Socket mSocket;
	private DataOutputStream mDataOutputStream = null;
	private DataInputStream mDataInputStream = null;
	private String mErrorMessage = null;

	public WifiConnection(Context context)
	{

	}

	@Override
	public boolean connect(String deviceIpMACAddress)
	{
		mErrorMessage = null;
		boolean result = true;
		try
		{
			String[] args = deviceIpMACAddress.split(":");
			final String serverIp = ((args[0] != null ? args[0] : "0.0.0.0"));
			// With no colon args[1] throws, and a non-numeric port throws NumberFormatException;
			// both reach the last catch, which leaves mErrorMessage null.
			final int serverPort = ((args[1] != null ? Integer.valueOf(args[1]) : 9100));

			// This constructor resolves the host and connects before returning, with no timeout
			// set here.
			mSocket = new Socket(serverIp, serverPort);
			mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
			mDataInputStream = new DataInputStream(mSocket.getInputStream());
		}
		catch (UnknownHostException | SocketException e)
		{
			result = false;
			handleException(WRONG_HOST_ERROR_MESSAGE);
		}
		catch (IOException e)
		{
			result = false;
			handleException(WRONG_HOST_ERROR_MESSAGE);
		}
		catch (Exception e)
		{
			result = false;
			ExceptionHandler.handleException(e);
		}
		return result;
	}

	private void handleException(String errorMessage)
	{
		mErrorMessage = errorMessage;
	}

	@Override
	public boolean disconnect()
	{
		// Each close has its own try, so one failure does not skip the rest.
		mErrorMessage = null;
		try
		{
			if(mDataOutputStream != null)
				mDataOutputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			if(mDataInputStream != null)
				mDataInputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			if(mSocket != null)
				mSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Returns true when connect never made a socket.
		return mSocket == null ? true : mSocket.isClosed();
	}

	public boolean isConnected()
	{
		return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
	}

	@Override
	public boolean sendBytes(byte[] dataToSend, int length)
	{
		boolean sentSuccessfully = true;
		try
		{
			// Writes the first length bytes of dataToSend; an IOException gives false.
			mDataOutputStream.write(dataToSend, 0, length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			sentSuccessfully = false;
		}
		return sentSuccessfully;
	}

	@Override
	public int readBytes(byte[] inBuffer, int count)
	{
		int receivedMessageSize = -1;
		try
		{
			// count is the maximum number of bytes read into the start of inBuffer.
			receivedMessageSize = mDataInputStream.read(inBuffer, 0, count);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// -1 on an IOException or at end of stream, otherwise the count read.
		return receivedMessageSize;

	}

	@Override
	public Context getContext()
	{
		return null;
	}

	@Override
	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	@Override
	public void setConnectTimeout(int ConnectTimeout)
	{

	}
}

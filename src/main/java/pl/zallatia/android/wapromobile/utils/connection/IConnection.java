/*
 * The common contract ConnectionTask drives; here Bluetooth and a TCP socket over Wi-Fi implement
 * it.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.content.Context;

public interface IConnection
{
	 boolean connect(String address);

	 boolean disconnect();

	 boolean isConnected();

	 boolean sendBytes(byte[] message, int length);

	 int readBytes(byte[] inBuffer, int count);

	void setConnectTimeout(int timeout);

	Context getContext();

	String getErrorMessage();
}

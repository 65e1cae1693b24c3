/*
 * Mutable holder for one host of a server: a host name, an ip and a port. The parser sets all
 * three; the sandbox entry and restored preferences leave the ip null.
 */
package pl.zallatia.android.wapromobile.synchronize;

public class SynchronizationServerHost 
{
	private String _host;
	private String _ip;
	private int _port;
	
	public String getHost() {
		return _host;
	}
	public String getIp() {
		return _ip;
	}
	public int getPort() {
		return _port;
	}

	
	public SynchronizationServerHost()	{}
	public void setHost(String host) {
		_host = host;
	}
	
	public void setIp(String ip) {
		_ip = ip;
	}
	
	public void setPort(int port) {
		_port = port;
	}
	
}

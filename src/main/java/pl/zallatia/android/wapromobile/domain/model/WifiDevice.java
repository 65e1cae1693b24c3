/*
 * Holds one discovered network printer. The name, IP address and port are fixed at construction,
 * while the description and server can be changed afterwards through their setters.
 */
package pl.zallatia.android.wapromobile.domain.model;

/**
 * A printer found on the local network by mDNS discovery.
 */
public class WifiDevice {

    private final String mName;
    private final String mIp;
    private final int mPort;
    private String mDescription;
    /**
     * Not set by the constructor, so it stays null until setServer is called.
     */
    private String mServer;

    public WifiDevice(String name, String ip, int port, String description) {
        mName = name;
        mIp = ip;
        mPort = port;
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public String getIp() {
        return mIp;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getServer() {
        return mServer;
    }

    public void setServer(String server) {
        mServer = server;
    }
}

package pl.zallatia.android.wapromobile.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps discovered devices unique by IP and fills in a missing description from a later sighting.
 */
public class WifiDevicesListManager {

    private List<WifiDevice> mWifiDevicesList = new ArrayList<WifiDevice>();

    public boolean addDevice(WifiDevice wifiDevice) {
        boolean alreadyExist = false;
        for (WifiDevice device : mWifiDevicesList) {
            // IPs are compared as exact strings, so the same host written two ways is kept twice.
            if (device.getIp().compareTo(wifiDevice.getIp()) != 0) {
                continue;

            }
            if (device.getDescription() == null || device.getDescription().length() == 0) {
                if (wifiDevice.getDescription() != null && wifiDevice.getDescription().length() > 0) {
                    device.setDescription(wifiDevice.getDescription());
                    // The existing entry now carries the description, so the device is not
                    // added again; true still lets the list redraw the entry.
                    return true;

                }
            }
            alreadyExist = true;
            break;
        }
        if (!alreadyExist) {
            mWifiDevicesList.add(wifiDevice);
        }
       // True means the list changed: the device was added or its description filled in.
       return !alreadyExist;
    }

    public void clear() {
        mWifiDevicesList.clear();
    }

    public int getDevicesCount() {
        return mWifiDevicesList.size();
    }

    public WifiDevice getDevice(int deviceIndex) {
        // An index past the end gives null, but a negative index still throws.
        return deviceIndex < mWifiDevicesList.size() ? mWifiDevicesList.get(deviceIndex) : null;
    }
}

/*
 * Turns jmDNS discovery events into WifiDevice objects for a callback. When a service is added,
 * its details are requested. When it resolves, the first host address is taken, and if there is
 * one a device is built and passed to the ServiceResolvedListener. The device gets its name from
 * the "ty" property or the service name, its description from "note", its port, and its server
 * name without ".local.". Removed services are ignored.
 */
package pl.zallatia.android.wapromobile.domain.model;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class WifiDiscoveryServiceListener implements ServiceListener {

    public interface ServiceResolvedListener
    {
        public void onResolved(WifiDevice wifiDevice);
    }

    private final ServiceResolvedListener mDeviceFound;

    public WifiDiscoveryServiceListener(ServiceResolvedListener listener) {
        mDeviceFound = listener;
    }

    @Override
    public void serviceAdded(final ServiceEvent event) {
        // The details arrive later through serviceResolved; the last argument is the wait timeout
        // in milliseconds.
        event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1L);
    }

    @Override
    public void serviceRemoved(final ServiceEvent event) {
    }

    @Override
    public void serviceResolved(final ServiceEvent event) {
        if (event != null) {
            if (mDeviceFound != null) {
                ServiceInfo serviceInfo = event.getInfo();
                if (serviceInfo != null) {
                    String address = null;
                    String[] hostAddresses = serviceInfo.getHostAddresses();
                    // Only the first address is used; a service with no usable address produces no
                    // device.
                    if(hostAddresses != null && hostAddresses.length > 0) {
                        if(hostAddresses[0] != null) {
                            address = hostAddresses[0];
                        }
                    }
                    if (address != null && address.length() > 0) {
                        // Falls back to the service name when the "ty" property is absent.
                        String deviceName = serviceInfo.getPropertyString("ty") != null ?
                                serviceInfo.getPropertyString("ty") : serviceInfo.getName();
                        // A missing or empty "note" gives an empty description, never null.
                        String description = serviceInfo.getPropertyString("note") != null &&
                                serviceInfo.getPropertyString("note").length() > 0 ?
                                serviceInfo.getPropertyString("note") : "";
                        int port = serviceInfo.getPort();
                        // Strips the mDNS suffix, e.g. "printer.local." becomes "printer"; a
                        // missing server stays null.
                        String server = serviceInfo.getServer() != null ?
                                serviceInfo.getServer().replace(".local.", "") : null;
                        WifiDevice device = new WifiDevice(deviceName, address, port, description);
                        device.setServer(server);
                         mDeviceFound.onResolved(device);
                    }
                }
            }
        }
    }
}

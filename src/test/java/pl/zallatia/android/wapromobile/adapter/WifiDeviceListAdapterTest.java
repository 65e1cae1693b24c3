/*
 * Adds the same device twice to WifiDeviceListAdapter, first without and then with a description,
 * and checks that the list keeps one row carrying the later description.
 */
package pl.zallatia.android.wapromobile.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.domain.model.WifiDevice;
import pl.zallatia.android.wapromobile.domain.model.WifiDevicesListManager;

/** The Wi-Fi printer list as DnssdDiscoveryActivity fills it from resolved services. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceListAdapterTest {
    @Test
    public void printerResolvedAgainWithItsDescriptionStaysOneRow() {
        WifiDeviceListAdapter adapter = new WifiDeviceListAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
                new WifiDevicesListManager());
        adapter.addDevice(new WifiDevice("Zebra", "10.0.0.20", 9100, null));
        adapter.addDevice(new WifiDevice("Zebra", "10.0.0.20", 9100, "ZQ520"));
        // The same name, host and port on the second add give no new row.
        assertEquals(1, adapter.getCount());
        assertEquals("ZQ520", ((WifiDevice) adapter.getItem(0)).getDescription());
    }
}

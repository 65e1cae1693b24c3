/*
 * onCreate fills two parallel lists from the default Bluetooth adapter's bonded devices. The
 * ArrayAdapter shows each device's name and address on two lines, while _addresses keeps only the
 * address at the same index. The click listener reads _addresses at the tapped position, so the
 * shown text is not parsed.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

/**
 * Lists the paired Bluetooth devices; tapping one returns its address in EXTRA_DEVICE_ADDRESS with
 * RESULT_OK.
 */
public class DeviceListActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * A static field, so the title is translated once, when the class is loaded.
     */
    private static final String DeviceListTitle = Dictionary.getInstance().translate("495b0e26-b9aa-4f36-9a24-7f609aa56ea2", "Sparowane urządzenia", ContextType.UserMessage);

    /**
     * Row i of the adapter and entry i here are added in the same loop pass, so a list position
     * indexes this list directly.
     */
    private final List<String> _addresses = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(DeviceListTitle);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on a device without Bluetooth; the list then stays
            // empty, but the window still opens.
            if (bluetoothAdapter != null) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    adapter.add(device.getName() + "\n" + device.getAddress());
                    _addresses.add(device.getAddress());
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        // The list view is set up even when reading the devices failed, showing whatever was added
        // before the error.
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(_deviceClick);
        setContentView(listView);
    }

    private final AdapterView.OnItemClickListener _deviceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, _addresses.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}

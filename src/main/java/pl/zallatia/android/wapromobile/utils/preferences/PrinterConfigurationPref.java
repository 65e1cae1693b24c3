/*
 * Keeps printer connection settings in one of two files, fiscal or regular, chosen by the
 * constructor flag. Entered addresses are kept as one ";"-joined string under
 * "DeviceIpAddressArray": addAddressToList puts new entries in front, and
 * getListOfPrinterIpAddressAdapter splits that string into suggestions for an auto-complete list.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;
import android.widget.ArrayAdapter;

import pl.zallatia.android.wapromobile.R;

public class PrinterConfigurationPref extends BasePreferences {

    private static final String regularExpression = ";";

    public PrinterConfigurationPref(Context context, boolean isForFiscalPrinter){
        super(context, isForFiscalPrinter ? "WAPROMOBILE_PREFS_PRINTER_FISCAL" : "WAPROMOBILE_PREFS_PRINTER");
    }

    public ArrayAdapter<?> getListOfPrinterIpAddressAdapter(){
        String ips = getValue("DeviceIpAddressArray", "");
        // String.split drops trailing empty pieces, so "b;a;" gives two items; an unset key gives
        // one empty item.
        String[] ipmApdrressItems = ips.split(regularExpression);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                _context,
                R.layout.auto_complete_text_box_list,
                ipmApdrressItems );
        return adapter;
    }

    public void addAddressToList(String address){
        // Trimmed first, so "  a " and "a" count as the same entry.
        address = address.trim();
        String addressList = getValue("DeviceIpAddressArray", "");
        String[] arrayAddresList = addressList.split(regularExpression);
        Boolean addressExists = false;
        for (String addr : arrayAddresList) {
            // An empty address never counts as present, so it is still written.
            if (addr.equals(address) && address.length() > 0) {
                addressExists = true;
                break;
            }
        }
        // New addresses go first: adding "a" to an empty store gives "a;", then adding "b" gives
        // "b;a;". The change is only staged, so Save must follow.
        if (!addressExists)
            setValue("DeviceIpAddressArray", address + ((arrayAddresList.length > 0) ? regularExpression + addressList : addressList));
    }
}

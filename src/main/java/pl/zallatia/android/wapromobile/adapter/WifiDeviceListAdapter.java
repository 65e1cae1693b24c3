/*
 * Binds the rows of a device list to list-row views. Count and items come from a
 * WifiDevicesListManager that the adapter shares with its caller, not from a copy of its own.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the view tag, and
 * refills those views when the row is recycled. clear and addDevice change the manager first and
 * then call notifyDataSetChanged so the list redraws.
 */
package pl.zallatia.android.wapromobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.domain.model.WifiDevice;
import pl.zallatia.android.wapromobile.domain.model.WifiDevicesListManager;

public class WifiDeviceListAdapter extends BaseAdapter {

	/**
	 * There is only one row layout, so every position reports type 0 and the type count is 1; both
	 * values must change together if a second layout is added.
	 */
	private static final int DETAIL_ITEM_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE_COUNT = 1;

	public static class ViewHolder {
		public ImageView printerImage;
		public TextView deviceName;
		public TextView deviceDescription;
		public TextView deviceIp;
		public TextView deviceServer;
	}

	private final LayoutInflater mInflater;
	private final WifiDevicesListManager mWifiDevicesListManager;
	private final Activity mContext;

	public WifiDeviceListAdapter(Activity context,
			WifiDevicesListManager wifiDevicesListManager) {
		this.mWifiDevicesListManager = wifiDevicesListManager;
		this.mContext = context;
		mInflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mWifiDevicesListManager.getDevicesCount();
	}

	@Override
	public Object getItem(int position) {
		return mWifiDevicesListManager.getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable: after the list changes, the same
		// id can refer to a different device.
		return position;
	}

	@Override
	public int getItemViewType(int item) {
		return DETAIL_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wifi_devices_list_row,
					null);
			holder = new ViewHolder();
			holder.printerImage = (ImageView) convertView
					.findViewById(R.id.imageViewPrinter);
			holder.deviceName = (TextView) convertView
					.findViewById(R.id.textViewDeviceName);
			holder.deviceDescription = (TextView) convertView
					.findViewById(R.id.textViewDeviceDescription);
			holder.deviceIp = (TextView) convertView
					.findViewById(R.id.textViewDeviceIp);
			holder.deviceServer = (TextView) convertView
					.findViewById(R.id.textViewDeviceServer);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the ViewHolder set in the branch above, so the
			// findViewById lookups are not repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		WifiDevice device = (WifiDevice) getItem(position);

		holder.deviceName.setText(device.getName());

		if (device.getDescription() != null
				&& device.getDescription().length() > 0) {
			holder.deviceDescription.setVisibility(View.VISIBLE);
			holder.deviceDescription.setText(device.getDescription());
		} else {
			// Clearing the text and hiding the view with GONE stops a recycled row from showing
			// the previous device's description, and the row takes no space; an empty string is
			// treated the same as null.
			holder.deviceDescription.setText(null);
			holder.deviceDescription.setVisibility(View.GONE);
		}

		if (device.getServer() != null && device.getServer().length() > 0) {
			holder.deviceServer.setVisibility(View.VISIBLE);
			holder.deviceServer.setText(device.getServer());
		} else {
			holder.deviceServer.setText(null);
			holder.deviceServer.setVisibility(View.GONE);
		}

		holder.deviceIp.setText(device.getIp());

		return convertView;
	}

	public void clear() {
		mWifiDevicesListManager.clear();
		notifyDataSetChanged();
	}

	public void addDevice(WifiDevice wifiDevice) {
		// The list redraws only when the manager returns true for the add; a false result leaves
		// the list untouched.
		if (mWifiDevicesListManager.addDevice(wifiDevice)) {
			notifyDataSetChanged();
		}
	}
}

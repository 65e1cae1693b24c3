/*
 * Finds network printers that advertise the "_pdl-datastream._tcp.local." service over multicast
 * DNS and returns the chosen device's IP to the caller. onCreate builds the screen and calls
 * createWifiConnectionAndStartDiscovery, which either starts discovery or first runs a task to
 * turn Wi-Fi on or connect to a network; each task's doAfter callback re-enters the same check.
 * Discovery acquires a multicast lock and a JmDNS instance, adds resolved devices to the list
 * adapter on the UI thread, and is ended by stopDiscovery after 60 seconds, on pause, or before a
 * restart. Tapping a device sets RESULT_OK with a "PrinterIp" extra and finishes.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import javax.jmdns.JmDNS;

import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.adapter.WifiDeviceListAdapter;
import pl.zallatia.android.wapromobile.domain.model.WifiDevice;
import pl.zallatia.android.wapromobile.domain.model.WifiDevicesListManager;
import pl.zallatia.android.wapromobile.domain.model.WifiDiscoveryServiceListener;
import pl.zallatia.android.wapromobile.utils.connection.WifiNetworkConnectionTask;
import pl.zallatia.android.wapromobile.utils.connection.WifiTurnOnTask;
import pl.zallatia.android.wapromobile.utils.connection.WifiWorkTask;

/**
 * Ekran, na którym odbywa się wyszukiwanie urządzeń zgodnych ze specyfikacją DNS-SD
 */
public class DnssdDiscoveryActivity extends BaseActivity {

    /**
     * Identyfikator activity
     */
    public static final int DNSSD_DISCOVERY_CODE = 123;

    /**
     * Typ wyszukiwanej usługi (_pdl-datastream._tcp.local.)
     */
    private static final String PDL_DATASTREAM_TYPE = "_pdl-datastream._tcp.local.";

    /**
     * Czas wyszukiwania (60sek)
     */
    private static final long DISCOVER_TIME = 60000;

    /**
     * Tytuł w górnej belce aplikacji
     */
    private static final String TITLE_TEXT = "Wyszukiwanie urządzeń Wi-Fi";

    /**
     * Tekst informujący o dostępnych urządzeniach
     */
    private static final String OTHER_DEVICE_TEXT = "Dostępne urządzenia";

    /**
     * Tekst w przycisku rozpoczęcia wyszukiwania
     */
    private static final String SCAN_BUTTON_TEXT = "Wyszukaj urządzenia";

    /**
     * Rozmiar czcionki
     */
    private static final float TEXT_SIZE = 14;

    /**
     * Kolor tła nagłówków list
     */
    private static final int LABEL_BACKGROUND_COLOR = ColorManager.BackgroundHeaderColor;

    /**
     * Kolor tła kontrolki
     */
    private static final int BACKGROUND_COLOR = Color.WHITE;

    /**
     * Tekst informujący o wybieraniu urządzenia
     */
    private static final String CHOOSE_DEVICE_TITLE = "Wybierz urządzenie";

    /**
     * Tekst informujący o wyszukiwaniu urządzeń
     */
    private static final String SEARCH_DEVICE_TITLE = "Wyszukiwanie urządzeń ...";

    /**
     * Klasa obsługująca multicastDNS
     */
    private JmDNS jmdns = null;

    /**
     * Listener usługi PDL
     */
    private WifiDiscoveryServiceListener servicePdl;

    /**
     * Holds the discovered devices; the adapter is built over this same instance in onCreate and
     * is cleared through the adapter at each new search.
     */
    private WifiDevicesListManager mWifiDevicesListManager;
    /**
     * Created on the main thread with the activity, so the delayed start of discovery runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set once the turn-on task has finished, so the next Wi-Fi check does not start that task
     * again; the scan button resets it.
     */
    private boolean mTriedToEnableWifi = false;
    /**
     * Set once the connect task has finished, so each round tries to connect to a configured
     * network at most once.
     */
    private boolean mTriedToConnectWifiNetwork = false;

    private ListView mWifiDevicesListView;
    private Label mWifiDevicesLabel;
    private Button mScanButton;
    private WifiDeviceListAdapter mAdapter;
    /**
     * Reference-counted, so each acquire needs its own release; stopDiscovery releases it and
     * clears the field.
     */
    private WifiManager.MulticastLock lock;
    private WifiManager mWifiManager;

    int deviceNo = 0;
    /**
     * Schedules mTimerStopDiscoverTask; kept apart from mHandler so removeCallbacks cancels only
     * the stop timer.
     */
    private Handler mTimerStopDiscoverHandler;
    /**
     * Checked by the scan button before it starts a new round; stopDiscovery sets it back to
     * false.
     */
    private boolean mDiscoveryStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view must exist before the Wi-Fi check, because startDiscovery and stopDiscovery use
        // mScanButton and mAdapter.
        Log.d("WIFI-DISCOVERY", "onCreate");
        super.onCreate(savedInstanceState);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mWifiDevicesListManager = new WifiDevicesListManager();
        mAdapter = new WifiDeviceListAdapter(this, mWifiDevicesListManager);

        mTimerStopDiscoverHandler = new Handler();

        createView();

        // permitAll lets JmDNS.create and InetAddress.getByName run on the main thread, where
        // startDiscovery is posted; newer platform versions would otherwise reject network access
        // there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
            StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        createWifiConnectionAndStartDiscovery();
    }


    /**
     * Adds nothing to the base behaviour; the result is already set, either RESULT_CANCELED from
     * createView or RESULT_OK from the item click.
     */
    @Override
    public void finish() {

        super.finish();
    }

    /**
     * The 500 ms delay is posted on the main-thread handler, so startDiscovery runs on the UI
     * thread shortly after the Wi-Fi check has passed.
     */
    private void startDiscoveryDelayed() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startDiscovery();
            }
        }, 500);
    }

    private void startDiscovery() {
        Log.d("WIFI-DISCOVERY", "startDiscovery");
        // Tears down any earlier session, and cancels its pending stop timer, before a new JmDNS
        // instance and lock are made, so two sessions never run at once.
        if (jmdns != null || lock != null) {
            mTimerStopDiscoverHandler.removeCallbacks(mTimerStopDiscoverTask);
            stopDiscovery();
        }
        mAdapter.clear();
        // Stays disabled for the whole search; stopDiscovery enables it again.
        mScanButton.setEnabled(false);

        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        String address = null;

        if (dhcpInfo != null) {
            // Adres rozgłoszeniowy sieci
            int intAddress = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
            address = String.format("%d.%d.%d.%d", (intAddress & 0xff), (intAddress >> 8 & 0xff), (intAddress >> 16 & 0xff), (intAddress >> 24 & 0xff));
        }

        Log.d("IP", address);
        // Many Wi-Fi drivers drop multicast packets unless a multicast lock is held, so the lock
        // is taken before JmDNS starts listening.
        lock = mWifiManager.createMulticastLock("WfMagMobile2Lock");
        lock.setReferenceCounted(true);
        lock.acquire();
        try {
            jmdns = JmDNS.create(InetAddress.getByName(address));
            // Resolved services arrive through mServiceResolvedListener, which passes each device
            // to addDevice.
            servicePdl = new WifiDiscoveryServiceListener(mServiceResolvedListener);
            jmdns.addServiceListener(DnssdDiscoveryActivity.PDL_DATASTREAM_TYPE, servicePdl);
            setProgressBarIndeterminateVisibility(true);
            setTitle(SEARCH_DEVICE_TITLE);
            // Ends the search after DISCOVER_TIME (60 000 ms) by running stopDiscovery.
            mTimerStopDiscoverHandler.postDelayed(mTimerStopDiscoverTask, DISCOVER_TIME);
        } catch (IOException e) {
            // On failure only the stack trace is printed; the title, progress indicator and stop
            // timer are not set in that case.
            e.printStackTrace();
        }
    }

    /**
     * Discovery is not restarted when the activity returns; after a pause the scan button starts a
     * new search.
     */
    @Override
    protected void onPause() {
        Log.d("WIFI-DISCOVERY", "onPause");
        // Przerywamy odliczanie automatycznego wyłączenia wyszukiwania.
        mTimerStopDiscoverHandler.removeCallbacks(mTimerStopDiscoverTask);

        // Zamykamy wszelkie połączenia i listnery.
        stopDiscovery();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("WIFI-DISCOVERY", "onStop");
        super.onStop();
    }

    /**
     * Can run when nothing is active: the null checks skip the teardown, and only the title,
     * progress indicator, button and flag are reset.
     */
    private void stopDiscovery() {
        Log.d("WIFI-DISCOVERY", "stopDiscovery");
        if (jmdns != null) {
            if (servicePdl != null) {
                // The listener is removed before close so that no more devices are reported from a
                // JmDNS instance that is shutting down.
                jmdns.removeServiceListener(DnssdDiscoveryActivity.PDL_DATASTREAM_TYPE, servicePdl);
                servicePdl = null;
            }

            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            jmdns = null;
        }

        // The lock is released only if it is still held; a lock that is not held keeps its
        // reference until the next stop.
        if (lock != null && lock.isHeld()) {
            lock.release();
            lock = null;
        }

        setProgressBarIndeterminateVisibility(false);
        setTitle(CHOOSE_DEVICE_TITLE);
        mScanButton.setEnabled(true);
        mDiscoveryStarted = false;
    }

    private void createView() {
        setWindowTitle(TITLE_TEXT);
        // Sets the default result, so leaving the screen without choosing a device reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(BACKGROUND_COLOR);

        // The weight of 1.0 on the list lets it fill the height left under the scan button and the
        // header label.
        Panel operatorsPanel = new Panel(this);
        operatorsPanel.setOrientation(LinearLayout.VERTICAL);
        operatorsPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(4),
                DisplayMeasure.getInstance().scalePixelLength(4),
                DisplayMeasure.getInstance().scalePixelLength(4),
                DisplayMeasure.getInstance().scalePixelLength(5));
        operatorsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        {
            mScanButton = new Button(this);
            mScanButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mScanButton.setOnClickListener(mOnSearchClickListener);
            mScanButton.setText(SCAN_BUTTON_TEXT);
        }

        Panel searchButtonPanel = new Panel(this);
        searchButtonPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        searchButtonPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, 0);
        searchButtonPanel.addView(mScanButton);

        {
            mWifiDevicesLabel = new Label(this);
            mWifiDevicesLabel.setBackgroundColor(LABEL_BACKGROUND_COLOR);
            mWifiDevicesLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mWifiDevicesLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5),
                    DisplayMeasure.getInstance().scalePixelLength(2),
                    DisplayMeasure.getInstance().scalePixelLength(2),
                    DisplayMeasure.getInstance().scalePixelLength(5));
            mWifiDevicesLabel.setTextSize(TEXT_SIZE);

            SpannableString spanString = new SpannableString(OTHER_DEVICE_TEXT);
            spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);

            mWifiDevicesLabel.setText(spanString);
            mWifiDevicesLabel.setTextColor(ColorManager.ColorPrimaryDark);
            mWifiDevicesLabel.setEllipsize(TextUtils.TruncateAt.END);
        }

        {
            mWifiDevicesListView = new ListView(this);
            mWifiDevicesListView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

            mWifiDevicesListView.setOnItemClickListener(mWifiDeviceClickListener);
            mWifiDevicesListView.setBackgroundColor(BACKGROUND_COLOR);
            // The cache colour hint matches the list background, so scrolling does not flash a
            // different colour.
            mWifiDevicesListView.setCacheColorHint(BACKGROUND_COLOR);
            mWifiDevicesListView.setAdapter(mAdapter);
        }

        operatorsPanel.addView(mWifiDevicesLabel);
        operatorsPanel.addView(mWifiDevicesListView);

        layout.addView(searchButtonPanel);
        layout.addView(operatorsPanel);

        setContentView(layout);
    }

    /**
     * JmDNS reports services on its own threads, and the adapter must only be changed on the UI
     * thread, so the add is posted there.
     */
    private void addDevice(final WifiDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addDevice(device);
            }
        });
    }

    private WifiDiscoveryServiceListener.ServiceResolvedListener mServiceResolvedListener = new WifiDiscoveryServiceListener.ServiceResolvedListener() {

        @Override
        public void onResolved(WifiDevice device) {
            addDevice(device);
        }
    };

    /**
     * The flags are reset so that a new round may again try to turn Wi-Fi on and connect before it
     * falls back to the settings screen.
     */
    private View.OnClickListener mOnSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!mDiscoveryStarted) {
                mTriedToEnableWifi = false;
                mTriedToConnectWifiNetwork = false;
                createWifiConnectionAndStartDiscovery();
            }
        }
    };

    private AdapterView.OnItemClickListener mWifiDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No device is returned if the adapter has no item at this position.
            WifiDevice printer = (WifiDevice) mAdapter.getItem(position);

            if (printer != null) {
                Intent resultIntent = new Intent();
                // The caller reads the address under the "PrinterIp" key; finish then leads to
                // onPause, which stops discovery.
                resultIntent.putExtra("PrinterIp", printer.getIp());
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        }
    };

    /**
     * Each step runs once at most per round: discovery starts if the device is connected;
     * otherwise Wi-Fi is turned on, then a configured network is tried, and if neither gives a
     * connection the system Wi-Fi settings are opened. For example, with Wi-Fi off and one saved
     * network: turnOnWifi, re-entry, turnOnWifiNetwork, re-entry, and then discovery or settings.
     */
    private void createWifiConnectionAndStartDiscovery() {
        Log.d("DNSSD", "createWifiConnectionAndStartDiscovery");
        boolean isWifiOn = mWifiManager.isWifiEnabled();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // A network id of -1 means no network is associated; COMPLETED means the association and
        // authentication have finished.
        if (isWifiOn && wifiInfo != null && wifiInfo.getNetworkId() != -1
        && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            startDiscoveryDelayed();
        } else {
            if (!mWifiManager.isWifiEnabled() && !mTriedToEnableWifi) {
                turnOnWifi();
            } else {
                wifiInfo = mWifiManager.getConnectionInfo();
                List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
                // A null list from getConfiguredNetworks counts as zero networks, so the connect
                // step is skipped.
                int sizeOfConfiguredNetworks = configuredNetworks != null ? configuredNetworks.size() : 0;

                if (mWifiManager.isWifiEnabled() && sizeOfConfiguredNetworks > 0 && !mTriedToConnectWifiNetwork) {
                    turnOnWifiNetwork();
                } else if (mWifiManager.isWifiEnabled() && wifiInfo.getNetworkId() != -1 && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    startDiscoveryDelayed();
                } else {
                    // Opening the settings screen leads to onPause; discovery is not started from
                    // here.
                    showWifiSettings();
                }
            }
        }
    }

    private void turnOnWifi() {
        Log.d("DNSSD", "turnOnWifi");
        WifiWorkTask wifiTask = new WifiWorkTask() {

            @Override
            public void doBefore() {

            }

            @Override
            public void doAfter() {
                // The flag is set before re-entry, so the next check skips this step and goes on
                // to the connect or settings branch.
                mTriedToEnableWifi = true;
                createWifiConnectionAndStartDiscovery();
            }
        };

        WifiTurnOnTask wifiTurnOnTask = new WifiTurnOnTask(this, wifiTask, mWifiManager, "", "Trwa włączanie Wi-Fi...");
        wifiTurnOnTask.execute();
    }

    private void turnOnWifiNetwork() {
        Log.d("DNSSD", "turnOnWifiNetwork");
        WifiWorkTask wifiTask = new WifiWorkTask() {
            @Override
            public void doBefore() {}

            @Override
            public void doAfter() {
                // The flag is set before re-entry, so if the connect task did not give a
                // connection, the next check ends in the settings screen and does not try again.
                mTriedToConnectWifiNetwork = true;
                createWifiConnectionAndStartDiscovery();
            }
        };

        WifiNetworkConnectionTask wifiCreateTask = new WifiNetworkConnectionTask(this, wifiTask, mWifiManager, "", "Trwa łączenie z siecią Wi-Fi...");
        wifiCreateTask.execute();
    }

    private void showWifiSettings() {
        Log.d("DNSSD", "showWifiSettings");
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The error is handed to the shared handler when the device has no Wi-Fi settings
            // screen; discovery stays stopped.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Zadanie automatycznego zamknięcia wyszukiwania po czasie.
     */
    private Runnable mTimerStopDiscoverTask = new Runnable() {
        // Cancelled in onPause and when a new search replaces the old one, so it only ever ends
        // the session that scheduled it.
        @Override
        public void run() {
            stopDiscovery();
        }
    };
}

/*
 * Configures replication through its settings screen, then checks the "Replikuj" button offline
 * and online, the automatic run's service and the replication log screen. A free loopback port
 * with nothing listening makes every run fail as a connection error. The manual run shows an error
 * text and adds no SynchInfo row. The service run adds a row with IsAuto = 1 and SynchResult
 * ConnectionError. That row is then read back through the logs screen's SortableTableView. Network
 * state is switched through the shadow ConnectivityManager, and the original NetworkInfo is put
 * back before the online run.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import ZallaTia.Controls.TextBox.BaseTextBox;
import ZallaTia.Replication.ReplicationState;
import de.codecrafters.tableview.SortableTableView;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationService;

/**
 * Replication settings, a run that stops at the hidden keystore (SocketProvider) as a
 * connection error, the automatic run's log entry, and the logs screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicationTest {

    @Test
    public void replicationStopsAtTheKeystoreAndTheLogsShowTheRun() throws Exception {
        // Set before AppStart is built, so that background tasks started by the screens run inline
        // in the test.
        AppStart.runTasksInline();
        try (AppStart start = new AppStart()) {
            Activity replication = start.tile(start.toDashboard(), "Replikacja");

            // Settings: a loopback port where nothing listens.
            int port;
            // Port 0 makes the system choose a free port. The socket closes at the end of the
            // block, so nothing is listening on that port when replication connects.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            AppStart.menu(replication, "Konfiguracja");
            Activity settings = start.next();
            List<BaseTextBox> fields = AppStart.find(AppStart.page(settings), BaseTextBox.class);
            // Fields are matched by position on the settings page: index 0 holds the server
            // address and index 1 the port, as the assertions below confirm.
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText(String.valueOf(port));
            fields.get(3).setText("handlowiec");
            AppStart.menu(settings, "Zapisz");
            assertEquals("127.0.0.1", Configuration.getReplicationServerAddress());
            assertEquals(port, Configuration.getReplicationServerPort());

            // Offline, the button opens the system settings instead.
            ConnectivityManager connectivity = (ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is kept so that it can be put back after the offline step.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // With a null active network the app treats the device as offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            AppStart.click(replication, "Replikuj");
            assertEquals(Settings.ACTION_SETTINGS, shadowOf(start.app).getNextStartedActivity().getAction());

            // Online, the run stops where the keystore passwords would come from, as a connection error.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The row count before the manual run. An equal count afterwards shows that the failed
            // manual run logged nothing.
            Object rows = AppStart.scalar("SELECT COUNT(*) FROM SynchInfo");
            AppStart.click(replication, "Replikuj");
            AppStart.idle();
            assertTrue(AppStart.texts(replication.getWindow().getDecorView()).contains("Błąd połączenia z serwerem."));
            assertEquals(rows, AppStart.scalar("SELECT COUNT(*) FROM SynchInfo"));

            // The automatic run (the alarm's service) fails the same way and logs it.
            ServiceController<SynchronizationService> service =
                    Robolectric.buildService(SynchronizationService.class, new Intent(start.app, SynchronizationService.class)).create();
            service.startCommand(0, 1);
            // startCommand posts the work to the looper held in the service's mServiceLooper
            // field. Idling that looper runs the synchronization before destroy.
            shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
            service.destroy();
            // The newest automatic row, found by the highest SynchInfoId, holds the run's result.
            assertEquals(ReplicationState.ConnectionError.getValue(),
                    AppStart.scalar("SELECT SynchResult FROM SynchInfo WHERE IsAuto = 1 ORDER BY SynchInfoId DESC LIMIT 1"));

            AppStart.menu(replication, "Logi replikacji");
            Activity logs = start.next();
            SortableTableView<?> tableView = AppStart.find(logs.getWindow().getDecorView(), SortableTableView.class).get(0);
            List<String> table = AppStart.texts(tableView);
            // The first five texts are the header cells; the last header has no text.
            assertEquals(List.of("Status", "Data", "Upload [B]", "Download [B]", ""), table.subList(0, 5));
            // The first data cell starts with today's date as dd/MM/yyyy, for example 05/03/2024
            // for March 5th.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), table.get(5).substring(0, 10));
            // Upload and download are both 0 bytes, because the run never reached the server.
            assertEquals(List.of("0", "0"), table.subList(6, 8));
            // the laid-out window shows the row, not only the header
            assertTrue("the log rows get no room", AppStart.find(tableView, TextView.class).get(5).getGlobalVisibleRect(new Rect()));
        }
    }
}

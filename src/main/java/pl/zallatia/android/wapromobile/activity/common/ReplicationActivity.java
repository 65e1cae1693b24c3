/*
 * Sets up and shows the synchronization screen with a single server taken from Configuration.
 * onCreate first tries to update the platform security provider and prepare a TLSv1.3 context. It
 * then saves a one-server list through SynchronizationServerManager and passes that manager, with
 * a per-instance session id, to SynchronizeWindow, whose view becomes the content. When
 * DatabaseInfo reports an empty database, the Configuration window is started as well.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControlContainer;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.synchronize.ISynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.LanguageType;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerHost;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerInfo;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.SynchronizeWindow;

public class ReplicationActivity extends BaseActivity {
    /**
     * Random id generated once per activity instance and passed to SynchronizeWindow for this
     * session.
     */
    private final UUID _currentSessionLogId = UUID.randomUUID();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setDisplayHomeAsUpEnabled(true);
        try {
            // Failures in this block are only printed, so the screen is still built when the
            // provider update or TLS setup fails.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.3");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException |
                 NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        try {
            List<SynchronizationServerInfo> serversList = new ArrayList<>();
            SynchronizationServerInfo server = new SynchronizationServerInfo();
            SynchronizationServerHost host = new SynchronizationServerHost();
            // The configured address goes into both the host and ip fields, with the port also
            // from Configuration.
            host.setHost(Configuration.getReplicationServerAddress());
            host.setIp(Configuration.getReplicationServerAddress());
            host.setPort(Configuration.getReplicationServerPort());
            List<SynchronizationServerHost> hostsList = new ArrayList<>();
            hostsList.add(host);
            server.setHostsList(hostsList);
            server.setLanguageType(LanguageType.Polish);
            server.setName("ExternalDeployment");
            serversList.add(server);

            ISynchronizationServerManager synchronizationServerInfoManager = new SynchronizationServerManager();
            // Saved before the window is created, so the manager handed to SynchronizeWindow
            // already holds this single server.
            synchronizationServerInfoManager.setServers(serversList);
            synchronizationServerInfoManager.save();

            SynchronizeWindow synchronizeWindow = new SynchronizeWindow(this, _currentSessionLogId, synchronizationServerInfoManager);
            IControlContainer container = synchronizeWindow.createView();
            DatabaseInfo databaseInfo = DatabaseInfo.find();
            // An empty database also launches Configuration, passing false as the extra argument,
            // and the synchronize view is still set as content below.
            if (databaseInfo.isEmpty()) {
                ((WaproMobileApplication) getApplication()).startActivity(WindowType.Configuration, false);
            }
            setContentView((View) container);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}

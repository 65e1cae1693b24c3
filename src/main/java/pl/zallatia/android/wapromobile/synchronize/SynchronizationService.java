/*
 * Runs one background replication pass for each delivered intent: it checks the application's
 * replication-blocked flag, marks replication as running, shows a foreground progress
 * notification, saves the single configured server, builds the client settings, resets some
 * document statuses in the local database and starts the replication client. The order in
 * onHandleIntent matters: the server list must be saved before the settings read server 0's name,
 * and the start time must be set before finish stores it. synchronize catches its own exceptions,
 * so finish then runs. finish saves the outcome and byte counts to SynchInfo, posts an error
 * notification when the state is not Ok, clears the blocked flag and records whether
 * autoreplication must restart because its mode or interval parameters changed during the pass.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbManager;
import ZallaTia.Replication.ReplicationClient;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationSettings;
import ZallaTia.Replication.ReplicationState;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * As an IntentService, it handles intents one at a time on a worker thread, and it stops itself
 * once the queue is empty.
 */
public class SynchronizationService extends IntentService {

    private static final String TAG = "AutoReplicationService";
    /**
     * Created once when the class loads, so every pass in the same process gives
     * ReplicationClient.start the same log id.
     */
    private static final UUID CURRENT_SESSION_LOG_ID = UUID.randomUUID();
    private ReplicationClient mReplicationClient = null;
    private Calendar mReplicationStartDate;
    private DbManager mDbManager = null;
    private ReplicationSettings mSettings = null;
    private SynchInfoRepository mSyncInfoRepository;

    private final ISynchronizationServerManager mSynchronizationServerManager = new SynchronizationServerManager();

    private WaproMobileApplication application = Application.getInstance().getApplication();
    /**
     * This field and the next are read when the service instance is constructed.
     * checkIfAutoreplicationRestartRequired compares them with fresh reads after
     * reloadCachedDictionary. The same fallback values are used in both reads, so a missing
     * parameter does not count as a change.
     */
    private final int tempReplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
    private final int tempReplicationInterval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);


    public SynchronizationService() {
        super("SynchronizationService");
        // With redelivery on, the system resends the intent if the process dies before
        // onHandleIntent returns.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Replication goes ahead only when the flag holds an explicit false. A null value or true
        // stops the service without replicating.
        if (WaproMobileApplication.isReplicationBlocked().getValue() != null && !WaproMobileApplication.isReplicationBlocked().getValue()) {
            mReplicationStartDate = new GregorianCalendar();
            // postValue updates the LiveData on the main thread later rather than at once; finish
            // posts false when the pass ends.
            WaproMobileApplication.isReplicationBlocked().postValue(true);
            showNotification();
            prepareServerList();
            initialize();
            synchronize();
            finish();
        } else {
            stopSelf();
        }
    }

    /**
     * Reloads the cached parameters, then posts true when the mode differs from the value captured
     * at construction, or when the mode was 2 and the interval changed, and false otherwise.
     * Example: mode 2 with interval 15 at start and 30 after reload posts true, but the same
     * interval change under mode 1 posts false.
     */
    private void checkIfAutoreplicationRestartRequired() {
        Application.getInstance().getApplication().reloadCachedDictionary();

        if (tempReplicationMode != ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1)) {
            Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE CHANGED return true");
            WaproMobileApplication.isReplicationRestartRequired().postValue(true);
        } else if (tempReplicationMode == 2 && tempReplicationInterval !=
                ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0)) {
            Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE by console, interval changed");
            WaproMobileApplication.isReplicationRestartRequired().postValue(true);
        } else {
            WaproMobileApplication.isReplicationRestartRequired().postValue(false);
        }

    }

    /**
     * Runs even if synchronize() failed; it reads the state from the client to persist it and to
     * report errors. The client has no info when synchronize() failed before start() (the local
     * database did not open); that counts as a database error.
     */
    private void finish() {
        ReplicationInfo replicationInfo = mReplicationClient.getInfo();
        ReplicationState state = replicationInfo != null ? replicationInfo.getState() : ReplicationState.DatabaseError;

        // A failure while saving is only printed, so the error notification and the flag reset
        // below still happen.
        try {
            endSynchronize(state, replicationInfo != null ? replicationInfo.getBytesReceived() : 0, replicationInfo != null ? replicationInfo.getBytesSent() : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An Ok state produces no error notification.
        if (!state.equals(ReplicationState.Ok)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, WaproMobileApplication.REPLICATION_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ico_error)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentTitle("WAPRO Mobile")
                    .setContentText(getErrorText(state) + " (" + state.getValue() + ")")
                    .setAutoCancel(false);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // Id 0 keeps this error notice separate from the foreground progress notification,
            // which uses id 1. With auto-cancel off, tapping the notice does not remove it.
            notificationManager.notify(0, builder.build());
        }
        // Clearing the flag lets the next intent replicate; the restart check runs only after
        // this.
        WaproMobileApplication.isReplicationBlocked().postValue(false);
        checkIfAutoreplicationRestartRequired();
    }

    // Metoda pokazująca powiadomienie o rozpoczęciu replikacji w pasku notyfikacji
    private void showNotification() {
        Log.i(TAG, "onHandleIntent: ");
        // Foreground id 1 holds the service in the foreground for the whole pass. The notification
        // is silent, so it makes no sound.
        this.startForeground(1, new NotificationCompat.Builder(this, WaproMobileApplication.REPLICATION_NOTIFICATION_CHANNEL_ID)
                .setContentTitle("WAPRO Mobile")
                .setContentText("Trwa replikacja")
                .setSmallIcon(R.drawable.ic_wapro_mono)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setNotificationSilent()
                .build());
    }

    private void initialize() {
        Log.i(TAG, "initialize: ");
        // The client is created before the database is opened, outside any try block, so finish
        // can call getInfo even when the later steps fail.
        mReplicationClient = new ReplicationClient(getApplicationContext());
        try {
            // A failure here leaves mDbManager null, and synchronize() then fails with a
            // NullPointerException, which synchronize() catches so finish() still runs.
            mDbManager = DataBaseManager.getInstance(getApplicationContext()).
                    getDbManager(Configuration.getDatabaseName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSettings = new ReplicationSettings();
        // Reads the server list saved by prepareServerList, which onHandleIntent runs first.
        fillSettingsFromConfiguration(mSettings);

        try {
            // If this fails, saveReplicationInfo creates the repository again before saving.
            mSyncInfoRepository = new SynchInfoRepository(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The connection is opened before beforeReplication because that method runs queries on it.
     * Any exception is caught here, so finish() still runs.
     */
    public void synchronize() {
        try {
            mDbManager.getDbConnector().open();
            beforeReplication();
            // start receives the settings built in initialize and the process-wide session log id;
            // finish reads the outcome through getInfo.
            mReplicationClient.start(mSettings, CURRENT_SESSION_LOG_ID);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one server entry from the configured address and port, using the address as both host
     * and IP. It names the entry SynchronizationReceiver with Polish as its language, replaces the
     * manager's whole list with it and saves it.
     */
    private void prepareServerList() {
        SynchronizationServerHost serverHost = new SynchronizationServerHost();

        serverHost.setHost(Configuration.getReplicationServerAddress());
        serverHost.setIp(Configuration.getReplicationServerAddress());
        serverHost.setPort(Configuration.getReplicationServerPort());
            Log.i(TAG, "makeServerList. setHost " + Configuration.getReplicationServerAddress() );
            Log.i(TAG, "makeServerList. setIp " + Configuration.getReplicationServerAddress());
            Log.i(TAG, "makeServerList. setPort " + Configuration.getReplicationServerPort());

        List<SynchronizationServerHost> listOfServerHosts = new ArrayList<>();
        SynchronizationServerInfo serverInfo = new SynchronizationServerInfo();
        List<SynchronizationServerInfo> serversList = new ArrayList<>();

        listOfServerHosts.add(serverHost);
        serverInfo.setHostsList(listOfServerHosts);
        serverInfo.setLanguageType(LanguageType.Polish);
        serverInfo.setName("SynchronizationReceiver");
        serversList.add(serverInfo);
        mSynchronizationServerManager.setServers(serversList);
        mSynchronizationServerManager.save();

    }

    private void beforeReplication() {
        int lastSynchIsWithoutDate = 0;
        try {
            // Yields 1 when the latest LastSynchDateBegin in SynchInfo differs from the epoch
            // timestamp, that is, when an earlier synchronization recorded a real start date.
            final String querLastSynchIsWithoutDate = "SELECT max( LastSynchDateBegin ) != strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo";
            lastSynchIsWithoutDate = (Integer) DatabaseQueryHelper.ExecuteScalar(querLastSynchIsWithoutDate);
            if (lastSynchIsWithoutDate == 1) {
                // Sets documents marked incorrect back to new, but only for customers that already
                // have a new document or a new financial document.
                final String queryUpdateDocumentsToNew = "UPDATE dbo_Document SET Status=" + DocumentStatus.KNew.getValue() + " " +
                        "WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " " +
                        "AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() +
                        " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")";
                DatabaseQueryHelper.ExecuteUpdate(queryUpdateDocumentsToNew);

                // The same reset for financial documents, using the same customer set drawn from
                // both tables.
                final String queryUpdateSettlementDocumentsToNew = "UPDATE dbo_FinancialDocument SET Status=" + DocumentStatus.KNew.getValue() + " " +
                        "WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " " +
                        "AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() +
                        " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")";

                DatabaseQueryHelper.ExecuteUpdate(queryUpdateSettlementDocumentsToNew);
            }
        } catch (Exception e) {
            // Errors go to ExceptionHandler and are not rethrown, so synchronize still starts the
            // client after a failed reset.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Copies application, credential, protocol, timeout, script and address values into the
     * settings. It then marks whether the login or server differs from the one stored in
     * preferences.
     */
    private void fillSettingsFromConfiguration(ReplicationSettings settings) {
        Log.i(TAG, "fillSettingsFromConfiguration: ");

        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        settings.setAppName(Configuration.getApplicationName());
        settings.setAppId(Configuration.getApplicationId());
        settings.setAppVersionName(Configuration.getApplicationVersionName());
        settings.setAppVersionId(Configuration.getApplicationVersionId());
        // The device number is a new random key on every pass; see getLicenceKey.
        settings.setDeviceNumber(getLicenceKey());
        settings.setReplicationType(ReplicationSettings.REPLICATION_TYPE_LITE_V1);
        ReplicationPref replicationPref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
        settings.setLogin(replicationPref.getLogin());
        // The stored password is decrypted from preferences and then encrypted again with the
        // system id before it goes into the settings.
        settings.setPassword(ValueEncoder.encryptPassword(replicationPref
                .decryptValue(replicationPref.getPassword()),
                replicationPref.getSystemId()));
        settings.setDataTransferProtocolVersion(Configuration.getDataTransferProtocolVersion());
        settings.setCommunicationProtocolVersion(Configuration.getCommunicationProtocolVersion());
        settings.setReceiveTimeout(Configuration.getConnectionTimeout());
        settings.setSendTimeout(Configuration.getConnectionTimeout());
        settings.setType(Configuration.getReplicationCommunicationType());

        // When the script is not current, the old script version from Updater is sent instead of
        // the configured one.
        if (Updater.isActualScriptVersion()) {
            settings.setScriptVersionName(Configuration.getScriptVersionName());
        } else {
            settings.setScriptVersionName(Updater.getOldScriptVersion());
        }
        settings.setServiceLogin(applicationInfo.getServiceLogin());
        settings.setCodeVersionName(Configuration.getCodeVersionName());
        settings.setConnectionQuality(1);

        // Relies on the entry saved by prepareServerList at index 0.
        String serverName = mSynchronizationServerManager.getServer(0).getName();
        settings.setAddress(Configuration.getReplicationServerAddress());
        settings.setPort(Configuration.getReplicationServerPort());
        // The server name is passed as the address to compare with the stored previous address;
        // the result is sent as 1 or 0.
        settings.setIsUserContextChanged(isUserContextChanged(applicationInfo.getLogin(),
                applicationInfo.getServiceLogin(),
                serverName) ? 1 : 0);
        settings.setOsNumber(Configuration.getOsNumber());
    }

    /**
     * Builds the key from the current hour and minute as two digits each, then appends 2 to 10
     * distinct numbers taken from a shuffle of 1 to 12, each as two digits. Example: at 09:05 with
     * a count of 3 and a shuffle starting 7, 12, 1, the key is 0905071201. Keys run from 8 to 24
     * characters.
     */
    private String getLicenceKey() {
        List<Integer> list = new ArrayList<Integer>();
        for (int id = 1; id <= 12; id++) {
            list.add(id);
        }
        Collections.shuffle(list);
        Calendar calendar = new GregorianCalendar();
        String licenceKey = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", calendar.get(Calendar.MINUTE));
        Random rand = new Random();
        // nextInt(9) gives 0 to 8, so the count is 2 to 10. That never exceeds the 12 shuffled
        // entries, so list.get stays in range.
        int listCount = rand.nextInt(9) + 2;
        for (int i = 0; i < listCount; i++) {
            licenceKey += String.format("%02d", list.get(i));
        }
        return licenceKey;
    }

    /**
     * Returns true when either the effective login or the address differs from the previous values
     * in UserPreferences. Example: if the previous login is user1 and the service login is empty,
     * a current login of user1 at the same address returns false, while a service login of svc
     * returns true.
     */
    private boolean isUserContextChanged(String currentLogin, String currentServiceLogin, String currentSystemAddress) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String oldLogin = userPreferences.getPreviousLogin();
        String oldSystemAddress = userPreferences.getPreviousSystemAddress();

        // A non-empty service login takes precedence over the plain login. compareTo equal to 0
        // means an exact, case-sensitive match.
        boolean isSameLogin = oldLogin.compareTo(currentServiceLogin != null
                && !currentServiceLogin.isEmpty()
                ? currentServiceLogin : currentLogin) == 0;
        boolean isSameSystemAddress = oldSystemAddress.compareTo(currentSystemAddress) == 0;

        return !isSameLogin || !isSameSystemAddress;
    }

    private void saveReplicationInfo(Date beginDate, Date endDate, int bytesSent, int bytesReceived, int replicationState) throws Exception {
        Log.i(TAG, "saveReplicationInfo");
        // Covers the case where creating the repository in initialize failed.
        if (mSyncInfoRepository == null) {
            mSyncInfoRepository = new SynchInfoRepository(null);
        }

        mSyncInfoRepository.updateReplicationInfo(beginDate, endDate, bytesSent, bytesReceived, replicationState, true);
    }

    /**
     * This method takes bytes received before bytes sent, while saveReplicationInfo takes sent
     * before received. Keep each argument in its named slot when changing either call.
     */
    private void endSynchronize(ReplicationState replicationState, int bytesReceived, int bytesSent) throws Exception {
        Log.i(TAG, "endSynchronize: " + replicationState.getValue());
        GregorianCalendar endDate = new GregorianCalendar();
        // mReplicationStartDate is set at the top of onHandleIntent, and the end time is taken
        // here after the client has returned.
        saveReplicationInfo(mReplicationStartDate.getTime(), endDate.getTime(), bytesSent, bytesReceived, replicationState.getValue());
    }

    /**
     * Maps a replication state to a localized message for the error notification. finish calls it
     * only for states other than Ok.
     */
    private String getErrorText(ReplicationState state) {
        {
            Resources resources = this.getResources();
            int resId;
            switch (state) {
                case ApplicationVersionUnsupported:
                    resId = R.string.ApplicationVersionUnsupported;
                    break;
                case DeviceUnknown:
                    resId = R.string.DeviceUnknown;
                    break;
                case UnknownDataProtocol:
                // Protocol, script, argument and server-side states all share the generic
                // SystemError text.
                case UnknownCommunicationProtocol:
                case NoScriptForEvent:
                case ScriptReturnNoData:
                case IllegalArgumentCount:
                case IllegalArgumentType:
                case IncorrectClientRequest:
                case CommunicationProtocolError:
                case SystemError:
                case LogicalServerError:
                case ComunicationTypeError:
                case ProviderTypeError:
                case UnknownCommandType:
                case DataTransferProtocolVersionError:
                case CommunicationProtocolVersionError:
                    resId = R.string.SystemError;
                    break;
                case AuthenticationError:
                    resId = R.string.AuthenticationError;
                    break;
                case PermissionDenied:
                    resId = R.string.NoApplicationPermission;
                    break;
                case DeviceNotRegistered:
                    resId = R.string.DeviceNotRegistered;
                    break;
                case UserNotRegistered:
                    resId = R.string.UnregisteredUser;
                    break;
                case NoProperLicence:
                    resId = R.string.NoProperLicence;
                    break;
                case SqlError:
                    resId = R.string.DatabaseError;
                    break;
                case ConnectionError:
                    resId = R.string.ConnectionError;
                    break;
                // Both spellings of the communication error state share one message.
                case ComunicationError:
                case CommunicationError:
                    resId = R.string.ComunicationError;
                    break;
                case TimeOutError:
                    resId = R.string.TimeOutError;
                    break;
                case UserBreakError:
                    resId = R.string.UserBreakError;
                    break;
                case BadResponseError:
                    resId = R.string.BadResponseError;
                    break;
                case RemoveTriggersError:
                    resId = R.string.RemoveTriggersError;
                    break;
                case RestoreTriggersError:
                    resId = R.string.RestoreTriggersError;
                    break;
                // Failures after upload and after download map to the state-set and date-set texts
                // respectively.
                case AfterUploadError:
                    resId = R.string.SynchStateSetError;
                    break;
                case AfterDownloadError:
                    resId = R.string.SynchDateSetError;
                    break;
                case DatabaseError:
                    resId = R.string.DbError;
                    break;
                case Warning:
                    resId = R.string.Warning;
                    break;
                case DemoVersionEndError:
                    resId = R.string.DemoVersionEndError;
                    break;
                case LicenseAmountOverrunError:
                    resId = R.string.LicenseAmountOverrunError;
                    break;
                case CentralApplicationVersionError:
                    resId = R.string.CentralApplicationVersionError;
                    break;
                // Any state not listed above gets the OtherError text.
                default:
                    resId = R.string.OtherError;
            }
            return resources.getString(resId);
        }
    }

}

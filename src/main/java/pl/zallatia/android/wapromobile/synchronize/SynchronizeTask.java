/*
 * Runs one replication in the background. onPreExecute raises the application's replication lock
 * on the UI thread. On the worker thread, initialize creates a ReplicationClient, gets the
 * configured database manager and fills ReplicationSettings from configuration, stored preferences
 * and values set on this task; synchronize then opens the database, repairs document statuses and
 * starts the client. Each client info event goes out as AsyncTask progress and reaches the
 * OnUpdateProgress listener on the UI thread. setVersion and setConnectionQuality must be called
 * before execute, and the lock is released whether the run succeeds or throws.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbManager;
import ZallaTia.Replication.ReplicationClient;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationSettings;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class SynchronizeTask extends AsyncTask<Void, ReplicationInfo, Void>{

	/**
	 * Created in initialize on the worker thread, so these stay null until doInBackground has
	 * begun.
	 */
	private DbManager _dbManager = null;
	private ReplicationSettings _settings = null;
	private OnUpdateProgress _onUpdateProgress = null;
	private ReplicationClient _client = null;
	private String _version;
	private final UUID _currentSessionLogId;
	private Context _context;
	/**
	 * May stay null if setConnectionQuality is never called; it is passed to the settings as it
	 * is.
	 */
	private Integer _connectionQuality;

    private ISynchronizationServerManager _synchronizationServerManager;

	/**
	 * Routes every client event through onInfo, so it is published as AsyncTask progress instead
	 * of being handled on the worker thread.
	 */
	private ReplicationClient.OnReplicationInfoListener _onInfoEvent = new ReplicationClient.OnReplicationInfoListener() {
		
		@Override
		public void onInfoEvent(ReplicationInfo info) {
			onInfo(info);
		}
	};

	public SynchronizeTask(UUID currentSessionId, ISynchronizationServerManager synchronizationServerManager, Context context){
		_currentSessionLogId = currentSessionId;
        _synchronizationServerManager = synchronizationServerManager;
		_context = context;
	}



	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Na czas replikacji ustaw blokadę
		WaproMobileApplication.isReplicationBlocked().postValue(true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A failure in either step is logged and turned into a ReplicationInfo that carries only
		// the exception message, so the listener still hears about it.
		try {
			initialize();
			synchronize();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
			ReplicationInfo info = new ReplicationInfo();
			info.setMessage(e.getMessage());
			onInfo(info);
		}

		// Po replikacji zdejmij blokadę
		WaproMobileApplication.isReplicationBlocked().postValue(false);

		return null;
	}

	/**
	 * Gathers every connection and identity value the client needs; it runs inside initialize,
	 * after setVersion and setConnectionQuality have had their chance to set fields.
	 */
	private void fillSettingsFromConfiguration(ReplicationSettings replicationSettings){

		ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();

		replicationSettings.setAppName(Configuration.getApplicationName());
		replicationSettings.setAppId(Configuration.getApplicationId());
		replicationSettings.setAppVersionName(Configuration.getApplicationVersionName());
		replicationSettings.setAppVersionId(Configuration.getApplicationVersionId());
		// The device number is a fresh random key on each run, built by getLicenceKey.
		replicationSettings.setDeviceNumber(getLicenceKey());
		replicationSettings.setReplicationType(ReplicationSettings.REPLICATION_TYPE_FULL);
		ReplicationPref replicationPref = new ReplicationPref(Application.getInstance().getApplication()
				.getApplicationContext());
		replicationSettings.setLogin(replicationPref.getLogin());
		// The stored password is decrypted from preferences and then encrypted again by
		// ValueEncoder together with the stored system id.
		replicationSettings.setPassword(ValueEncoder.encryptPassword(
				replicationPref.decryptValue(replicationPref.getPassword()),
				replicationPref.getSystemId()));
		replicationSettings.setDataTransferProtocolVersion(Configuration.getDataTransferProtocolVersion());
		replicationSettings.setCommunicationProtocolVersion(Configuration.getCommunicationProtocolVersion());
		replicationSettings.setReceiveTimeout(Configuration.getConnectionTimeout());
		replicationSettings.setSendTimeout(Configuration.getConnectionTimeout());
		replicationSettings.setType(Configuration.getReplicationCommunicationType());

		// Reports the old script version while Updater says the current one is not yet in place.
		if (Updater.isActualScriptVersion()){
			replicationSettings.setScriptVersionName(Configuration.getScriptVersionName());
		} else {
			replicationSettings.setScriptVersionName(Updater.getOldScriptVersion());
		}

		replicationSettings.setServiceLogin(applicationInfo.getServiceLogin());

		// A version set through setVersion overrides the configured code version.
		if (_version != null)
			replicationSettings.setCodeVersionName(_version);
		else
			replicationSettings.setCodeVersionName(Configuration.getCodeVersionName());
		replicationSettings.setConnectionQuality(_connectionQuality);

		// The selected server's name is used only for the user-context comparison below; address
		// and port are taken from Configuration.
		String address = _synchronizationServerManager.getSelectedServer().getName();

        replicationSettings.setAddress(Configuration.getReplicationServerAddress());
        replicationSettings.setPort(Configuration.getReplicationServerPort());

		replicationSettings.setIsUserContextChanged(isUserContextChanged(applicationInfo.getLogin(), applicationInfo.getServiceLogin(), address) ? 1 : 0);

        String osVersion = Configuration.getOsNumber();

        replicationSettings.setOsNumber(osVersion);

	}

	/**
	 * Prefers the service login when it is non-empty, then compares login and address with the
	 * previously stored ones; returns true if either differs. Example: previous "jan"/"srv", empty
	 * service login, login "jan", address "srv" gives false.
	 */
	private boolean isUserContextChanged(String login, String serviceLogin, String address){

		final UserPreferences userPreferences = UserPreferences.getInstance();

		String previousLogin = userPreferences.getPreviousLogin();
		String previousAddress = userPreferences.getPreviousSystemAddress();

		boolean isLoginEqual = false;
		boolean isAddressEqual = false;

		String currentLogin = serviceLogin != null && !serviceLogin.isEmpty() ? serviceLogin : login;

		if(previousLogin.compareTo(currentLogin) == 0){
			isLoginEqual = true;
		}

		if (previousAddress.compareTo(address) == 0){
			isAddressEqual = true;
		}

		return !isLoginEqual || !isAddressEqual;
	}

    /**
     * Returns the first host of the list; List.get throws IndexOutOfBoundsException when the list
     * is empty.
     */
    private SynchronizationServerHost getSynchronizationHost(SynchronizationServerInfo synchronizationServerInfo){
        List<SynchronizationServerHost> serverHosts = synchronizationServerInfo.getHostsList();
        SynchronizationServerHost synchronizationServerHost = serverHosts.get(0);
        return synchronizationServerHost;
    }

	private void initialize() throws Exception{
		_client = new ReplicationClient(_context);
		_client.setOnInfoEvent(_onInfoEvent);

		_dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication()
				.getApplicationContext()).getDbManager(Configuration.getDatabaseName());

		_settings = new ReplicationSettings();

		fillSettingsFromConfiguration(_settings);
	}

	/**
	 * Writes straight into _settings, which exists only after initialize has run in
	 * doInBackground.
	 */
	public void setUpdateInfo(String version) {
		_settings.setCodeVersionName(version);

	}

	public void setConnectionQuality(Integer connectionQuality) {
		_connectionQuality = connectionQuality;

	}

	/**
	 * publishProgress hands the info to onProgressUpdate on the UI thread.
	 */
	protected void onInfo(ReplicationInfo info){
		publishProgress(info);
	}
	
	@Override
	protected void onProgressUpdate(ReplicationInfo... values) {
		// Only the first value is forwarded; listener exceptions are logged so they do not escape
		// onto the UI thread.
		try {
			if (_onUpdateProgress != null){
				_onUpdateProgress.onUpdate(values[0]);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	

	/**
	 * _client exists only once initialize has run, so this can be used only while a run is under
	 * way.
	 */
	public void setCancel(){
		_client.abort();
	}

	public void setOnUpdateProgress(OnUpdateProgress onUpdateProgress) {
		_onUpdateProgress = onUpdateProgress;
	}

	public void synchronize() throws Exception {
		// The connection is opened before beforeReplication, whose queries need it.
		_dbManager.getDbConnector().open();

		beforeReplication();
		_client.start(_settings, _currentSessionLogId);		
	}

	/**
	 * If SynchInfo's latest LastSynchDateBegin differs from the epoch value, documents marked
	 * Incorrect are set back to New, in both document tables, for any customer who has a New
	 * document or financial document. Errors are logged and swallowed, so replication still
	 * starts.
	 */
	private void beforeReplication(){
		try {
			
			if (((Integer)DatabaseQueryHelper.ExecuteScalar(
					"SELECT max( LastSynchDateBegin ) != " +
							"strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') " +
							"FROM SynchInfo" ))
							.intValue()==1)
			{

				DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_Document SET Status=" +
						DocumentStatus.KNew.getValue() +
						" WHERE Status=" + DocumentStatus.KIncorrect.getValue() +
						" AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")");


				DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_FinancialDocument SET Status=" +
						DocumentStatus.KNew.getValue() +
						" WHERE Status=" + DocumentStatus.KIncorrect.getValue() +
						" AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")");

			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		
	}

    public void setVersion(String version) {
		_version = version;
    }


	// Klucz: godzina i minuta, a po nich od 2 do 10 losowych, niepowtarzalnych liczb 1-12 (po dwie cyfry)
	private String getLicenceKey(){

		List<Integer> lista = new ArrayList<Integer>();
		lista.add(1);
		lista.add(2);
		lista.add(3);
		lista.add(4);
		lista.add(5);
		lista.add(6);
		lista.add(7);
		lista.add(8);
		lista.add(9);
		lista.add(10);
		lista.add(11);
		lista.add(12);

		Collections.shuffle(lista);

		Calendar calendar = new GregorianCalendar();
		String licencja = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
				String.format("%02d", calendar.get(Calendar.MINUTE));

		Random rand = new Random();

		// nextInt(9) yields 0 to 8, so between 2 and 10 blocks are appended. Example: at 09:05
		// with 3 blocks and a shuffle starting 7, 12, 3 the key is "0905071203".
		int licbloki = rand.nextInt(9)+2;

		// The list holds 12 distinct values and at most 10 are taken, so blocks never repeat and
		// the index stays in range.
		for (int i=0; i<licbloki; i++){
			licencja += String.format("%02d", lista.get(i));
		}

		return  licencja;
	}
}

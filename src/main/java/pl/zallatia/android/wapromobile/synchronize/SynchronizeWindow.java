/*
 * Drives the synchronization screen. The view's button starts or cancels a SynchronizeTask; before
 * a run, an open day report whose route still has Commenced visits leads to a question that marks
 * them and then synchronizes. Progress events come back through updateStatus, which flips the
 * in-progress state, drops the finished task and refreshes the view. The update path records a
 * version, checks the unknown-sources setting and external storage, then synchronizes the same
 * way; after an update, back logs out when nothing is running.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.IApplication;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationProgress;
import ZallaTia.Replication.ReplicationState;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.service.Connectivity;

public class SynchronizeWindow {
	private static final String ExternalStorageMissingTitleText = Dictionary
			.getInstance()
			.translate(
					"cd8dd684-02eb-4364-b51f-44b0f2a5dfa9",
					"Brak karty pamięci", ContextType.UserMessage);
	private static final String ExternalStorageMissingText = Dictionary
			.getInstance()
			.translate(
					"1b95a701-c08f-4ab2-babf-2fc9e1d06378",
					"Karta pamięci jest niezbędna do przeprowadzenia aktualizacji.\nWłóż kartę i spróbój ponownie.",
					ContextType.UserMessage);
	/**
	 * Shown by askQuestion when Commenced visits remain in the current route.
	 */
	private static final String CloseVisitTitle = "Zakończenie wizyt";
	private static final String CloseVisitMessage = "Nie można wykonać replikacji ponieważ w systemie pozostały niezrealizowane wizyty.\nCzy chcesz je oznaczyć jako Niewykonane?";

	private IActivity _activity = null;
	/**
	 * Built lazily in synchronize and cleared at End, because an AsyncTask can be executed only
	 * once.
	 */
	private SynchronizeTask _synchronizeTask = null;
	/**
	 * True from the Connection event until End; decides whether the button starts or cancels.
	 */
	private boolean _inProgress = false;
	private String _version;
	/**
	 * Request code for the application settings screen opened from the permission dialog.
	 */
	protected static final int SettingsActivityId = 0;
	private final UUID _currentSessionLogId;
	private ISynchronizationServerManager _serverList;
	private static final String SynchronizationTitleText = Dictionary
			.getInstance()
			.translate(
					"bd3345fc-864f-40b4-b715-c8e8a545b986",
					"Replikacja",
					ContextType.UserMessage);

	private static final String PermissionTitleText = Dictionary
			.getInstance()
			.translate(
					"e19f6a94-d54f-4242-9eef-0115083b770a",
					"Brak uprawnień do aktualizacji", ContextType.UserMessage);

	private static final String PermissionText = Dictionary
			.getInstance()
			.translate(
					"a9c00ff4-7dde-43d0-acd1-eec2da323641",
					"Aktualizacja wymaga włączonej opcji: nieznane źródła.\nUstaw odpowiednie uprawnienia i spróbuj ponownie.",
					ContextType.UserMessage);

	private static final String OkText = Dictionary.getInstance().translate(
			"988b6d0c-830b-448a-a3f6-bd34d5d4935d", "Ok",
			ContextType.UserMessage);

	private final OnUpdateProgress _updateProcess = new OnUpdateProgress() {
		@Override
		public void onUpdate(ReplicationInfo replicationInfo) throws Exception {
			updateStatus(replicationInfo);
		}
	};

	private SynchronizeView _synchronizeView;
	private OnUpdateInfoChanged _updateInfoChanged = new OnUpdateInfoChanged() {

		@Override
		public boolean infoChanged(String version) throws Exception {
			return handleUpdate(version);
		}
	};
	private OnActivityResult _activityResult = new OnActivityResult() {
		@Override
		public void closed(int requestCode, int resultCode, Intent data) {
			handleActivityClosed(requestCode, resultCode, data);
		}
	};

	private OnBackButtonPressed _backButtonPressed = new OnBackButtonPressed() {
		public boolean pressed() throws Exception {
			return handleBackButtonPressed();
		}
	};

	/**
	 * Opens the application settings and registers a result listener; that listener's handler does
	 * nothing.
	 */
	protected void handlePermissionOkClick() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_SETTINGS);
		_activity.startActivityForResult(intent, SettingsActivityId);
		_activity.setOnActivityResult(_activityResult);
	}

	protected void handleActivityClosed(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * Always returns false; it logs out only when an update was requested and no replication is
	 * running.
	 */
	protected boolean handleBackButtonPressed() throws Exception {
		if (!_inProgress) {
			if (_isUpdate) {
				((IApplication) _activity.getApplicationContext()).logout();
			}
		}
		return false;
	}

	private boolean checkPermissions() throws Exception {
		boolean isPermitted = true;

		ContentResolver cResolver = _activity.getContentResolver();

		// A missing setting reads as 0, which counts as not permitted and shows the dialog whose
		// OK button leads to the settings screen.
		int installNonMarketApps = Settings.Secure.getInt(cResolver,
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

		isPermitted = installNonMarketApps != 0;

		if (!isPermitted) {
			MessageDialog dialog = new MessageDialog();
			dialog.createDialog((Context) _activity, PermissionTitleText, PermissionText);
			dialog.setCancelButtonText(OkText);
			dialog.setCancelButtonListener(_permissionOkClick);
			dialog.showDialog();
		}

		return isPermitted;
	}
	
	private OnClickListener _permissionOkClick = new OnClickListener() {
		public boolean onClick(View v) {
			handlePermissionOkClick();
			return true;
		}
	};

	private boolean _isUpdate = false;

	public SynchronizeWindow(Activity activity, UUID currentSessionId, ISynchronizationServerManager serverList) throws Exception {
		_activity = (IActivity)activity;
		_currentSessionLogId = currentSessionId;
		_serverList = serverList;
		_activity.setWindowTitle(SynchronizationTitleText);
		_synchronizeView = new SynchronizeView(activity, serverList);
		_synchronizeView.setOnClickListener(_synchClick);
		_synchronizeView.setOnUpdateInfoChanged(_updateInfoChanged);
		
		_activity.setOnBackButtonPressed(_backButtonPressed);
		_activity.setHideHomeMenuItem(true);
	}	

	/**
	 * Stores the version before synchronize, which passes it to the task.
	 */
	protected boolean handleUpdate(String version) throws Exception {

		_isUpdate = true;
		_version = version;

		return updateApplication();
	}

	/**
	 * Returns true only when both checks pass and synchronize was called; synchronize may still
	 * only open settings if there is no connection.
	 */
	private boolean updateApplication() throws Exception {
		boolean result = false;
		if (checkPermissions()) {
			if (checkExternalStorage()) {
				synchronize();
				result = true;
			} 
		}
		return result;
	}

	private boolean checkExternalStorage() throws Exception {
		boolean result = false;
		if (checkIfExternalStorageExists()) {
			result = true;
		} else {
			showErrorMessage((Context) _activity);
		}
		return result;
	}
	
	private void showErrorMessage(Context context) throws Exception {
		MessageDialog dialog = new MessageDialog();
		dialog.createDialog(context, ExternalStorageMissingTitleText, ExternalStorageMissingText);
		dialog.setCancelButtonText(OkText);
		dialog.showDialog();
	}

	private QuestionDialog _askQuestionDialog = null;

	private boolean checkIfExternalStorageExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	private void cancelSynchronize() {
		if (_synchronizeTask != null) {
			_synchronizeTask.setCancel();
		}
	}

	/**
	 * After this _activity is null, so no other member that uses it may be called afterwards.
	 */
	protected void close() {
		_synchronizeTask.cancel(true);
		_activity.finish();
		_activity = null;
	}

	public IControlContainer createView() {
		return _synchronizeView;
	}

	private final View.OnClickListener _synchClick = new View.OnClickListener() {

		// The same button starts a run or, while one is in progress, aborts the client.
		public void onClick(View v) {
			if (_inProgress) {
				cancelSynchronize();
			} else {
				try {
					checkAndSynchronize();
				} catch (Exception e) {
					// Failures are only printed; the user sees no message.
					e.printStackTrace();
				}
			}

		}
	};

	private void setInProgressState(boolean isInProgress) {
		_inProgress = isInProgress;
		_activity.setIgnoreBackKey(isInProgress);
	}

	/**
	 * With an open day report whose route for the report date has Commenced visits, the run waits
	 * for the question's answer; otherwise it starts at once.
	 */
	private void checkAndSynchronize() throws Exception {

		boolean synchronizeAfterQuestion = true;

		DayReport dayReport = Application.getInstance().getApplication()
				.getCurrentDayReport();
		if (dayReport != null && !dayReport.isClosed()) {
			boolean existsVisitsWithStatusCommenced = false;

			Route r = Route.find(dayReport.getReportDate(), RouteContext.Route);
			if (r != null) {
				existsVisitsWithStatusCommenced = r
						.isExistsVisitsWithStatus(RouteDetailStatus.Commenced);
			}

			if (existsVisitsWithStatusCommenced) {
				synchronizeAfterQuestion = false;
				askQuestion(CloseVisitTitle, CloseVisitMessage,
						_synchronizeButtonListener);
			}

		}

		if (synchronizeAfterQuestion)
			synchronize();
	}

	public void triggerSynch() throws Exception {
		checkAndSynchronize();

	}

	/**
	 * On confirmation the day report is read again; if it is gone or closed nothing is
	 * synchronized. Otherwise the route's Commenced visits go through finishAllVisitsLockNoVisit,
	 * the route is persisted and the run starts.
	 */
	private OnClickListener _synchronizeButtonListener = new OnClickListener() {

		public boolean onClick(View v) throws Exception {
			DayReport dayReport = Application.getInstance().getApplication()
					.getCurrentDayReport();

			if (dayReport == null || dayReport.isClosed()) {
				return true;
			}

			if (dayReport != null) {
				Route r = Route.find(dayReport.getReportDate(),
						RouteContext.Route);
				if (r != null) {
					r.finishAllVisitsLockNoVisit(RouteDetailStatus.Commenced);
					r.persist();
				}
			}

			synchronize();

			return true;
		}
	};

	/**
	 * With a connection, the view is switched to its running state, the task gets version,
	 * connection quality and listener, then executes. Without one, the system settings open
	 * instead: the general screen on API 14 and above, the wireless screen below.
	 */
	private void synchronize() {
		Context applicationContext = _activity.getApplicationContext();
		if (Connectivity.isConnected(applicationContext)) {
			_synchronizeView.beginSynchronize();
			ISynchronizationServerManager serverList = _serverList;
			if (_synchronizeTask == null)
				_synchronizeTask = new SynchronizeTask(_currentSessionLogId, serverList, applicationContext);

			if (_version != null)
				_synchronizeTask.setVersion(_version);

			Integer connectionQuality = getConnectionQuality();
			_synchronizeTask.setConnectionQuality(connectionQuality);

			_synchronizeTask.setOnUpdateProgress(_updateProcess);
			_synchronizeTask.execute();

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				_activity.startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
			else
				_activity.startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * A null info counts as End, and any state other than Ok forces End, so an error ends the run.
	 * Example: progress Connection with a non-Ok state clears the in-progress flag and drops the
	 * task. The view always gets the original info, null included.
	 */
	private void updateStatus(ReplicationInfo replicationInfo) throws Exception {
		ReplicationProgress replicationProgress = ReplicationProgress.End;
		if (replicationInfo != null) {
			replicationProgress = replicationInfo.getProgress();
			if (replicationInfo.getState() != ReplicationState.Ok) {
				replicationProgress = ReplicationProgress.End;
			}
		}
		switch (replicationProgress) {
		case Connection:
			setInProgressState(true);
			break;
		case End:
			setInProgressState(false);
			if (_synchronizeTask != null) {
				// Clearing the field lets the next run create a new task.
				_synchronizeTask.cancel(true);
				_synchronizeTask = null;
			}
			
			break;
		default:
			break;
		}
		_synchronizeView.updateStatus(replicationInfo);

	}

	private void askQuestion(String caption, String message,
			OnClickListener listener) throws Exception {
		// The question dialog is created once and reused for later questions.
		if (_askQuestionDialog == null) {
			_askQuestionDialog = new QuestionDialog();
		}
		_askQuestionDialog.showDialog((Context) _activity, caption, message, listener,
				null);
	}

	private Integer getConnectionQuality() {
		// The view's multimedia option is sent as connection quality: 1 when checked, 0 otherwise.
		return _synchronizeView.isMultimediaChecked() ? 1 : 0;
	}
}

/*
 * Renders the replication screen as a scrolling view and moves it through four layouts: before a
 * run, during a run, after a successful run, and after a failed one. Constructing it with a server
 * manager calls initialize, which builds the menu items, panels and dialogs and then shows the
 * "before" layout with the last stored replication info. The host registers its click listener
 * through the overridden setOnClickListener, calls beginSynchronize when a run starts, and feeds
 * updateStatus with each ReplicationInfo. Updates continue until an End progress, or a failed
 * state, reaches endSynchronize. A Handler-driven runnable polls the byte counters during the run,
 * and _viewState records the current layout so a language change can rebuild it with new texts.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.DateCalculator;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.SizeCalculator;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.CheckBoxStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ProgressBar;
import ZallaTia.Controls.ViewStateFactory;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationProgress;
import ZallaTia.Replication.ReplicationState;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.service.Connectivity;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class SynchronizeView extends ScrollView implements IControl, IMenuSupport, IControlContainer {

    /**
     * The four layouts the view can show; _viewState holds the current one and
     * reloadUiWithTranslations re-runs the matching setup method.
     */
    private enum SynchViewState{
        Before, While, After, OnError
    }

    /**
     * Caption beside the multimedia check box; createMultimediaPanel and setupUIBeforeReplication
     * both apply it.
     */
    private String MultimediaText = Dictionary.getInstance().translate("24092fe7-5b23-4b2a-a275-c1c6994da7ce", "Replikuj multimedia", ContextType.UserMessage);

    /**
     * Routes clicks on the whole multimedia row to handleMultimediaPanelClicked, so tapping the
     * caption also toggles the check box.
     */
    private View.OnClickListener _multimediaPanelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleMultimediaPanelClicked();
        }
    };

    /**
     * Set in initialize from the hosting activity's application; used for the demo-version check,
     * the notification channel and the package label in license errors.
     */
    private WaproMobileApplication _application = null;
    /**
     * Starts as Before; each setupUI* method assigns its own state as its first step.
     */
    private SynchViewState _viewState = SynchViewState.Before;

    // icon index constants
    private static final int IconNormalIndex = 0;
    /**
     * Indices into _gaugeDrawables, which createGaugeImage fills in this order: normal before and
     * during a run, ok after success, error after failure, update while _isUpdate is set.
     */
    private static final int IconOkIndex = 1;
    private static final int IconErrorIndex = 2;
    private static final int IconUpdateIndex = 3;

    // text sizes
    private static final float ReplicationDateTextSize = 29;
    /**
     * Sizes passed to Label.setTextSize; the success layout uses a literal 18 for the heading
     * instead of one of these.
     */
    private static final float DetailsTextSize = 15;
    private static final float ErrorMessageSize = 15;
    private static final float ReplicationTextSize = 13;
    private static final float TableNameTextSize = 12;

    /**
     * Pixel paddings scaled once through DisplayMeasure when the class loads, so they stay fixed
     * for the life of the process.
     */
    private static final int IconTopPadding = DisplayMeasure.getInstance().scalePixelLength(20);
    private static final int UpdateButtonHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(40);
    private static final int ProgressbarTopPadding = DisplayMeasure.getInstance().scalePixelLength(20);
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TopPanelHPadding = DisplayMeasure.getInstance().scalePixelLength(1);
    private static final int BottomPanelPadding = DisplayMeasure.getInstance().scalePixelLength(13);
    private static final int ProgressbarBottomPadding = DisplayMeasure.getInstance().scalePixelLength(10);

    // close options list items constants
    private static final int ReplicateItem = 0;
    /**
     * Row positions in the close dialog list; they must match the order in which
     * createCloseOptionsList adds _replicateItem (0) and then _logoutItem (1), because
     * _closeListListener switches on the clicked position.
     */
    private static final int LogoutItem = 1;

    // date format constants
    private static final String ReplicationDateFormat = "DT";

    /**
     * Static, so it is translated once per process, unlike most texts below, which are instance
     * fields translated for each new view.
     */
    private static String PleaseWaitText = Dictionary.getInstance().translate("cac219ca-478c-4986-addd-b62f2c0ddaef", "Proszę czekać", ContextType.UserMessage);

    /**
     * Fixed text shown as a long toast by showDemoInformation when the application runs as a demo.
     */
    private static final String DemoInformation = "Aktywuj program w menu głównym ikoną klucza.";
    /**
     * The replication date keeps the same primary-dark color in every layout; endSynchronize still
     * reapplies ReplicationDateColorAfter after a successful run.
     */
    private static final int InformationPanelItemsTextColor = ColorManager.ColorPrimaryDark;
    private static final int ReplicationDateColor = InformationPanelItemsTextColor;
    private static final int ReplicationDateColorAfter = ReplicationDateColor;
    /**
     * Language applied on a first replication, before a chosen server supplies its own language
     * through _synchServerSet.
     */
    private static final LanguageType DefaultLanguage = LanguageType.English;

    /**
     * Written to the debug table-name label when updateStatus receives the Connection phase.
     */
    private static final String ConnectingText = Dictionary.getInstance().translate("7f2eb0ff-ba38-4329-8781-3fafa3897011", "trwa łączenie z serwerem...", ContextType.UserMessage);
    /**
     * Each of these texts is resolved through the Dictionary singleton when the view is built,
     * tagged as a user message.
     */
    private String DownloadText = Dictionary.getInstance().translate("1ae25513-916b-43da-827b-7a6fdf7e8116", "Pobrano", ContextType.UserMessage);
    private String DownloadSpeedText = Dictionary.getInstance().translate("bac5bfcc-b54e-4599-a460-575e84934cfa", "Prędkość połączenia", ContextType.UserMessage);
    private String DownloadPacketsText = Dictionary.getInstance().translate("195cef08-9c70-47a5-a871-a7b3b7f3ceb8", "Pobrane pakiety", ContextType.UserMessage);
    private String NoReplicationText = Dictionary.getInstance().translate("39f8e23f-e910-4b23-b24e-176364209571", "Brak replikacji.", ContextType.UserMessage);
    private String UploadText = Dictionary.getInstance().translate("9a37f6a3-2fe3-48ab-8717-bb768702d340", "Wysłano", ContextType.UserMessage);
    private String UploadPacketsText = Dictionary.getInstance().translate("735aad0f-f141-4162-91f3-052a3659862b", "Wysłane pakiety", ContextType.UserMessage);
    private String TimeText = Dictionary.getInstance().translate("80a6f20d-c5b8-489f-82f6-0a569c2060ca", "Czas trwania", ContextType.UserMessage);
    private String ReplicateText = Dictionary.getInstance().translate("5fb0d8da-acaa-447a-91e2-44fedc9996b9", "Replikuj", ContextType.UserMessage);
    private String ClearDatabaseText = Dictionary.getInstance().translate("abe9f898-c668-4cf3-88ca-60bd939fcc9d", "Wyczyść bazę na urządzeniu", ContextType.UserMessage);
    private String ClearText = Dictionary.getInstance().translate("34f669f4-d709-4f50-af06-2d044289f164", "Czy na pewno chcesz wyczyścić bazę danych na urządzeniu?", ContextType.UserMessage);
    private String LogoutText = Dictionary.getInstance().translate("622313b6-cdc1-4094-9404-9ed2c2047d5b", "Wyloguj", ContextType.UserMessage);
    private String TableNameText = Dictionary.getInstance().translate("88d12212-8abc-44f6-8f8f-fe6b819b7e35", "Aktualnie pobieram:", ContextType.UserMessage);
    private String LastReplicationText = Dictionary.getInstance().translate("079675ad-27c6-4ed1-b2f2-be798f12c2f3", "Ostatnia replikacja", ContextType.UserMessage);
    private String SynchronizeFinishOkText = Dictionary.getInstance().translate("f33ba2e0-484f-4712-9c02-882fca8fc707", "Replikacja zakończona sukcesem!", ContextType.UserMessage);
    private String UpdateButtonText = Dictionary.getInstance().translate("2556f4cc-a662-44c7-ac7e-50f9a559dd61", "Pobierz", ContextType.UserMessage);
    private String ReplicationTitleText = Dictionary.getInstance().translate("348cab8d-b955-4594-a251-e01706b25cba", "Replikacja", ContextType.UserMessage);
    private String CancelButtonText = Dictionary.getInstance().translate("68595a3a-f703-4f5f-9ecb-3019f6ef5154", "Anuluj", ContextType.UserMessage);
    private String ClearButtonText =  Dictionary.getInstance().translate("34b8283e-4a6d-47da-acb6-ed3a777c70e4", "Wyczyść", ContextType.UserMessage);
    private String ChooseSystemText =  Dictionary.getInstance().translate("1f6d6507-15c2-43bb-8135-6f8982ccf217", "Wybierz system", ContextType.UserMessage);
    private String SynchronizeConfigText = Dictionary.getInstance().translate("63e86751-94c6-4be7-8649-8d4c983c7971", "Konfiguracja", ContextType.UserMessage);
    private String ChooseUserConfigText = Dictionary.getInstance().translate("05e01063-b0ca-4da7-aa2b-7aa16c3485ba", "Wybierz użytkownika", ContextType.UserMessage);
    private String ReplicationLogs = "Logi replikacji";
    private String UpdateText = Dictionary.getInstance().translate("fc34c4e4-a0d0-47da-8035-aa48e16dcb3d", "Nowa aktualizacja", ContextType.UserMessage);
    private String FromText = Dictionary.getInstance().translate("c4c3ac69-1067-40ca-b3b3-e820e470eb89", "z", ContextType.UserMessage);
    private String SynchronizeFinishErrorText =  Dictionary.getInstance().translate("18fd6ab2-096d-48e1-ad31-15383be00b36", "Replikacja zakończona niepowodzeniem!", ContextType.UserMessage);
    private String TryAgainText = Dictionary.getInstance().translate("19b7b532-d2da-4483-bfb9-6d7f91c57daf", "Spróbuj ponownie", ContextType.UserMessage);
    private String DatabaseIsEmptyText = Dictionary.getInstance().translate("ce53e391-4f03-4902-a8bb-c98ca747fd05", "Baza danych jest pusta", ContextType.UserMessage);
    private String ErrorText = Dictionary.getInstance().translate("3710e773-c142-41ee-8f9f-eb19c5d58832", "Błąd", ContextType.UserMessage);
    /**
     * Not passed through Dictionary; clearDatabase puts it, with its two trailing line breaks, in
     * front of PleaseWaitText.
     */
    private String DatabaseCleaningText = "Trwa czyszczenie bazy danych na urządzeniu.\n\n";

    /**
     * Random id created in each constructor and returned by getObjectId.
     */
    private final UUID _guid;
    /**
     * Returned as-is by getMenuItems; initializeMenu adds the clear-database, configuration and
     * replication-log items in that order.
     */
    private final List<MenuItem> _menuItems;
    private OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private ProgressBar _progress = null;
    private Label _title = null;

    /**
     * Host listener supplied through setOnClickListener; _clickListener and _cancelListener
     * forward clicks to it.
     */
    private View.OnClickListener _synchClick = null;
    // view controls
    private LinearLayout _contentLayout;
    // controls
    private Label _speedTextLabel;
    /**
     * Read from Debug.isDebug in initializeView; when true, the panel with the current table name
     * is built and shown during a run.
     */
    private boolean _isInDebug = false;
    private Button _synchButton = null;
    private Button _updateButton;
    private Panel _updatePanel;
    private LinearLayout _progressBarPanel;
    private Panel _topPanel = null;
    private Panel _bottomPanel;
    private Panel _informationPanel;

    private Drawable _bottomPanelNormalBackground;
    private Panel _debugPanel;
    private Panel _synchButtonPanel;

    private ImageView _gauge = null;
    private ImageView _separator;

    private Drawable[] _gaugeDrawables;
    private Panel _bottomDatePanel;

    private Label _lastReplicationLabel;
    private Label _lastReplicationDateLabel;
    private Label _tableNameTextLabel;
    private Label _tableNameLabel;

    private Label _downloadTextLabel;
    private Label _uploadTextLabel;
    private Label _downloadCurrentLabel;
    private Label _downloadFromLabel;
    private Label _downloadTotalLabel;
    private Label _uploadCurrentLabel;
    private Label _uploadFromLabel;
    private Label _uploadTotalLabel;
    private Label _timeTextLabel;
    private Label _timeLabel;
    private Panel _downloadBytesPanel;
    private Panel _uploadBytesPanel;
    private Label _downloadBytesLeftBracketLabel;
    private Label _downloadBytesRightBracketLabel;
    private Label _uploadBytesLeftBracketLabel;
    private Label _uploadBytesRightBracketLabel;

    private Label _downloadBytesLabel;
    private Label _uploadBytesLabel;
    private Panel _downloadPanel;
    private Panel _uploadPanel;

    /**
     * Result of isFirstReplication cached in initialize; the database-clearing thread sets it back
     * to true.
     */
    private boolean _firstReplication;

    /**
     * Server manager passed to initialize; its selected server decides the super-user paths and
     * whether a replicate click can proceed.
     */
    private ISynchronizationServerManager _serverList;

    private ApplicationInfo _appInfo;
    private MessageDialog _clearConfirmationDialog;
    private MessageDialog _errorDialog;
    private MenuItem _synchronizeConfig = null;
    private Dialog _closeDialog;
    private SynchronizationListAdapter.Item _replicateItem;
    private SynchronizationListAdapter.Item _logoutItem;
    private String _selectedUserLogin;
    private UserChoiceListDialog _userChoiceDialog;
    private MenuItem _clearDatabase;
    private MenuItem _replicationLog;

    private NetworkTask _userListTask;
    private MenuItem _chooseUserMenu;
    private SynchronizationConfigDialog _configDialog = null;
    private ProgressDialog _progressDialog = null;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * view.
     */
    private final Handler _handler = new Handler();
    /**
     * Last info passed to updateStatus; the speed runnable reads the byte counters from it.
     */
    private ReplicationInfo _info;
    /**
     * Set by updateReplicationDirection; selects which byte counter the runnable reads and which
     * bytes label it writes.
     */
    private boolean _isDownloadMode;
    /**
     * On each tick, reads the active direction's byte counter. If the counter grew, it stores the
     * new total, writes the growth to the large date label with a "/s" suffix, and writes the
     * running total to that direction's bytes label. Example: previous 1000, now 5096 gives a
     * growth of 4096, which goes to byteToDisplayByteWithUnit; the two returned parts are joined
     * with a space. The runnable reposts itself every 2000 ms until endSynchronize removes it.
     */
    private final Runnable _runnable = new Runnable() {
        public void run() {
            if (_info != null) {
                int bytes;
                if (_isDownloadMode) {
                    bytes = _info.getBytesReceived();
                }
                else{
                    bytes = _info.getBytesSent();
                }

                int prevBytes = getPrevBytes();
                // A counter that stays the same or drops leaves the labels untouched, so the last
                // shown value stays on screen.
                if (bytes > prevBytes) {
                    setPrevBytes(bytes);

                    String[] readable = SizeCalculator.byteToDisplayByteWithUnit(bytes - prevBytes);

                    StringBuilder buffer = new StringBuilder(readable[0]).append(" ").append(readable[1]).append("/s");
                    _lastReplicationDateLabel.setText(buffer.toString());

                    String readableAllBytes = SizeCalculator.byteToDisplayByte(bytes);
                    if(_isDownloadMode) {
                        _downloadBytesLabel.setText(readableAllBytes);
                    }
                    else {
                        _uploadBytesLabel.setText(readableAllBytes);
                    }
                }
            }

            // Reposts even when _info is null, so the loop runs until removeCallbacks is called.
            _handler.postDelayed(this, 2000);
        }
    };

    /**
     * Each direction keeps its own last-seen total, so a switch of direction never compares
     * download bytes against upload bytes; beginSynchronize sets both to zero.
     */
    private int _prevDownloadBytes;
    private int _prevUploadBytes;
    private int getPrevBytes(){
        return _isDownloadMode ? _prevDownloadBytes: _prevUploadBytes;
    }

    private void setPrevBytes(int bytes) {
        if(_isDownloadMode) {
            _prevDownloadBytes = bytes;
        }
        else{
            _prevUploadBytes = bytes;
        }
    }

    /**
     * True from beginSynchronize until endSynchronize; gates the cancel button and the back-button
     * handling.
     */
    private boolean _isWhileReplication;
    /**
     * Start time that endSynchronize uses for the saved begin date and the displayed duration.
     */
    private Calendar _replicationStartDate;
    private SynchInfoRepository _synchInfoRepository;
    /**
     * Called by the configuration dialog when a server is chosen. It applies the server's language
     * to the UI. Only on a first replication with a super-user server does it enable the
     * choose-user menu and load the user list.
     */
    private final OnSynchronizationServerSet _synchServerSet = new OnSynchronizationServerSet() {
        @Override
        public void serverSet(SynchronizationServerInfo serverInfo) throws Exception {
            boolean firstReplication = isFirstReplication();
            boolean isSuperUser = serverInfo.isSuperUser();
            LanguageType language = serverInfo.getLanguageType();
            loadUITranslations(language);
            if(firstReplication && isSuperUser){
                _chooseUserMenu.setEnabled(true);
                fetchUserList();
            }
        }
    };

    /**
     * Menu handler that opens the user choice dialog; exceptions go to ExceptionHandler.
     */
    private View.OnClickListener _userListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showUserChooseDialog();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Opens the replication-log window through the application object.
     */
    private View.OnClickListener _replicationLogsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           Application.getInstance().getApplication().startActivity(WindowType.ReplicationLogs);
        }
    };

    /**
     * Callbacks for the task started in fetchUserList. Both first dismiss the progress dialog.
     * onOk loads the fetched users into the choice dialog and shows it; onError shows the details
     * in the error dialog, whose action retries the fetch.
     */
    private OnWebServiceResponse _onWebServiceResponse = new OnWebServiceResponse() {
        @Override
        public void onOk() throws Exception {
            _progressDialog.dismiss();
            List<UserIdentity> usersList = _userListTask.getUsersList();
            _userChoiceDialog.setUserList(usersList);
            _userChoiceDialog.show();
        }

        @Override
        public void onError(String details) throws Exception {
            _progressDialog.dismiss();
            _errorDialog.setMessage(details);
            _errorDialog.showDialog();
        }
    };
    /**
     * Returns true to consume the press. While a run is active it always returns false. Otherwise,
     * an empty database shows the close dialog, and an outdated script version reloads the
     * application; in any other case the press goes on to default handling.
     */
    private OnBackButtonPressed _backPressed = new OnBackButtonPressed() {
        @Override
        public boolean pressed() throws Exception {
            if(isFirstReplication() && !_isWhileReplication) {
                _closeDialog.show();
                return true;
            }
            if(isNeedReplicate() && !_isWhileReplication){
                logout();
                return true;
            }
            return false;
        }
    };
    /**
     * Read by setupUIWhileReplication to pick the update gauge icon and by endSynchronize, which
     * installs the update when it is true and then resets it.
     */
    private boolean _isUpdate = false;
    /**
     * Configuration menu handler; it goes through handleConfigClicked so a subclass can replace
     * the action.
     */
    private final View.OnClickListener _synchronizeConfigListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                handleConfigClicked();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Stores the login picked in the user choice dialog and, only when one was picked, sets it as
     * the service login. A null pick leaves _selectedUserLogin null, so the next replicate click
     * for a super user shows the dialog again.
     */
    private OnUserIdentityChoosed _userChoosed = new OnUserIdentityChoosed() {
        @Override
        public void userChoosed() {
            _selectedUserLogin = _userChoiceDialog.getSelectedUserLogin();
            if(_selectedUserLogin != null){
                _appInfo.setServiceLogin(_selectedUserLogin);
            }
        }
    };

    /**
     * Replicate click. With no selected server, it opens the configuration dialog. For a
     * super-user server with no chosen login, it opens the user dialog. Otherwise it destroys the
     * local database connector and forwards the click to the host listener. The close dialog's
     * replicate row also runs this path.
     */
    private final View.OnClickListener _clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ISynchronizationServerManager list = _serverList;
                if(list.getSelectedServer() == null) {
                    _configDialog.show();
                }
                else{
                    boolean isSuperUser = isSuperUser();
                    if(isSuperUser && _selectedUserLogin == null){
                        _userChoiceDialog.show();
                    }
                    else{
                        closeExistingDbConnection();

                        if (_synchClick != null)
                            _synchClick.onClick(v);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * The cancel image button forwards to the same host listener, but only while a run is active;
     * otherwise the click does nothing.
     */
    private final View.OnClickListener _cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_synchClick != null && _isWhileReplication)
                _synchClick.onClick(v);
        }
    };

    /**
     * Bound to the synch button after a successful run, when the button reads "OK". It first
     * queues the user-message container data. On a first replication it saves the login, updates
     * the previous user details, updates the database and reloads the application. When the script
     * version is current, it finishes the activity and reloads the cached dictionary. When the
     * script version is not current, it updates the database and reloads the application.
     */
    private final View.OnClickListener _okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                setShowUserMessageList();

                WaproMobileApplication application = Application.getInstance().getApplication();

                if(_firstReplication || Updater.isActualScriptVersion())
                {
                    if(_firstReplication){
                        saveLogin();
                        UserPreferences.getInstance().updatePreviousDetails();
                        Updater.updateDataBase();
                        application.reloadApplication();
                    }
                    else if(isNeedReplicate()){
                        application.reloadApplication();
                    }
                    else
                    {
                        ((BaseActivity) getContext()).finish();
                        application.reloadCachedDictionary();
                    }
                }
                else{
                    Updater.updateDataBase();
                    application.reloadApplication();
                }

            } catch (Exception e) {
                ExceptionHandler.handleExceptionCustomMessage(e, "Błąd podczas próby przejścia na okno logowania");
            }
        }
    };

    /**
     * Clear-database menu handler; it only shows the confirmation dialog, and the clearing itself
     * starts from _clearConfirmationClick.
     */
    private final View.OnClickListener _clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _clearConfirmationDialog.showDialog();
        }
    };

    /**
     * Confirmation action; it returns true whether clearDatabase started the thread or threw.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _clearConfirmationClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View button) {
            try {
                clearDatabase();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    /**
     * Update button click; handleUpdateClick is empty here and meant to be overridden.
     */
    private View.OnClickListener _updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                handleUpdateClick(v);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };
    /**
     * Error dialog action that repeats the user-list fetch.
     */
    private ZallaTia.Controls.Dialog.OnClickListener _tryAgainListener = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View button) {
            fetchUserList();
            return true;
        }
    };
    /**
     * Dialog shown by _onWebServiceResponse.onError; its message starts empty and is set with the
     * error details each time.
     */
    private void initializeErrorDialog(Context context) throws Exception {
        _errorDialog = new MessageDialog();
        _errorDialog.createDialog(context, ErrorText, "", R.drawable.error);
        _errorDialog.setActionButtonListener(_tryAgainListener);
        _errorDialog.setActionButtonText(TryAgainText);
    }

    /**
     * With a connection, cancels any running user-list task, shows a progress dialog and starts a
     * new NetworkTask whose result arrives in _onWebServiceResponse. Without a connection, it
     * opens the system settings screen instead: general settings from API 14, wireless settings
     * before that.
     */
    private void fetchUserList() {
        Context context = getContext();
        if (Connectivity.isConnected(context)) {
            if(_userListTask != null){
                _userListTask.cancel(true);
                _userListTask = null;
            }
            // ProgressDialog.show already displays the dialog; the style is changed afterwards and
            // show is called again.
            _progressDialog = ProgressDialog.show(getContext(), null, PleaseWaitText, true);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.show();
            _userListTask = new NetworkTask(_onWebServiceResponse, true);
            _userListTask.execute(NetworkTask.TaskType.UsersList);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            else context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    private void showUserChooseDialog() throws Exception {
        _userChoiceDialog.show();
    }

    /**
     * Destroys the connector for the configured database through the DataBaseManager singleton
     * before the click is passed to the host.
     */
    private void closeExistingDbConnection() throws Exception {
        DataBaseManager.getInstance(getContext()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
    }

    /**
     * True when Updater reports that the local script version is not current.
     */
    private boolean isNeedReplicate() {
        return !Updater.isActualScriptVersion();
    }

    /**
     * Copies the current login from the application info into user preferences; only a successful
     * save is logged.
     */
    private void saveLogin() {
        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        String login = appInfo.getLogin();

        UserPreferences prefs = UserPreferences.getInstance();
        boolean result = prefs.saveLogin(login);
        if(result){
            Logger.logMessage(Logger.LogType.Debug, "Zapisany login: " + login);
        }
    }

    /**
     * Shows a spinner dialog, then clears the database on a background thread, which dismisses the
     * dialog when it ends.
     */
    private void clearDatabase() throws Exception {
        _progressDialog = ProgressDialog.show(getContext(), null, DatabaseCleaningText + PleaseWaitText, true);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        startCleanDataBaseThread();
    }

    /**
     * Clears the database through the application object and resets state so the next run counts
     * as a first replication: configuration menu enabled, _firstReplication true, no selected
     * server, an empty server list, and a cleared configuration dialog. It then reloads the
     * application. On failure the dialog is dismissed and the exception is handled.
     */
    private void startCleanDataBaseThread(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Inside the anonymous Thread, this is the thread object, so the lock is taken on
                // the thread itself.
                synchronized (this) {
                    try {
                        // Thread has no getContext, so this call resolves to the enclosing view's
                        // context.
                        IApplication application = (IApplication)getContext().getApplicationContext();

                        application.clearDatabase();

                        _synchronizeConfig.setEnabled(true);
                        _firstReplication = true;
                        ISynchronizationServerManager list = _serverList;
                        list.setSelectedServer(null);
                        list.clear();
                        _configDialog.clearConfig();
                        application.reloadApplication();

                        if (_progressDialog.isShowing())
                            _progressDialog.dismiss();
                    } catch (Exception e) {
                        _progressDialog.dismiss();
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * The plain constructors only set the id and the menu list; the overloads that take a server
     * manager also run initialize, which all the UI state depends on.
     */
    public SynchronizeView(Context context) throws Exception {
        super(context);

        _guid = UUID.randomUUID();
        _menuItems = new ArrayList<>();
    }

    public SynchronizeView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        _guid = UUID.randomUUID();
        _menuItems = new ArrayList<>();
    }

    public SynchronizeView(Context context, ISynchronizationServerManager list) throws Exception {
        this(context);
        initialize(context, list);
    }

    public SynchronizeView(Context context, AttributeSet attrs, ISynchronizationServerManager list) throws Exception {
        this(context, attrs);
        initialize(context, list);
    }

    /**
     * Called by the host when a run starts. It keeps the screen on, marks the run as active,
     * records the start time, runs one speed tick and switches to the progress layout, which
     * schedules another tick.
     */
    public void beginSynchronize() {
        setKeepScreenOn(true);
        _isWhileReplication = true;
        _replicationStartDate = new GregorianCalendar();
        _runnable.run();
        _prevUploadBytes = 0;
        _prevDownloadBytes = 0;
        setupUIWhileReplication();
    }

    /**
     * Returns the field itself, so later enabled-state changes made by the setup methods act on
     * the same items.
     */
    @Override
    public List<MenuItem> getMenuItems() {
        return _menuItems;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    @Override
    public UUID getObjectId() {
        return _guid;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both report false.
     */
    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Ignored while setHardEnabled holds a value. Otherwise it applies the state and notifies the
     * enabled listener, whose exceptions go to ExceptionHandler.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if(_hardEnabled == null) {
            super.setEnabled(enabled);
            try {
                if (_enabledChanged != null)
                    _enabledChanged.enabledChanged(enabled);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Overridable hook that opens the configuration window.
     */
    protected void handleConfigClicked() throws Exception {
        Application application = Application.getInstance();
        application.getApplication().startActivity(WindowType.Configuration);
    }

    /**
     * Empty hook for subclasses that handle the update button.
     */
    protected void handleUpdateClick(View view) throws Exception { }

    /**
     * Auto-selects and saves the only server when the list holds exactly one. It wires the
     * configuration dialog and the back-button handler, then builds the menu, view and dialogs.
     * The dialogs must exist before loadUITranslations runs, because reloadUiWithTranslations
     * renames their titles and buttons and the close-list rows. On a first replication it applies
     * the default language and opens the configuration dialog unless one server was auto-selected.
     */
    private void initialize(Context context, ISynchronizationServerManager list) throws Exception {
        _serverList = list;
        // The context must be a BaseActivity, and an IActivity as cast below; any other context
        // fails the cast.
        _application = (WaproMobileApplication)((BaseActivity) context).getApplication();
        _appInfo = ApplicationContext.getInstance().getApplicationInfo();

        int quantity = list.count();
        if(quantity == 1){
            SynchronizationServerInfo serverInfo = _serverList.getServer(0);
            list.setSelectedServer(serverInfo);
            list.save();
        }
        _configDialog = new SynchronizationConfigDialog(getContext(), list);
        _configDialog.setOnSynchServerSet(_synchServerSet);
        _configDialog.setTitle(ChooseSystemText);
        ((IActivity)getContext()).setOnBackButtonPressed(_backPressed);

        // Cached once here; createSynchButton and the back handler query the database again.
        _firstReplication = isFirstReplication();

        // Raw pixel values, not scaled through DisplayMeasure like the other paddings.
        setPadding(20, 0, 20, 0);

        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        initializeMenu();
        initializeView(context);

        initializeCloseDialog(context);
        initializeClearDialog(context);
        initializeErrorDialog(context);
        initializeUserChoiceDialog(context);

        if(_firstReplication){
            loadUITranslations(DefaultLanguage);

            if(list.count() != 1) {
                _configDialog.show();
            }
        }
    }

    /**
     * Dialog shown by the back button on an empty database; it cannot be cancelled, so the user
     * has to pick replicate or logout from its list.
     */
    private void initializeCloseDialog(Context context) throws Exception {
        Dialog.Builder builder = new Dialog.Builder(context);
        builder.setTitle(DatabaseIsEmptyText);
        builder.setTitleIcon(context.getResources().getDrawable(R.drawable.warning));

        ListView list = createCloseOptionsList(context);
        builder.setContentView(list);
        _closeDialog = builder.create();
        _closeDialog.setCancelable(false);
    }

    private void initializeUserChoiceDialog(Context context) {
        _userChoiceDialog = new UserChoiceListDialog(context);
        _userChoiceDialog.setOnUserIdentityChoosed(_userChoosed);
    }

    /**
     * Builds a two-row list whose adapter order fixes positions 0 and 1 for _closeListListener;
     * the row texts are kept in fields so reloadUiWithTranslations can rename them.
     */
    private ListView createCloseOptionsList(Context context) {
        ListView list = new ListView(context);
        list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        list.setOnItemClickListener(_closeListListener);

        SynchronizationListAdapter adapter = new SynchronizationListAdapter(context);
        Resources resources = context.getResources();
        Drawable replIcon = resources.getDrawable(R.drawable.ico_replication);
        Drawable powerIcon = resources.getDrawable(R.drawable.ico_power_off);

        _replicateItem = new SynchronizationListAdapter.Item();
        _replicateItem.icon = replIcon;
        _replicateItem.text = ReplicateText;

        _logoutItem = new SynchronizationListAdapter.Item();
        _logoutItem.icon = powerIcon;
        _logoutItem.text = LogoutText;

        adapter.addItem(_replicateItem);
        adapter.addItem(_logoutItem);

        list.setAdapter(adapter);
        return list;
    }

    /**
     * Dismisses the dialog first, then acts on the row: position 0 runs the replicate click path
     * and position 1 reloads the application; any other position only dismisses.
     */
    AdapterView.OnItemClickListener _closeListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            _closeDialog.dismiss();
            switch(position) {
                case ReplicateItem:
                    _clickListener.onClick(view);
                    break;
                case LogoutItem:
                    logout();
                    break;
            }
        }
    };

    /**
     * Reloads the application through the application context.
     */
    private void logout() {
        IApplication application = (IApplication) getContext().getApplicationContext();
        application.reloadApplication();
    }

    /**
     * True when DatabaseInfo returns no rows.
     */
    private boolean isFirstReplication() throws Exception {
        return DatabaseInfo.find().isEmpty();
    }

    /**
     * The choose-user item starts disabled and is enabled by _synchServerSet for super-user
     * servers; the replication-log item starts enabled.
     */
    private void initializeMenu() {
        Context context = getContext();
        Resources resources = context.getResources();

        _clearDatabase = new MenuItem();
        _clearDatabase.setName(ClearDatabaseText);
        _clearDatabase.setOnClickListener(_clearListener);

        Drawable icon = resources.getDrawable(R.drawable.ico_clear_database);
        _clearDatabase.setImage(icon);
        _menuItems.add(_clearDatabase);

        icon = resources.getDrawable(R.drawable.ico_settings);
        _synchronizeConfig = new MenuItem();
        _synchronizeConfig.setName(SynchronizeConfigText);
        _synchronizeConfig.setImage(icon);
        _synchronizeConfig.setOnClickListener(_synchronizeConfigListener);

        _menuItems.add(_synchronizeConfig);

        icon = resources.getDrawable(R.drawable.ico_users);
        _chooseUserMenu = new MenuItem();
        _chooseUserMenu.setName(ChooseUserConfigText);
        _chooseUserMenu.setImage(icon);
        _chooseUserMenu.setOnClickListener(_userListener);
        _chooseUserMenu.setEnabled(false);

        _replicationLog = new MenuItem();
        _replicationLog.setName(ReplicationLogs);
        _replicationLog.setImage(getResources().getDrawable(R.drawable.ic_log_list));
        _replicationLog.setOnClickListener(_replicationLogsListener);
        _replicationLog.setEnabled(true);

        _menuItems.add(_replicationLog);
    }



    /**
     * Order matters here. createTopPanel builds _updateButton, which createUpdatePanel then adds,
     * and every panel must exist before setupUIBeforeReplication fills it. The update panel is
     * placed above the top and bottom panels.
     */
    private void initializeView(Context context) throws Exception {
        _contentLayout = new LinearLayout(context);
        _contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _isInDebug = Debug.isDebug();

        addView(_contentLayout);

        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        _contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        createTopPanel(context);
        createBottomPanel(context);
        createUpdatePanel(context);

        _contentLayout.addView(_updatePanel);
        _contentLayout.addView(_topPanel);
        _contentLayout.addView(_bottomPanel);

        setupUIBeforeReplication();

        initializeTimer(context);
    }

    /**
     * Empty; the speed timer runs through _handler and _runnable instead.
     */
    private void initializeTimer(Context context) {
    }

    /**
     * Writes the result of getVersionText into the update panel label.
     */
    private void updateVersionText() throws Exception {
        String version = getVersionText();
        _updateVersionLabel.setText(version);
    }
    private Label _updateVersionLabel;

    /**
     * Keeps the button's own vertical padding and replaces only the horizontal padding with the
     * scaled constant.
     */
    private void initializeUpdateButton(Context context) {
        _updateButton = new Button(context);
        _updateButton.setButtonStyle(ButtonStyle.Navy);
        _updateButton.setTextValue(UpdateButtonText);
        _updateButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _updateButton.setOnClickListener(_updateClickListener);

        int top = _updateButton.getPaddingTop();
        int bottom = _updateButton.getPaddingBottom();

        _updateButton.setPadding(UpdateButtonHorizontalPadding, top, UpdateButtonHorizontalPadding, bottom);
    }

    /**
     * Returns false, so each setup method takes the branch that hides the update panel.
     */
    private boolean checkIfIsNewerVersion() throws Exception {
        return false;
    }

    /**
     * Confirmation dialog whose action starts the clearing; reloadUiWithTranslations resets its
     * texts.
     */
    private void initializeClearDialog(Context context) throws Exception {
        _clearConfirmationDialog = new MessageDialog();
        _clearConfirmationDialog.createDialog(context, ClearDatabaseText, ClearText);
        _clearConfirmationDialog.setActionButtonListener(_clearConfirmationClick);
        _clearConfirmationDialog.setActionButtonText(ClearButtonText);
        _clearConfirmationDialog.setCancelButtonText(CancelButtonText);
    }

    private Panel _multimediaPanel;
    private Label _multimediaText;
    private CheckBox _multimediaCheck;

    /**
     * Creates a new gauge image on each call, but loads the four drawables only the first time,
     * storing them at the Icon*Index positions.
     */
    private void createGaugeImage(Context context) {
        Resources resources = context.getResources();

        _gauge = new ImageView(context);

        if(_gaugeDrawables == null) {
            Drawable[] drawables = new Drawable[4];
            drawables[IconNormalIndex] = resources.getDrawable(R.drawable.ico_rep_orange);
            drawables[IconOkIndex] = resources.getDrawable(R.drawable.ico_rep_green);
            drawables[IconErrorIndex] = resources.getDrawable(R.drawable.ico_rep_error);
            drawables[IconUpdateIndex] = resources.getDrawable(R.drawable.ico_rep_download);
            _gaugeDrawables = drawables;
        }
        _gauge.setImageDrawable(_gaugeDrawables[IconNormalIndex]);
    }

    /**
     * Row with a download icon, a text column that takes the remaining width through weight 1, and
     * the update button; initializeUpdateButton must have run first.
     */
    private void createUpdatePanel(Context context) {
        Resources resources = context.getResources();

        _updatePanel = new Panel(context);
        _updatePanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _updatePanel.setGravity(Gravity.CENTER_VERTICAL);
        _updatePanel.setPadding(0, IconTopPadding, 0, 0);

        ImageView icon = new ImageView(context);
        Drawable drawable = resources.getDrawable(R.drawable.download_icon);
        icon.setImageDrawable(drawable);

        Panel panel = new Panel(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.START);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Label updateText = new Label(context);
        updateText.setText(UpdateText);
        updateText.setTextColor(InformationPanelItemsTextColor);
        updateText.setPadding(Padding, 0, 0, 0);

        _updateVersionLabel = new Label(context);
        _updateVersionLabel.setTextColor(InformationPanelItemsTextColor);
        _updateVersionLabel.setTextSize(TableNameTextSize);
        _updateVersionLabel.setPadding(Padding, 0, 0, 0);

        panel.addView(updateText);
        panel.addView(_updateVersionLabel);

        _updatePanel.addView(icon);
        _updatePanel.addView(panel);
        _updatePanel.addView(_updateButton);
    }

    /**
     * White card that stacks the date panel (weight 0.4), a separator and the information panel
     * (weight 0.6). The debug panel is built here but added only by the progress layout.
     */
    private void createBottomPanel(Context context) {
        _bottomPanel = new Panel(context);
        _bottomPanel.setPadding(Padding * 2, BottomPanelPadding, Padding * 2, BottomPanelPadding);
        _bottomPanel.setOrientation(LinearLayout.VERTICAL);
        _bottomPanel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = BottomPanelPadding * 2;
        _bottomPanel.setLayoutParams(params);
        _bottomPanel.setBackgroundColor(Color.WHITE);

        //separator
        _separator = new ImageView(context);
        _separator.setImageResource(R.drawable.about_sep);
        _separator.setPadding(0, BottomPanelPadding, 0, 0);

        //top (date) panel
        _bottomDatePanel = new Panel(context);
        _bottomDatePanel.setOrientation(LinearLayout.VERTICAL);
        _bottomDatePanel.setGravity(Gravity.CENTER);
        _bottomDatePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.4f));

        Panel datePanel = new Panel(context);
        datePanel.setPadding(Padding * 2, Padding, Padding * 2, 0);
        datePanel.setGravity(Gravity.CENTER_HORIZONTAL);
        datePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        _lastReplicationLabel = new Label(context);
        _lastReplicationLabel.setTextSize(ReplicationTextSize);
        _lastReplicationLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        _lastReplicationLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);
        _lastReplicationLabel.setText(LastReplicationText);

        _speedTextLabel = new Label(context);
        _speedTextLabel.setPadding(Padding, 0, 0, 0);
        _speedTextLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _speedTextLabel.setTextSize(TableNameTextSize);
        _speedTextLabel.setTextColor(InformationPanelItemsTextColor);

        // Creates the large label on the first call and styles it; it must run before the label is
        // added to datePanel below.
        setupLastReplicationDateLabel(context);

        datePanel.addView(_lastReplicationDateLabel);
        datePanel.addView(_speedTextLabel);

        _bottomDatePanel.addView(_lastReplicationLabel);
        _bottomDatePanel.addView(datePanel);

        //add
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        createInformationPanel(context);
        _bottomPanel.addView(_informationPanel);
        if (_isInDebug)
            createDebugPanel(context);
    }

    /**
     * Row with a fixed caption and the current table name; updateStatus writes the name only when
     * this label exists.
     */
    private void createDebugPanel(Context context) {
        _debugPanel = new Panel(context);
        _debugPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        _debugPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _tableNameTextLabel = new Label(context);
        setupTableNameLabel(_tableNameTextLabel);
        _tableNameTextLabel.setText(TableNameText);
        _tableNameTextLabel.setPadding(0, 0, Padding, 0);
        _tableNameLabel = new Label(context);
        _tableNameLabel.setSingleLine();
        setupTableNameLabel(_tableNameLabel);

        _debugPanel.addView(_tableNameTextLabel);
        _debugPanel.addView(_tableNameLabel);
    }

    /**
     * Shared style for both debug labels.
     */
    private void setupTableNameLabel(Label label) {
        label.setTextSize(TableNameTextSize);
        label.setTextColor(ColorManager.InfoColorText);
    }

    /**
     * Three columns side by side: captions, values (download and upload as "current / from /
     * total" rows plus the duration) and the bracketed byte totals. Rows line up by position, so
     * the columns must keep the same download-then-upload order.
     */
    private void createInformationPanel(Context context) {
        _informationPanel = new Panel(context);
        _informationPanel.setPadding(Padding, 0, Padding, 0);
        _informationPanel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
        params.topMargin = BottomPanelPadding * 2;
        _informationPanel.setLayoutParams(params);
        //texts
        _downloadTextLabel = new Label(context);
        setupDetailsTextLabel(_downloadTextLabel);
        //detail panels
        _downloadPanel = new Panel(context);
        _downloadPanel.setOrientation(LinearLayout.HORIZONTAL);
        //add details
        _downloadCurrentLabel = new Label(context);
        setupDetailsLabel(_downloadCurrentLabel);
        _downloadFromLabel = new Label(context);
        setupDetailsLabel(_downloadFromLabel);
        _downloadFromLabel.setPadding(Padding, 0, Padding, 0);
        _downloadTotalLabel = new Label(context);
        setupDetailsLabel(_downloadTotalLabel);
        _downloadPanel.addView(_downloadCurrentLabel);
        _downloadPanel.addView(_downloadFromLabel);
        _downloadPanel.addView(_downloadTotalLabel);

        _uploadTextLabel = new Label(context);
        setupDetailsTextLabel(_uploadTextLabel);
        _uploadPanel = new Panel(context);
        _uploadPanel.setOrientation(LinearLayout.HORIZONTAL);
        _uploadCurrentLabel = new Label(context);
        setupDetailsLabel(_uploadCurrentLabel);
        _uploadFromLabel = new Label(context);
        setupDetailsLabel(_uploadFromLabel);
        _uploadFromLabel.setPadding(Padding, 0, Padding, 0);
        _uploadTotalLabel = new Label(context);
        setupDetailsLabel(_uploadTotalLabel);
        _uploadPanel.addView(_uploadCurrentLabel);
        _uploadPanel.addView(_uploadFromLabel);
        _uploadPanel.addView(_uploadTotalLabel);

        _timeTextLabel = new Label(context);
        setupDetailsTextLabel(_timeTextLabel);
        _timeLabel = new Label(context);
        setupDetailsLabel(_timeLabel);

        //bytes
        _downloadBytesPanel = new Panel(context);
        _downloadBytesPanel.setOrientation(LinearLayout.HORIZONTAL);
        _downloadBytesPanel.setPadding(Padding, 0, 0, 0);
        _downloadBytesLeftBracketLabel = new Label(context);
        setupBytesTextLabel(_downloadBytesLeftBracketLabel);
        _downloadBytesLabel = new Label(context);
        setupBytesTextLabel(_downloadBytesLabel);
        _downloadBytesRightBracketLabel = new Label(context);
        setupBytesTextLabel(_downloadBytesRightBracketLabel);
        _downloadBytesPanel.addView(_downloadBytesLeftBracketLabel);
        _downloadBytesPanel.addView(_downloadBytesLabel);
        _downloadBytesPanel.addView(_downloadBytesRightBracketLabel);

        _uploadBytesPanel = new Panel(context);
        _uploadBytesPanel.setOrientation(LinearLayout.HORIZONTAL);
        _uploadBytesPanel.setPadding(Padding, 0, 0, 0);
        _uploadBytesLeftBracketLabel = new Label(context);
        setupBytesTextLabel(_uploadBytesLeftBracketLabel);
        _uploadBytesLabel = new Label(context);
        setupBytesTextLabel(_uploadBytesLabel);
        _uploadBytesRightBracketLabel = new Label(context);
        setupBytesTextLabel(_uploadBytesRightBracketLabel);
        _uploadBytesPanel.addView(_uploadBytesLeftBracketLabel);
        _uploadBytesPanel.addView(_uploadBytesLabel);
        _uploadBytesPanel.addView(_uploadBytesRightBracketLabel);

        Panel textPanel = new Panel(context);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        textPanel.addView(_downloadTextLabel);
        textPanel.addView(_uploadTextLabel);
        textPanel.addView(_timeTextLabel);

        Panel detailsPanel = new Panel(context);
        detailsPanel.setOrientation(LinearLayout.VERTICAL);
        detailsPanel.addView(_downloadPanel);
        detailsPanel.addView(_uploadPanel);
        detailsPanel.addView(_timeLabel);

        Panel bytesPanel = new Panel(context);
        bytesPanel.setOrientation(LinearLayout.VERTICAL);
        bytesPanel.addView(_downloadBytesPanel);
        bytesPanel.addView(_uploadBytesPanel);

        _informationPanel.addView(textPanel);
        _informationPanel.addView(detailsPanel);
        _informationPanel.addView(bytesPanel);
    }

    /**
     * Value labels: start-aligned, in the primary color.
     */
    private void setupDetailsLabel(Label label) {
        label.setGravity(Gravity.START);
        label.setTextSize(DetailsTextSize);
        label.setTextColor(InformationPanelItemsTextColor);
    }

    /**
     * Caption labels: end-aligned with right padding, so each caption sits against its value
     * column.
     */
    private void setupDetailsTextLabel(Label label) {
        label.setGravity(Gravity.END);
        label.setPadding(0, 0, Padding, 0);
        label.setTextSize(DetailsTextSize);
        label.setTextColor(ColorManager.InfoColorText);
    }

    /**
     * Style for the bracket and byte-total labels in the third column.
     */
    private void setupBytesTextLabel(Label label) {
        label.setTextSize(DetailsTextSize);
        label.setTextColor(InformationPanelItemsTextColor);
    }

    /**
     * Progress row with a cancel image button followed by the bar. The pressed drawable is mutated
     * before tinting so the tint does not also change the normal drawable, which shares the same
     * resource state.
     */
    private void createProgressBar(Context context) {
        Resources resources = context.getResources();
        _progressBarPanel = new LinearLayout(context);
        _progressBarPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _progressBarPanel.setPadding(0, ProgressbarTopPadding, 0, ProgressbarBottomPadding);
        _progressBarPanel.setGravity(Gravity.CENTER_VERTICAL);

        _cancelButton = new ImageButton(context);
        Drawable normal = resources.getDrawable(R.drawable.ico_rep_cancel);
        Drawable pressed = resources.getDrawable(R.drawable.ico_rep_cancel);
        pressed = pressed.mutate();
        pressed = BinaryService.getInstance().setTint(pressed, ColorManager.ColorPrimaryDark);
        Drawable state = ViewStateFactory.createStates(normal, pressed);
        _cancelButton.setBackground(state);

        _cancelButton.setOnClickListener(_cancelListener);


        _progress = new ProgressBar(context);

        _progress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        Drawable progressbarBackground = resources.getDrawable(R.drawable.ico_rep_progress_grey);
        _progress.setBackgroundDrawable(progressbarBackground);
        Drawable drawable = resources.getDrawable(R.drawable.ico_rep_progress_green);
        _progress.setProgressDrawable(drawable);

        _progressBarPanel.addView(_cancelButton);
        _progressBarPanel.addView(_progress);
    }

    /**
     * Creates the label only once, but restyles it and loads the digital font from assets on every
     * call.
     */
    private void setupLastReplicationDateLabel(Context context) {
        if(_lastReplicationDateLabel == null) {
            _lastReplicationDateLabel = new Label(context);
            _lastReplicationDateLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            _lastReplicationDateLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        _lastReplicationDateLabel.setTextSize(ReplicationDateTextSize);
        _lastReplicationDateLabel.setTextColor(ReplicationDateColor);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ds_digit.ttf");
        _lastReplicationDateLabel.setTypeface(tf);
    }

    /**
     * Creates the repository on first use, reads the last replication row and shows its end date,
     * byte counts and duration. Example: begin 10:00:00 and end 10:02:30 give 150000 ms. With no
     * row, the labels keep their current text.
     */
    private void loadReplicationInfo() throws Exception {
        if(_synchInfoRepository == null) {
            _synchInfoRepository = new SynchInfoRepository(null);
        }
        DataRow dataRow = _synchInfoRepository.getLastReplicationInfo();
        if(dataRow != null) {
            String strLastSynchDateBegin = dataRow.getValueAsString("LastSynchDateBegin");
            String strLastSynchDateEnd = dataRow.getValueAsString("LastSynchDateEnd");
            Integer lastUploadBytes = dataRow.getValueAsInt("LastUploadBytes");
            Integer lastDownloadBytes = dataRow.getValueAsInt("LastDownloadBytes");

            Date dateEnd = SqlDateFormatter.parse(strLastSynchDateEnd);
            Date dateBegin = SqlDateFormatter.parse(strLastSynchDateBegin);

            long duration = dateEnd.getTime() - dateBegin.getTime();

            showReplicationInfo(dateEnd, lastUploadBytes, lastDownloadBytes, duration);
        }
    }

    /**
     * A null date, or one not after the epoch, counts as no replication: all values are cleared
     * and the date label shows the no-replication text. Otherwise the byte values go into the
     * "current" labels, with "from" and "total" blanked. The date label is written only in the
     * Before state, because the other layouts hide it or use it for speed.
     */
    private void showReplicationInfo(Date date, Integer lastUploadBytes, Integer lastDownloadBytes, long duration) {
        Date nullDate = new Date(0);
        if(date != null && date.after(nullDate)) {
            String strDate = ValueFormatter.formatDateValue(date, ReplicationDateFormat);
            String uploadBytes = SizeCalculator.byteToDisplayByte(lastUploadBytes);
            String downloadBytes = SizeCalculator.byteToDisplayByte(lastDownloadBytes);
            String timeDuration = DateCalculator.milisecondsToDisplayHour(duration, true);

            _uploadCurrentLabel.setText(uploadBytes);
            _uploadFromLabel.setText("");
            _uploadTotalLabel.setText("");
            _downloadCurrentLabel.setText(downloadBytes);
            _downloadFromLabel.setText("");
            _downloadTotalLabel.setText("");
            _timeLabel.setText(timeDuration);
            if(_viewState.equals(SynchViewState.Before)){
                _lastReplicationDateLabel.setText(strDate);
            }
        }
        else {
            _uploadCurrentLabel.setText("");
            _uploadFromLabel.setText("");
            _uploadTotalLabel.setText("");
            _downloadCurrentLabel.setText("");
            _downloadFromLabel.setText("");
            _downloadTotalLabel.setText("");
            _lastReplicationDateLabel.setText(NoReplicationText);
            _timeLabel.setText("");
        }
    }

    /**
     * Creates the repository on first use and stores the begin and end dates, both byte counts and
     * the result code; the last argument is passed as false.
     */
    private void saveReplicationInfo(Date beginDate, Date endDate, int uploadBytes, int downloadBytes, int replicationResult) throws Exception {
        if(_synchInfoRepository == null) {
            _synchInfoRepository = new SynchInfoRepository(null);
        }
        _synchInfoRepository.updateReplicationInfo(beginDate, endDate, uploadBytes, downloadBytes, replicationResult, false);
    }

    /**
     * True when a last-replication row exists; isFirstReplication checks DatabaseInfo instead.
     */
    private boolean isFirstReplicationDone() throws Exception {
        if(_synchInfoRepository == null) {
            _synchInfoRepository = new SynchInfoRepository(null);
        }
        return  _synchInfoRepository.getLastReplicationInfo() != null;
    }

    /**
     * For a super-user server, the button is disabled once the database is not empty. Otherwise it
     * follows the observed blocked flag. firstReplicationDone is read once here and captured by
     * the observer, so later runs do not change it.
     */
    private void createSynchButton(Context context) throws Exception {
        boolean firstReplicationDone = isFirstReplicationDone();
        boolean isSuperUser = isSuperUser();

        _synchButtonPanel = new Panel(context);
        _synchButtonPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _synchButtonPanel.setPadding(0, ProgressbarTopPadding, 0, 0);

        _synchButtonPanel.setOrientation(LinearLayout.VERTICAL);

        _synchButton = new Button(context);
        _synchButton.setButtonStyle(ButtonStyle.Navy);
        _synchButton.setTextValue(ReplicateText);
        _synchButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _synchButton.setOnClickListener(_clickListener);

        _synchButtonPanel.addView(_synchButton);

        if(!isFirstReplication() && isSuperUser) {
            _synchButton.setEnabled(false);
        }
        else {
            // The observer is bound to the activity's lifecycle, so LiveData stops calling it when
            // that activity is destroyed.
            WaproMobileApplication.isReplicationBlocked().observe((AppCompatActivity) context, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean blocked) {
                    // Example: a stored row and blocked false give enabled; no stored row gives
                    // disabled unless the button already reads "OK", which keeps the success
                    // button usable.
                    boolean canBeEnable = (firstReplicationDone && !blocked) || _synchButton.getTextValue().equals("OK");
                    _synchButton.setEnabled(canBeEnable);
                 }
            });

        }
    }

    /**
     * False when there is no manager or no selected server.
     */
    private boolean isSuperUser() {
        boolean isSuperUser = false;
        ISynchronizationServerManager list = _serverList;
        if(list != null) {
            SynchronizationServerInfo server = list.getSelectedServer();
            if(server != null) {
                isSuperUser = server.isSuperUser();
            }
        }
        return isSuperUser;
    }

    /**
     * Builds the gauge, the synch button panel, the progress row and the multimedia panel, but
     * adds only the gauge; each setup method rebuilds the children. The update button is created
     * last, for createUpdatePanel.
     */
    private void createTopPanel(Context context) throws Exception {
        _topPanel = new Panel(context);
        _topPanel.setOrientation(LinearLayout.VERTICAL);
        _topPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _topPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        _topPanel.setPadding(TopPanelHPadding, IconTopPadding, TopPanelHPadding, 0);

        createGaugeImage(context);
        createSynchButton(context);
        createProgressBar(context);
        createMultimediaPanel(context);

        _topPanel.addView(_gauge);

        initializeUpdateButton(context);
    }

    /**
     * Bar position: set to 1 at Connection, incremented for each table step, and set to the bar
     * maximum at End.
     */
    private int _progressStep = 0;
    private ImageButton _cancelButton;

    /**
     * Stops the speed timer in every case. On Ok it saves and shows the run's dates, bytes and
     * duration, and switches to the success layout. It then clears shared preferences after a
     * first replication, posts the document notification for the MobileStorekeeper variant, and
     * installs an update when _isUpdate is set. Any other state shows the error layout. Screen-on
     * is released last.
     */
    private void endSynchronize(ReplicationState state, int downloadBytes, int uploadBytes) throws Exception {
        _isWhileReplication = false;

        _handler.removeCallbacks(_runnable);

        if(state.equals(ReplicationState.Ok)) {
            Calendar endDate = new GregorianCalendar();
            Date date = endDate.getTime();
            Date startDate = _replicationStartDate.getTime();

            saveReplicationInfo(startDate, date, uploadBytes, downloadBytes, state.getValue());

            // Milliseconds since beginSynchronize; for example, a start at 12:00:00.000 and an end
            // at 12:01:05.500 give 65500.
            long duration = endDate.getTimeInMillis() - _replicationStartDate.getTimeInMillis();
            showReplicationInfo(date, uploadBytes, downloadBytes, duration);
            _lastReplicationDateLabel.setTextColor(ReplicationDateColorAfter);
            setupUIAfterValidReplication();
            if (_firstReplication){
                WaproMobileApplication application = Application.getInstance().getApplication();
                SharedPreferencesManager manager = new SharedPreferencesManager(application.getApplicationContext());
                manager.clearAllData();
            }

            if(Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                ShowPushNotificationsIfExist();
            }
            if(_isUpdate) {
                installApplication();
            }
            _isUpdate = false;
        }
        else {
            setupUIOnError();
        }
        setKeepScreenOn(false);
    }

    /**
     * Counts documents in KReceivedForEdit status. With at least one, it ensures the channel
     * exists and posts a notification that opens the warehouse document window. The fixed id 1
     * means each new notice replaces the previous one.
     */
    private void ShowPushNotificationsIfExist() throws Exception {

        WaproMobileApplication application = Application.getInstance().getApplication();

        DocumentRepository repository = new DocumentRepository(null);
        int documentCount = repository.countDocumentByStatus(DocumentStatus.KReceivedForEdit.getValue());

        if(documentCount > 0)
        {
            createNotificationChannel(application);
            // API 31 and above require a mutability flag on a PendingIntent; FLAG_UPDATE_CURRENT
            // refreshes an existing intent with the same request code.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            int requestCode = 0;
            PendingIntent pendingIntent = PendingIntent.getActivity(application.getApplicationContext(), requestCode, application.getIntent(WindowType.WarehouseDocument, false),flag);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(application.getApplicationContext(), ChannelId)
                    .setSmallIcon(R.drawable.app_ico)
                    .setContentTitle("Dokumenty do weryfikacji - " + String.valueOf(documentCount))
                    .setContentText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz.")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz."))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(application.getApplicationContext());
            int notificationId = 1;
            notificationManager.notify(notificationId, builder.build());

        }
    }

    /**
     * Used by both the channel and the builder; on API 26 and above they must match for the
     * notification to appear.
     */
    private static final String ChannelId = "1";
    /**
     * Notification channels exist only from API 26; creating a channel whose id already exists
     * does not make a second channel.
     */
    private void createNotificationChannel(WaproMobileApplication application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "CharSequenceName";
            String description = "Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(ChannelId, channelName, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = _application.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Success layout. All menu items are enabled except user choice. The synch button is rebound
     * to _okListener with the text "OK", the gauge shows the ok icon, and the summary rows are
     * shown without speed or bracketed bytes. The debug panel is removed.
     */
    private void setupUIAfterValidReplication() throws Exception {
        _viewState = SynchViewState.After;
        _clearDatabase.setEnabled(true);
        _synchronizeConfig.setEnabled(true);
        _chooseUserMenu.setEnabled(false);
        _replicationLog.setEnabled(true);
        // After creation, this is the only place that changes the button's listener.
        _synchButton.setOnClickListener(_okListener);
        _synchButton.setText("OK");
        _gauge.setImageDrawable(_gaugeDrawables[IconOkIndex]);
        if(checkIfIsNewerVersion()) {
            _updatePanel.setVisible(true);
            updateVersionText();
        }
        else{
            _updatePanel.setVisible(false);
        }

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        _topPanel.addView(_synchButtonPanel);
        _topPanel.addView(_multimediaPanel);
        _lastReplicationLabel.setText(SynchronizeFinishOkText);
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);
        _lastReplicationLabel.setTextSize(18);
        _speedTextLabel.setVisibility(GONE);
        _lastReplicationDateLabel.setVisibility(GONE);
        _bottomPanel.removeAllViews();
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        _bottomPanel.addView(_informationPanel);

        _speedTextLabel.setText("");

        // Restores the captions that setupUIWhileReplication changed to packet texts.
        _downloadTextLabel.setText(DownloadText);
        _uploadTextLabel.setText(UploadText);
        _timeTextLabel.setText(TimeText);

        _downloadBytesPanel.setVisibility(VISIBLE);
        _uploadBytesPanel.setVisibility(VISIBLE);
        _downloadTextLabel.setVisibility(VISIBLE);


        _downloadBytesLeftBracketLabel.setText("");
        _downloadBytesLabel.setText("");
        _downloadBytesRightBracketLabel.setText("");
        _uploadBytesLeftBracketLabel.setText("");
        _uploadBytesLabel.setText("");
        _uploadBytesRightBracketLabel.setText("");
        _timeTextLabel.setVisibility(VISIBLE);
        _timeLabel.setVisibility(VISIBLE);

        _updateButton.setEnabled(true);

        _multimediaPanel.setClickable(true);

        if (_isInDebug) {
            _bottomPanel.removeView(_debugPanel);
        }
    }

    /**
     * Hands the update installation to the application object.
     */
    private void installApplication() throws Exception {
        IApplication application = (IApplication) getContext().getApplicationContext();
        application.updateApplication();
    }

    /**
     * Starting layout. It shows the gauge and the button panel, disables the button with a toast
     * in demo mode, resets the heading, shows the date and speed labels and loads the last stored
     * replication. Captions are set only when this is not a first replication.
     */
    private void setupUIBeforeReplication() throws Exception {
        _viewState = SynchViewState.Before;
        boolean checkIfIsNewerVersion = checkIfIsNewerVersion();

        if(checkIfIsNewerVersion) {
            _updatePanel.setVisible(true);
            updateVersionText();
        }
        else{
            _updatePanel.setVisible(false);
        }
        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        _synchButton.setTextValue(ReplicateText);

        boolean isDemo = _application.isDemoVersion();
        _synchButton.setEnabled(!isDemo);

        showDemoInformation(isDemo);

        _multimediaText.setText(MultimediaText);

        _gauge.setImageDrawable(_gaugeDrawables[IconNormalIndex]);
        _topPanel.addView(_synchButtonPanel);

        _topPanel.addView(_multimediaPanel);

        _lastReplicationLabel.setText(LastReplicationText);

        _speedTextLabel.setVisibility(VISIBLE);
        _lastReplicationDateLabel.setVisibility(VISIBLE);
        loadReplicationInfo();

        if(!_firstReplication) {
            _downloadTextLabel.setText(DownloadText);
            _uploadTextLabel.setText(UploadText);
            _timeTextLabel.setText(TimeText);
        }

    }

    private void showDemoInformation(boolean isDemo) {
        if(isDemo) {
            Toast.makeText(getContext(), DemoInformation, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Progress layout. It disables every menu item, swaps the button panel for the progress row,
     * resets both counters to "0 from 0", shows the speed heading and adds the debug panel in
     * debug builds. It schedules the speed runnable after 1000 ms.
     */
    private void setupUIWhileReplication() {
        _viewState = SynchViewState.While;
        _clearDatabase.setEnabled(false);
        _synchronizeConfig.setEnabled(false);
        _chooseUserMenu.setEnabled(false);
        _replicationLog.setEnabled(false);

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        // The update icon is used when the run also carries an application update.
        if(_isUpdate) {
            _gauge.setImageDrawable(_gaugeDrawables[IconUpdateIndex]);
        }
        else{
            _gauge.setImageDrawable(_gaugeDrawables[IconNormalIndex]);
        }

        _topPanel.addView(_progressBarPanel);

        _topPanel.addView(_multimediaPanel);

        _bottomPanel.removeAllViews();
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        _bottomPanel.addView(_informationPanel);

        _downloadBytesPanel.setVisibility(VISIBLE);
        _uploadBytesPanel.setVisibility(VISIBLE);
        _downloadTextLabel.setVisibility(VISIBLE);

        _speedTextLabel.setText("b/s");
        _lastReplicationDateLabel.setText("0");
        _lastReplicationLabel.setText(DownloadSpeedText);
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);
        _speedTextLabel.setVisibility(VISIBLE);
        _lastReplicationDateLabel.setVisibility(VISIBLE);

        _downloadTextLabel.setText(DownloadPacketsText);
        _uploadTextLabel.setText(UploadPacketsText);

        _downloadCurrentLabel.setText("0");
        _downloadFromLabel.setText(FromText);
        _downloadTotalLabel.setText("0");
        _downloadPanel.setGravity(Gravity.START);

        _uploadCurrentLabel.setText("0");
        _uploadFromLabel.setText(FromText);
        _uploadTotalLabel.setText("0");
        _uploadPanel.setGravity(Gravity.START);
        _timeTextLabel.setVisibility(GONE);
        _timeLabel.setVisibility(GONE);

        if (_isInDebug){
            _bottomPanel.addView(_debugPanel);
            _tableNameTextLabel.setText(TableNameText);
        }

        if(_synchButtonPanel.getParent() != null) {
            _contentLayout.removeView(_synchButtonPanel);
        }
        _updateButton.setEnabled(false);

        // The multimedia choice is locked while the run is active.
        _multimediaPanel.setClickable(false);

        _handler.postDelayed(_runnable, 1000);
    }

    /**
     * Error layout. It re-enables the menus, with user choice only for super users, shows the
     * error gauge icon and the try-again button text, and sets the failure heading. Speed, date
     * and byte brackets are hidden. Every counter is blanked except _downloadCurrentLabel, which
     * updateStatus has just filled with the error text.
     */
    private void setupUIOnError() {
        _viewState = SynchViewState.OnError;
        _clearDatabase.setEnabled(true);
        _synchronizeConfig.setEnabled(true);
        _chooseUserMenu.setEnabled(isSuperUser());
        _replicationLog.setEnabled(true);
        _gauge.setImageDrawable(_gaugeDrawables[IconErrorIndex]);

        _synchButton.setText(TryAgainText);

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        _topPanel.addView(_synchButtonPanel);
        _topPanel.addView(_multimediaPanel);

        _bottomPanel.removeAllViews();
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        _bottomPanel.addView(_informationPanel);

        _lastReplicationLabel.setText(SynchronizeFinishErrorText);
        _lastReplicationLabel.setTextSize(ErrorMessageSize);
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);

        _speedTextLabel.setVisibility(GONE);
        _lastReplicationDateLabel.setVisibility(GONE);

        //visibility gone
        _downloadBytesPanel.setVisibility(GONE);
        _uploadBytesPanel.setVisibility(GONE);
        // Centers the download row, which now holds the error message.
        _downloadPanel.setGravity(Gravity.CENTER);

        _downloadTextLabel.setVisibility(GONE);
        _downloadTextLabel.setText("");
        _downloadBytesLeftBracketLabel.setText("");
        _downloadBytesLabel.setText("");
        _downloadBytesRightBracketLabel.setText("");
        _uploadCurrentLabel.setText("");
        _uploadFromLabel.setText("");
        _uploadTotalLabel.setText("");
        _uploadTextLabel.setText("");
        _uploadBytesLeftBracketLabel.setText("");
        _uploadBytesLabel.setText("");
        _uploadBytesRightBracketLabel.setText("");
        _timeTextLabel.setText("");
        _timeLabel.setText("");

        _multimediaPanel.setClickable(true);

        if (_isInDebug)
            _bottomPanel.removeView(_debugPanel);
    }

    /**
     * State of the multimedia check box, which starts checked.
     */
    public boolean isMultimediaChecked() {
        return _multimediaCheck.isChecked();
    }

    /**
     * Picks a Locale for the server language, falling back to English for any value not listed,
     * and keeps it in _currentLocale for getErrorText. It then switches the resources
     * configuration, rebuilds the texts and restores the saved locale.
     */
    private void loadUITranslations(LanguageType language) throws Exception {
        Resources resources = getResources();
        _currentLocale =  null;
        switch(language) {
            case English:
                _currentLocale = Locale.ENGLISH;
                break;
            case Polish:
                _currentLocale = new Locale("pl");
                break;
            case Deutch:
                _currentLocale = new Locale("de");
                break;
            default:
                _currentLocale = Locale.ENGLISH;
                break;
        }

		DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration conf = resources.getConfiguration();
        Locale saveLocale = conf.locale;
        conf.locale = _currentLocale;
        resources.updateConfiguration(conf, dm);
        // Runs between the two updateConfiguration calls, so any resource lookups inside it use
        // the chosen locale.
        reloadUiWithTranslations();
        conf.locale = saveLocale;
        resources.updateConfiguration(conf, dm);
	}

    /**
     * Pushes the current text fields into the window title, the close-list rows, the menu items
     * and all four dialogs. It then re-runs the setup method for _viewState so the visible layout
     * picks up the texts.
     */
    private void reloadUiWithTranslations() throws Exception {
        ((IActivity) getContext()).setWindowTitle(ReplicationTitleText);
        _replicateItem.text = ReplicateText;
        _logoutItem.text = LogoutText;
        _clearDatabase.setName(ClearDatabaseText);
        _chooseUserMenu.setName(ChooseUserConfigText);
        _replicationLog.setName(ReplicationLogs);
        if(_synchronizeConfig != null) {
            _synchronizeConfig.setName(SynchronizeConfigText);
        }
        updateVersionText();
        _closeDialog.setWindowTitle(DatabaseIsEmptyText);
        _closeDialog.setCancelButtonText(CancelButtonText);

        _configDialog.setTitle(ChooseSystemText);
        _configDialog.setCancelButtonText(CancelButtonText);

        _clearConfirmationDialog.setDialogTitle(ClearDatabaseText);
        _clearConfirmationDialog.setMessage(ClearText);
        _clearConfirmationDialog.setActionButtonText(ClearButtonText);
        _clearConfirmationDialog.setCancelButtonText(CancelButtonText);
        _userChoiceDialog.setTitle(ChooseUserConfigText);
        _userChoiceDialog.setCancelButtonText(CancelButtonText);

        _errorDialog.setActionButtonText(TryAgainText);
        _errorDialog.setCancelButtonText(CancelButtonText);
        _errorDialog.setDialogTitle(ErrorText);

        switch (_viewState) {
            case Before:
                setupUIBeforeReplication();
                break;
            case While:
                setupUIWhileReplication();
                break;
            case After:
                setupUIAfterValidReplication();
                break;
            case OnError:
                setupUIOnError();
                break;
        }
    }

    /**
     * Null until loadUITranslations runs; getErrorText sets it to Polish if it is still null.
     */
    private Locale _currentLocale;

    /**
     * Maps a replication state to a string resource. Several protocol and server states share the
     * system-error string, and unlisted states use the other-error string. The string is read
     * under _currentLocale, and the original locale is restored before returning. Some messages
     * get extra data: license errors append the app label, authentication formats the login and
     * stored system id, permission formats the login, and system errors append the numeric code
     * and state name.
     */
    private String getErrorText(ReplicationState error) {
        Resources resources = getResources();
        if (_currentLocale == null) {
            _currentLocale = new Locale("pl");
        }

        int error_id;
        switch (error) {
            case DemoVersionEndError:
                error_id = R.string.DemoVersionEndError;
                break;
            case UserBreakError:
                error_id = R.string.UserBreakError;
                break;
            case DeviceUnknown:
                error_id = R.string.DeviceUnknown;
                break;
            case DeviceNotRegistered:
                error_id = R.string.DeviceNotRegistered;
                break;
            case UserNotRegistered:
                error_id = R.string.UnregisteredUser;
                break;
            case NoProperLicence:
                error_id = R.string.NoProperLicence;
                break;
            case PermissionDenied:
                error_id = R.string.NoApplicationPermission;
                break;
            case SqlError:
                error_id = R.string.DatabaseError;
                break;
            case DatabaseError:
                error_id = R.string.DbError;
                break;
            case AuthenticationError:
                error_id = R.string.AuthenticationError;
                break;
            case ConnectionError:
                error_id = R.string.ConnectionError;
                break;
            // Both spellings map to the same message.
            case ComunicationError:
            case CommunicationError:
                error_id = R.string.ComunicationError;
                break;
            case BadResponseError:
                error_id = R.string.BadResponseError;
                break;
            case ApplicationVersionUnsupported:
                error_id = R.string.ApplicationVersionUnsupported;
                break;
            case CentralApplicationVersionError:
                error_id = R.string.CentralApplicationVersionError;
                break;
            case LicenseAmountOverrunError:
                error_id = R.string.LicenseAmountOverrunError;
                break;
            case RemoveTriggersError:
                error_id = R.string.RemoveTriggersError;
                break;
            case RestoreTriggersError:
                error_id = R.string.RestoreTriggersError;
                break;

            case AfterDownloadError:
                error_id = R.string.SynchDateSetError;
                break;
            case AfterUploadError:
                error_id = R.string.SynchStateSetError;
                break;
            case Warning:
                error_id = R.string.Warning;
                break;
            case TimeOutError:
                error_id = R.string.TimeOutError;
                break;
            case UnknownDataProtocol:
            case UnknownCommunicationProtocol:
            case NoScriptForEvent:
            case ScriptReturnNoData:
            case IllegalArgumentCount:
            case IllegalArgumentType:
            case IncorrectClientRequest:
            case SystemError:
            case CommunicationProtocolError:
            case LogicalServerError:
            case ComunicationTypeError:
            case ProviderTypeError:
            case UnknownCommandType:
            case DataTransferProtocolVersionError:
            case CommunicationProtocolVersionError:
                error_id = R.string.SystemError;
                break;
            default:
                error_id = R.string.OtherError;
                break;
        }

        DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration conf = resources.getConfiguration();
        Locale savedLocale = conf.locale;
        conf.locale = _currentLocale;
        resources.updateConfiguration(conf, dm);
        String displayError = resources.getString(error_id);
        if(error == ReplicationState.NoProperLicence) {
            displayError += " " + _application.getApplicationInfo().loadLabel(_application.getPackageManager());
        }
        else if(error_id == R.string.AuthenticationError) {
            WaproMobileApplication application = Application.getInstance().getApplication();
            Context ctx = application.getApplicationContext();
            ReplicationPref pref = new ReplicationPref(ctx);
            String key = "repl_systemId";
            String systemId = pref.getValue(key, null);
            // A missing stored system id is formatted as an empty string.
            if(systemId == null) {
                systemId = "";
            }
            ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
            String login = info.getLogin();
            displayError = String.format(displayError, login, systemId);
        }
        else if(error_id == R.string.ApplicationVersionUnsupported) {
            String version = "8.80.0.2";
            displayError = String.format(displayError, version);
        }
        else if(error_id == R.string.NoApplicationPermission) {
            ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
            String login = info.getLogin();
            displayError = String.format(displayError, login);
        }
        else if(error_id == R.string.SystemError) {
            // Example: a state with value 42 named SystemError adds "[kod błędu 42 SystemError]"
            // after a blank line.
            displayError += "\n\n[kod błędu " + error.getValue() + " " + ReplicationState.getState(error.getValue()).name() + "]";
        }

        conf.locale = savedLocale;
        resources.updateConfiguration(conf, dm);

        return displayError;
    }

    @Override
    public void addControl(IControl control, ControlLayoutInfo info) throws LibraryException {
    }

    @Override
    public Unit getControlHeight() {
        // Converts the measured pixel height to a density-independent Unit; before the first
        // measure pass it is zero.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        ViewParent viewParent = getParent();
        if(viewParent == null)
            return null;
        // Reports the parent only when it is an IControl; any other parent yields null.
        return viewParent instanceof IControl ? (IControl) viewParent : null;
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public void removeControl(IControl control) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
    }

    /**
     * Stores the unit and applies its length, scaled to pixels, as the view's minimum.
     */
    @Override
    public void setMinHeight(Unit minHeight) {
        _minHeight = minHeight;
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    /**
     * Overrides View's listener, so the view itself never gets a click handler; the host listener
     * is reached only through _clickListener and _cancelListener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        _synchClick = onClickListener;
    }

    private OnEnabledChanged _enabledChanged = null;
    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
        _enabledChanged = onEnabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    public void setOnUpdateInfoChanged(OnUpdateInfoChanged updateInfoChanged) {
    }

    public void setTitleColor(int color) {
        _title.setTextColor(color);
    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    private Boolean _hardEnabled = null;

    @Override
    public void setHardEnabled(Boolean value) {
        // The old hard value is cleared before setEnabled runs, so the change still applies; later
        // soft calls are then blocked. Null only releases the lock.
        _hardEnabled = null;
        if (value != null)
            setEnabled(value);
        _hardEnabled = value;
    }

    private Boolean _hardVisible = null;

    /**
     * Same lock pattern as setHardEnabled, applied to visibility.
     */
    @Override
    public void setHardVisible(Boolean value) {
        _hardVisible = null;
        if (value != null)
            setVisible(value);
        _hardVisible = value;
    }

    /**
     * Shows the view or sets it to GONE unless a hard visibility is held, then notifies the
     * visible listener.
     */
    @Override
    public void setVisible(boolean visible) {
        if (_hardVisible == null) {
            try {
                if (visible)
                    setVisibility(VISIBLE);
                else
                    setVisibility(GONE);

                OnVisibleChanged visibleChanged = _visibleChanged;
                if (visibleChanged != null)
                    visibleChanged.visibleChanged(visible);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Called for each progress update. Connection sets the bar maximum to download tables + 1 +
     * upload tables × 2 (5 and 3 give 12), starts at step 1 and shows zero byte brackets. Download
     * and upload phases show the table index and count and advance one step. End finishes the run
     * and fills the bar. The direction is then updated for the speed runnable.
     */
    public void updateStatus(ReplicationInfo info) throws Exception {
        _info = info;
        ReplicationProgress replicationProgressType = ReplicationProgress.End;
        ReplicationState replicationState = ReplicationState.Ok;
        if(info != null) {
            replicationProgressType = info.getProgress();
            replicationState = info.getState();
        }

        // A failed state puts the localized error text in the download row and forces the End
        // branch, so endSynchronize shows the error layout.
        if(info != null && replicationState != ReplicationState.Ok) {
            String errorText = getErrorText(replicationState);
            _downloadCurrentLabel.setText(errorText);

            // For an unsupported version, the text gets update instructions, and tapping the label
            // opens the update page in a browser.
            if(replicationState == ReplicationState.ApplicationVersionUnsupported) {
                errorText += " Zaktualizuj konsolę lub zainstaluj archiwalną wersję aplikacji na urządzeniu z lokalizacji:\nhttps://updates.example/aktualizacja/";
                _downloadCurrentLabel.setText(errorText);
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String strUrl = "https://updates.example/aktualizacja/#tab-4";
                        intent.setData(Uri.parse(strUrl));
                        getContext().startActivity(intent);
                    }
                };
                _downloadCurrentLabel.setOnClickListener(listener);
            }
            else {
                // Removes a link listener left over from an earlier unsupported-version error.
                _downloadCurrentLabel.setOnClickListener(null);
            }
            _downloadFromLabel.setText("");
            _downloadTotalLabel.setText("");
            replicationProgressType = ReplicationProgress.End;
        }

        switch (replicationProgressType) {
            case Connection:
                String tableName = null;
                Integer totalCount = info.getDownloadTableCount() + 1 + info.getUploadTableCount() * 2;
                _progress.setMax(totalCount);
                _progressStep = 1;

                if(_tableNameLabel != null) {
                    _tableNameLabel.setText(ConnectingText);
                }
                _downloadBytesLeftBracketLabel.setText("(");
                _downloadBytesLabel.setText("0 B");
                _downloadBytesRightBracketLabel.setText(")");

                _uploadBytesLeftBracketLabel.setText("(");
                _uploadBytesLabel.setText("0 B");
                _uploadBytesRightBracketLabel.setText(")");
                break;
            case End:
                endSynchronize(replicationState, info.getBytesReceived(), info.getBytesSent());
                // Fills the bar after endSynchronize has switched layouts.
                _progressStep = _progress.getMax();
                break;
            case DownloadInsertUpdate:
                tableName = info.getTableName();
                if(tableName != null && _tableNameLabel != null) {
                    _tableNameLabel.setText(tableName);
                }
                Integer download = info.getDownloadTableIndex();
                Integer downloadTotal = info.getDownloadTableCount();
                _downloadCurrentLabel.setText(download.toString());
                _downloadTotalLabel.setText(downloadTotal.toString());
                _progressStep++;
                break;
            case UploadInsert:
            case UploadUpdate:
            case AfterUpload:
                tableName = info.getTableName();
                if(tableName != null && _tableNameLabel != null) {
                    _tableNameLabel.setText(tableName);
                }
                Integer upload = info.getUploadTableIndex();
                Integer uploadTotal = info.getUploadTableCount();
                _uploadCurrentLabel.setText(upload.toString());
                _uploadTotalLabel.setText(uploadTotal.toString());
                _progressStep++;
                break;
            // Delete phases do not move the bar.
            case UploadDelete:

                break;
        }
        _progress.setProgress(_progressStep);
        updateReplicationDirection(replicationProgressType);
    }

    /**
     * Download phases select download mode and the three upload-change phases select upload mode;
     * any other phase, including AfterUpload, keeps the previous mode.
     */
    private void updateReplicationDirection(ReplicationProgress progress) {
        switch (progress){
            case DownloadInsertUpdate:
            case DownloadDelete:
                _isDownloadMode = true;
                break;
            case UploadInsert:
            case UploadUpdate:
            case UploadDelete:
                _isDownloadMode = false;
                break;
        }
    }

    private String getVersionText() throws Exception {
        return null;
    }

    /**
     * Right-aligned row with white caption text and a check box that starts checked. The row
     * starts GONE and is not clickable during a run.
     */
    private void createMultimediaPanel(Context context) {
        _multimediaPanel = new Panel(context);
        _multimediaPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _multimediaPanel.setOrientation(LinearLayout.HORIZONTAL);
        _multimediaPanel.setGravity(Gravity.RIGHT);
        _multimediaPanel.setClickable(true);

        _multimediaPanel.setOnClickListener(_multimediaPanelClicked);

        _multimediaPanel.setPadding(0, 0, SynchronizeViewSettings.TOP_PANEL_HORIZONTAL_PADDING * 3, SynchronizeViewSettings.PROGRESSBAR_TOP_PADDING);
        _multimediaPanel.setVisibility(GONE);

        _multimediaText = new Label(context);
        _multimediaText.setText(MultimediaText);
        _multimediaText.setTextColor(Color.WHITE);
        _multimediaText.setPadding(0, 0, SynchronizeViewSettings.PADDING, 0);

        _multimediaCheck = new CheckBox(context);
        _multimediaCheck.setStyle(CheckBoxStyle.Dark);

        _multimediaCheck.setChecked(true);

        _multimediaPanel.addView(_multimediaText);
        _multimediaPanel.addView(_multimediaCheck);
    }

    /**
     * Adds container data for the user messages window: a UserMessage entity with Limit 10 and
     * Status 0.
     */
    private void setShowUserMessageList() {
        WaproMobileApplication application = Application.getInstance().getApplication();
        EntityData parentEntityData = new EntityData();
        Entity parentEntity = new Entity(EntityType.UserMessage.getValue());
        parentEntityData.setValue(parentEntity, "Limit", 10); //Limit
        parentEntityData.setValue(parentEntity, "Status", 0); //Status

        application.addContainerData(WindowType.UserMessages.getValue(), parentEntityData);
    }

    /**
     * Flips the check box; subclasses can override this.
     */
    protected void handleMultimediaPanelClicked() {
        Boolean isChecked = _multimediaCheck.isChecked();
        _multimediaCheck.setChecked(!isChecked);
    }
}

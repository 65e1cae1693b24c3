/*
 * Boots the app's shared services when the process starts and keeps a registry of open windows.
 * onCreate sets up crash reporting and the exception handler first. It then measures the screen
 * diagonal to decide whether to scale densities for tablets, and initializes fonts, translations,
 * preferences, the static dictionary and the notification channels. Windows are opened by mapping
 * a WindowType to an activity class in getIntent, register through addActivity and leave through
 * removeActivity; once startup is flagged complete, an empty registry ends the process. Payloads
 * for windows, containers and the image viewer are removed on their first read, and the day
 * report, licence, demo flag and AlarmManager replication schedule are also kept here.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Dictionary.DictionaryTranslation;
import ZallaTia.Common.Dictionary.Translation;
import ZallaTia.Common.Dictionary.TranslationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.Service.File.FileService;
import ZallaTia.Common.Tag;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.Notification.NotificationType;
import ZallaTia.Controls.OnWindowClosed;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.wapromobile.activity.ImageActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.activity.common.AboutActivity;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.common.LicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.RegisterApplicationActivity;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivity;
import pl.zallatia.android.wapromobile.activity.common.ReplicationLogsActivity;
import pl.zallatia.android.wapromobile.activity.company.CompanyEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerBankAccountCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerBankAccountEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerContactCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerContactEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivity;
import pl.zallatia.android.wapromobile.activity.document.BillsListActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentCardActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentErrorDetailActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentErrorListActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentHeaderOptionsActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentDetailsEditActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.OrderDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.WarehouseDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.email.EmailChooserActivity;
import pl.zallatia.android.wapromobile.activity.notification.NotificationActivity;
import pl.zallatia.android.wapromobile.activity.printing.CloudPrintActivity;
import pl.zallatia.android.wapromobile.activity.printing.DeviceListActivity;
import pl.zallatia.android.wapromobile.activity.printing.DnssdDiscoveryActivity;
import pl.zallatia.android.wapromobile.activity.printing.PrintOptionsActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductEditActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductWarehouseCardActivity;
import pl.zallatia.android.wapromobile.activity.product.category.ProductCategoryCardActivity;
import pl.zallatia.android.wapromobile.activity.product.category.ProductCategoryEditActivity;
import pl.zallatia.android.wapromobile.activity.product.category.ProductCategoryListActivity;
import pl.zallatia.android.wapromobile.activity.product.individualprice.IndividualPriceEditActivity;
import pl.zallatia.android.wapromobile.activity.product.price.PriceCardActivity;
import pl.zallatia.android.wapromobile.activity.product.price.PriceEditActivity;
import pl.zallatia.android.wapromobile.activity.product.price.PriceListActivity;
import pl.zallatia.android.wapromobile.activity.product.productprice.ProductPriceEditActivity;
import pl.zallatia.android.wapromobile.activity.product.productunit.ProductUnitEditActivity;
import pl.zallatia.android.wapromobile.activity.product.unit.UnitCardActivity;
import pl.zallatia.android.wapromobile.activity.product.unit.UnitEditActivity;
import pl.zallatia.android.wapromobile.activity.product.unit.UnitListActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportDetailActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportParameterActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportsActivity;
import pl.zallatia.android.wapromobile.activity.route.CalendarActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCopyMoveActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.survey.SurveyActivity;
import pl.zallatia.android.wapromobile.activity.survey.SurveyListActivity;
import pl.zallatia.android.wapromobile.activity.target.TargetDetailActivity;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageCardActivity;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageListActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.charts.activity.ChartActivity;
import pl.zallatia.android.wapromobile.control.chooseFile.ChooseFileActivity;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.errorhandle.CrashReportSender;
import pl.zallatia.android.wapromobile.errorhandle.ErrorNotify;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationService;
import pl.zallatia.android.wapromobile.utils.Translator;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Crash reports are collected without prompting the user. The logcat arguments keep the last 200
 * timestamped lines, every level from this package's tag and nothing from other tags.
 * customReportContent limits each report to the listed fields.
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.SILENT,
        logcatArguments = {"-v", "time", "-t", "200", "pl.zallatia.android.wapromobile:V", "*:S"},
        formKey = "YOUR_ACRA_FORM_KEY",
        customReportContent = {
                ReportField.REPORT_ID,
                ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_NAME,
                ReportField.PHONE_MODEL,
                ReportField.DEVICE_ID,
                ReportField.ENVIRONMENT,
                ReportField.SHARED_PREFERENCES,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT
        }
)
public class WaproMobileApplication extends MultiDexApplication implements IApplication
{
    // Id of the channel created in initializeReplicationNotificationChannel; replication
    // notifications posted on Android 8.0 and later must name this exact id.
    public static final String REPLICATION_NOTIFICATION_CHANNEL_ID = "replicationNotificationChannel";
    // Same rule for the reminder channel created in initializeReminderNotificationChannel.
    public static final String REMINDER_NOTIFICATION_CHANNEL_ID    = "reminderNotificationChannel";

    // Registry of live windows keyed by the id addActivity hands out. As a LinkedHashMap it keeps
    // insertion order, which getCurrentActivity relies on to treat the last entry as the newest
    // window.
    private static final LinkedHashMap<Integer, IActivity> _activityMap = new LinkedHashMap<Integer, IActivity>();
    // Component payloads stored by addContainerData and removed by getContainerData, so each
    // payload is delivered once.
    private static final Map<Integer, IComponentData> _containerDataMap = new HashMap<Integer, IComponentData>();
    // Keyed by window type, so a second addWindowData for the same type before the window reads it
    // replaces the first payload.
    private static final Map<WindowType, Object> _windowDataMap = new HashMap<WindowType, Object>();    // Dodatkowe dane przekazywane do okna przez addWindowData

    // One counter serves both the activity ids from addActivity and the container ids from
    // getNextUniqueContainerId. Pre-increment makes the first id 1, and because both advance the
    // same counter, an activity id and a container id never coincide.
    private int _uniqueContainerId = 0;
    // Przechowuje ostatnio otwarty raport dzienny
    private DayReport _currentDayReport = null;
    // Set through setInitialized; while false, checkIfTerminate leaves the process running even
    // when no window is registered.
    private boolean _initialized = false;
    // Przechowuje flagę czy jest to urządzenie typu tablet
    private boolean _isTablet;

    // Wartość współczynnika przeliczenia wartości DPI
    private float _dpiCorrector;

    // Parametry konfiguracyjne aplikacji
    private AppConfigurationPref _appConfig = null;

    // Przekątna ekranu w calach, od której urządzenie jest traktowane jako tablet.
    public static final double BoundarySmartphoneScreenSize = 7.0;

    // Umożliwia przekazanie dodatkowych parametrów przy otwarciu okna typu ImageActivity.
    private Pair<IBinaryFile, ArrayList<IBinaryFile>> _imageActivityData;

    // Resolved in onCreate from the app's external files directory; static so getCrashReportFile
    // returns the same file the report sender writes to.
    private static File CrashReportFile;

    // Public mutable fields read and written directly on the application object by other code;
    // they start empty or false on each process start.
    public String NewCustomerNip = "";
    public boolean RequestRecipient = false;
    public boolean RequestSupplier = false;
    public boolean isContactDataChanged = false;

    // Created without an initial value, so getValue returns null until something is posted;
    // observers receive changes on the main thread.
    private static MutableLiveData<Boolean> isReplicationRestartRequired = new MutableLiveData();
    // Posted false in onCreate; postValue delivers asynchronously, so a getValue right after
    // startup may still see null.
    private static MutableLiveData<Boolean> isReplicationBlocked = new MutableLiveData();

    // Returns the shared LiveData itself, so callers can both observe it and post to it.
    public static MutableLiveData<Boolean> isReplicationRestartRequired() {
        return isReplicationRestartRequired;
    }

    public static MutableLiveData<Boolean> isReplicationBlocked() {
        return isReplicationBlocked;
    }

    // Uaktywnienie obsługi błędów
    @Override
    public void onCreate()
    {
        // ACRA is started before anything else, super.onCreate included, so failures in the rest
        // of startup are already captured; the sender set just below is the one that receives the
        // reports and writes them to CrashReportFile.
        ACRA.init(this);
        // Gives the blocked flag a defined false value; postValue hands it to observers on the
        // main thread later.
        isReplicationBlocked().postValue(false);
        File logFilePath = new File(this.getExternalFilesDir(null).getAbsolutePath());
        CrashReportFile = CrashReportSender.getCrashReportFile(logFilePath.getAbsolutePath());
        CrashReportSender rs = new CrashReportSender(CrashReportFile);
        ErrorReporter.getInstance().setReportSender(rs);

        // Installs ErrorNotify behind ExceptionHandler, so every handleException call in this
        // class goes through it.
        ExceptionHandler.initialize(new ErrorNotify());

        PackageManager packageManager = this.getPackageManager();

        try
        {
            // Masks the application flags with FLAG_DEBUGGABLE; the comparison is true only when
            // that bit is set, i.e. for a debuggable build. The package name found next becomes
            // the log tag.
            Debug.initialize((packageManager.getApplicationInfo(this.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
            String packagaName = packageManager.getPackageInfo(this.getPackageName(), 0).packageName;
            Tag.setName(packagaName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed lookup of the app's own package is only logged; startup carries on without
            // the debug flag and tag having been set.
            ExceptionHandler.logException(e, "Nie udało się pobranie flagi debugowania lub nazwy paczki.");
        }
        // super.onCreate runs after crash handling and debug setup, and before any resources are
        // read.
        super.onCreate();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Diagonal in inches from each axis' pixel count divided by its physical dpi; e.g.
        // 1200×1920 px at 240 dpi on both axes gives 5 in and 8 in, so sqrt(25 + 64) ≈ 9.43 in.
        double screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
        Logger.logMessage(Logger.LogType.Debug, String.format("Przekątna ekranu w calach: %f", screenInches));
        // Against the 7.0 in boundary, 9.43 in counts as a tablet and a 5.5 in phone does not;
        // exactly 7.0 counts as a tablet.
        _isTablet = screenInches >= BoundarySmartphoneScreenSize;

        // Kept unscaled so BitmapManager receives the device's real density next to any corrected
        // one.
        int originalDPI = getResources().getDisplayMetrics().densityDpi;

        if (_isTablet == true)
        {
            String model = android.os.Build.MODEL;

            float fix = 1.0f;

            // Matched against the exact Build.MODEL string; listed models get a 0.75 factor that
            // shrinks the divisor below and so enlarges the scaling.
            if (TabletNamesForFix.contains(model) == true)
            {
                fix = 0.75f;
            }

            // Factor = diagonal / (fix × 7.0): for 9.43 in it is 9.43 / 7.0 ≈ 1.35, and for a
            // listed model 9.43 / 5.25 ≈ 1.80. Because this branch needs a diagonal of at least
            // 7.0, unlisted models never get a factor below 1.0.
            _dpiCorrector = (float)screenInches / (float)(fix * BoundarySmartphoneScreenSize);

            // A separate DisplayMetrics holds the scaled values, so the system's own metrics
            // object is left as it was; e.g. densityDpi 240 × 1.35 becomes 324 after the int cast.
            DisplayMetrics newMetrics = new DisplayMetrics();

            newMetrics.scaledDensity = metrics.scaledDensity * _dpiCorrector;
            newMetrics.density = metrics.density * _dpiCorrector;
            newMetrics.densityDpi = (int)(metrics.densityDpi * _dpiCorrector);
            newMetrics.xdpi = metrics.xdpi * _dpiCorrector;
            newMetrics.ydpi = metrics.ydpi * _dpiCorrector;

            // Density-based measuring and bitmap loading on tablets use the enlarged density, so
            // sizes grow in proportion to the screen diagonal.
            DisplayMeasure.getInstance().initialize(newMetrics.density);
            BitmapManager.getInstance().initialize(newMetrics.densityDpi, resources, newMetrics.density, originalDPI);
        }
        else
        {
            // Phones keep the system density unchanged.
            _dpiCorrector = 1.0f;

            DisplayMeasure.getInstance().initialize(resources.getDisplayMetrics().density);
            BitmapManager.getInstance().initialize(metrics.densityDpi, resources, metrics.density, originalDPI);
        }

        // AppConfigurationPref backs the demo, licence and login methods of this class; they all
        // dereference _appConfig, so it must exist before any of them is called.
        _appConfig = new AppConfigurationPref(this.getApplicationContext());

        Translator translator = Translator.getInstance();

        // Runs on phones and tablets alike, after the branch above, with the unscaled system
        // density.
        DisplayMeasure.getInstance().initialize(this.getResources().getDisplayMetrics().density);

        // Fonts load from the app's assets; Typeface.createFromAsset throws if a file is missing,
        // which would stop startup here.
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface italicFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        FontManager.getInstance().initialize(regularFont, boldFont, italicFont);

        translator.initialize(getResources());

        // The private SharedPreferences file named by PreferencesName backs UserPreferences.
        SharedPreferences preferences = getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        UserPreferences.getInstance().initialize(preferences);

        // Application and FileService are set up before Initializer runs, so Initializer can
        // already use them.
        Application.getInstance().initialize(this);
        FileService.getInstance().initailize(this);

        Initializer.getInstance().initialize(this);

        // Rebuilds the global dictionary; reloadApplication calls the same method to reset it.
        initializeStaticDictionary();

        // Both channels exist before any replication or reminder notification can be posted.
        initializeReplicationNotificationChannel();
        initializeReminderNotificationChannel();

        // maxMemory is the heap ceiling the VM allows and totalMemory what is allocated now; both
        // are logged in kB and MB, e.g. 268435456 bytes → 262144 kB (256 MB).
        final Runtime rt = Runtime.getRuntime();
        final long maxMemory = rt.maxMemory();
        final long allocatedMem = rt.totalMemory();

        Logger.logMessage(Logger.LogType.Debug, String.format("Maksymalny rozmiar pamięci: %d kb (%d MB)", maxMemory / 1024, maxMemory / 1024 / 1024));
        Logger.logMessage(Logger.LogType.Debug, String.format("Pamięć dla aplikacji: %d kb (%d MB)", allocatedMem / 1024, allocatedMem / 1024 / 1024));
    }

    // Tworzenie kanału powiadomień o zadaniach
    private void initializeReminderNotificationChannel() {
        // Channels exist only from Android 8.0 (API 26); below that nothing is created.
        // createNotificationChannel with an id that already exists adds no second channel, so
        // running this on every start keeps a single reminder channel.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = REMINDER_NOTIFICATION_CHANNEL_ID;
            String description = "Channel for reminder";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, "reminder_channel", importance);
            channel.setDescription(description);
            // Once a channel exists the system keeps its sound and importance, so changing these
            // settings affects only new installs or a new channel id.
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // Tworzenie kanału powiadomień z informacjami o replikacji
    private void initializeReplicationNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Replication channel with default importance and no description or explicit sound.
            NotificationChannel channel = new NotificationChannel(REPLICATION_NOTIFICATION_CHANNEL_ID, "Replication Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /*
     * Uruchamia serwis wykonujący cykliczną synchronizację.
     * Sprawdza czy serwis nie jest już uruchomiony.
     * */
    public void startRepeatingReplicationService() {
        // Scheduling happens only on Android 9 (API 28) and later; on older versions the method
        // returns without effect.
        long interval;
        int mode;
        // Returns when a PendingIntent for the service already exists or the demo account is
        // active, so repeated calls do not stack alarms.
        if (isRepeatingReplicationService() || isDemoVersion()) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Mode defaults to 1 when unset. Mode 1 leaves the interval at 0, so nothing is
            // scheduled; 2 takes the minutes from the parameter and copies them into
            // ReplicationPref; 3 reads the minutes saved in ReplicationPref; any other value
            // returns.
            mode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
            ReplicationPref replicationPref = new ReplicationPref(this);
            switch (mode) {
                case 1: //tryb ręczny
                    interval = 0;
                    break;
                case 2: //interwał z parametru
                    // Minutes to milliseconds: 15 minutes → 15 × 60 × 1000 = 900000 ms.
                    interval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0) * 60 * 1000;
                    // Copying the parameter into ReplicationPref keeps mode 3 in step with the
                    // last interval in effect.
                    replicationPref.setInterval(ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0));
                    replicationPref.Save();
                    break;
                case 3: //według ustawień konfiguracji
                    interval = replicationPref.getInterval() * 60 * 1000;
                    break;
                default:
                    return;
            }
            // A zero or negative interval (manual mode, or an unset parameter) schedules nothing.
            if (interval <= 0) {
                return;
            }

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // stop and isRepeatingReplicationService use the same component and request code 1.
            // PendingIntent identity depends on both, so all three must stay aligned or the check
            // and the cancel miss this alarm.
            Intent repeatingReplicationService = new Intent(this, SynchronizationService.class);

            PendingIntent sync;
            // From Android 12 (API 31) every PendingIntent must declare its mutability;
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                sync = PendingIntent.getService(this, 1, repeatingReplicationService, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                sync = PendingIntent.getService(this, 1, repeatingReplicationService, PendingIntent.FLAG_UPDATE_CURRENT);

            // The first run fires at the current wall-clock time and then repeats every interval;
            // RTC_WAKEUP wakes the device, and repeating alarms are inexact from API 19 on.
            am.setRepeating(AlarmManager.RTC_WAKEUP,
                    Calendar.getInstance().getTimeInMillis(),
                    interval,
                    sync
            );
        }
    }

    // Cancels the alarm and then the PendingIntent itself. The second cancel is what makes
    // isRepeatingReplicationService return false afterwards, because FLAG_NO_CREATE then finds
    // nothing.
    public void stopRepeatingReplicationService() {
        Log.i("AutoReplicationService", "stopReplicationRepeating: ");
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SynchronizationService.class);
        // Flags take no part in PendingIntent matching, so this retrieves the same PendingIntent
        // start scheduled; if none exists, one is created here and cancelled right away.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    // Stop must come first: start returns early while a PendingIntent exists, so without it a
    // changed mode or interval would not take effect.
    public void restartRepeatingReplicationService() {
        stopRepeatingReplicationService();
        startRepeatingReplicationService();
    }

    // FLAG_NO_CREATE makes getService return null when no matching PendingIntent exists. A
    // non-null result means one was created and not yet cancelled; it does not prove an alarm will
    // still fire.
    public boolean isRepeatingReplicationService() {
        PendingIntent sync;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sync = PendingIntent.getService(this, 1, new Intent(this, SynchronizationService.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        } else {
            sync = PendingIntent.getService(this, 1, new Intent(this, SynchronizationService.class), PendingIntent.FLAG_NO_CREATE);
        }
        Log.i("AutoReplicationService", "isRepeatingReplicationService: " + (sync != null));

        return sync != null;
    }

    // Pobranie ustawienia aplikacji
    public AppConfigurationPref getAppConfigurationPrefs()
    {
        return _appConfig;
    }

    // Sprawdzenie czy istnieją parametry konfiguracyjne aplikacji
    public boolean existsAppConfigurationPrefs()
    {
        // Wartości są równe tylko wtedy, gdy klucz jest zapisany
        return (_appConfig.getValue("DemoVersion", false) == _appConfig.getValue("DemoVersion", true));
    }

    // Czy ostatnim zalogowanym użytkownikiem był użytkownik demo
    public boolean isDemoVersion()
    {
        // A missing key falls back to true, so a fresh install counts as demo until setDemoVersion
        // stores false.
        return _appConfig.getValue("DemoVersion", true);
    }

    // Ustawia zalogowanym użytkownikiem DEMO lub normalnego użytkownika
    public void setDemoVersion(boolean isDemo)
    {
        // LastLogin becomes "DEMO" for the demo account and an empty string otherwise; both keys
        // are persisted by the single Save call.
        String value = "";

        if (isDemo == true)
        {
            value = "DEMO";
        }

        _appConfig.setValue("DemoVersion", isDemo);
        _appConfig.setValue("LastLogin", value);

        _appConfig.Save();
    }

    // Clears the global Dictionary before initializing it, so a reload does not keep entries from
    // the previous session.
    private void initializeStaticDictionary()
    {
        Dictionary dict = Dictionary.getInstance();

        dict.clear();

        DictionaryTranslation translation = new DictionaryTranslation();

        dict.initialize(translation);
    }

    // Pomocnicza metoda do tworzenia słownika statycznego
    private Translation createTranslation(String translationIdGuid, String polishTranslation)
    {
        // Builds a one-entry translation: the id string is parsed with UUID.fromString, which
        // throws IllegalArgumentException if the string is malformed, and mapped to the Polish
        // text tagged as a user message.
        Translation translation = new Translation();

        Map<UUID, TranslationInfo> items = new HashMap<UUID, TranslationInfo>();

        TranslationInfo info = new TranslationInfo(polishTranslation, ContextType.UserMessage);

        items.put(UUID.fromString(translationIdGuid), info);

        translation.putAllContext(items);

        return translation;
    }

    // Adds one entry to the map returned by getContext; as with any Map.put, a repeated id
    // replaces the earlier text.
    private void addTranslation(Translation translation, String translationIdGuid, String polishTranslation)
    {
        Map<UUID, TranslationInfo> context = translation.getContext();

        TranslationInfo info = new TranslationInfo(polishTranslation, ContextType.UserMessage);

        context.put(UUID.fromString(translationIdGuid), info);
    }

    // The application context is not an Activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
    // start an activity from it.
    public void startActivity(Class<?> cls) {
        Intent i = new Intent(this, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(i);
    }

    /*
    * Zwraca obiekt intent żądanej aktywności.
    * Parametr @blockBackButton informuje czy przycisk WSTECZ w aplikacji ma być zablokowany
    *
    * */
    public Intent getIntent(WindowType windowType, boolean blockBackButton)
            throws Exception {
        // Each case picks the activity class and sets display extras for that activity to read; a
        // window type with no case ends in the default branch.
        Intent intent;
        switch (windowType) {
            case Login:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Licence:
                intent = new Intent(this, LicenceActivity.class);
                break;
            case Dashboard:
                intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case About:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Configuration:
                intent = new Intent(this, ConfigurationActivity.class);
                break;
            case Replication:
                intent = new Intent(this, ReplicationActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case ReplicationLogs:
                intent = new Intent(this, ReplicationLogsActivity.class);
                break;
            case DayReportEdit:
                intent = new Intent(this, DayReportEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case Reports:
                intent = new Intent(this, ReportsActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ReportDetail:
                intent = new Intent(this, ReportDetailActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ReportParameter:
                intent = new Intent(this, ReportParameterActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Chart:
                intent = new Intent(this, ChartActivity.class);
                break;
            // Target and TargetDetail open the same activity with the same extras.
            case Target:
                // Break rzeczywiście nie występuję, jest to celowe działanie
            case TargetDetail:
                intent = new Intent(this, TargetDetailActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Calendar:
                intent = new Intent(this, CalendarActivity.class);
                break;
            case CustomersList:
                intent = new Intent(this, CustomerListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case CustomerCard:
                intent = new Intent(this, CustomerCardActivity.class);
                break;
            case CustomerEdit:
                intent = new Intent(this, CustomerEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case CustomerContactCard:
                intent = new Intent(this, CustomerContactCardActivity.class);
                break;
            case CustomerContactEdit:
                intent = new Intent(this, CustomerContactEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case CustomerBankAccountCard:
                intent = new Intent(this, CustomerBankAccountCardActivity.class);
                break;
            case CustomerBankAccountEdit:
                intent = new Intent(this, CustomerBankAccountEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ProductsList:
                intent = new Intent(this, ProductListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ProductCard:
                intent = new Intent(this, ProductWarehouseCardActivity.class);
                break;
            case OrderDocument:
                intent = new Intent(this, OrderDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case TradeDocument:
                intent = new Intent(this, TradeDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case WarehouseDocument:
                intent = new Intent(this, WarehouseDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case FinanceDocument:
                intent = new Intent(this, FinancialDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case Bills:
                intent = new Intent(this, BillsListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case DocumentEdit:
                intent = new Intent(this, DocumentEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case FinDocumentEdit:
                intent = new Intent(this, FinancialDocumentEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case DocumentCard:
                intent = new Intent(this, DocumentCardActivity.class);
                break;
            case DocumentDetailEdit:
                intent = new Intent(this, DocumentDetailEditActivity.class);
                intent.putExtra("notDialog", true);
                break;
            case DocumentHeaderOptions:
                intent = new Intent(this, DocumentHeaderOptionsActivity.class);
                break;
            case UserMessages:
                intent = new Intent(this, UserMessageListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case UserMessageCard:
                intent = new Intent(this, UserMessageCardActivity.class);
                break;
            case ContainerDialog:
                intent = new Intent(this, ContainerDialogActivity.class);
                break;
            case FinDetailDocumentEdit:
                intent = new Intent(this, FinancialDocumentDetailsEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case DocumentError:
                intent = new Intent(this, DocumentErrorListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case DocumentErrorDetail:
                intent = new Intent(this, DocumentErrorDetailActivity.class);
                break;
            case RouteDetailCard:
                intent = new Intent(this, RouteDetailCardActivity.class);
                break;
            case RouteDetailEdit:
                intent = new Intent(this, RouteDetailEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case RouteDetailCopyMove:
                intent = new Intent(this, RouteDetailCopyMoveActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ChooseFile:
                intent = new Intent(this, ChooseFileActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case PrinterOptions:
                intent = new Intent(this, PrintOptionsActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case DeviceList:
                intent = new Intent(this, DeviceListActivity.class);
                intent.putExtra("showProgress", true);
                intent.putExtra("loadBackground", true);
                break;
            case RegisterApplication:
                intent = new Intent(this, RegisterApplicationActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case GoogleCloudPrint:
                intent = new Intent(this, CloudPrintActivity.class);
                break;
            case EmailChooser:
                intent = new Intent(this, EmailChooserActivity.class);
                break;
            case WifiDevicesDiscovery:
                intent = new Intent(this, DnssdDiscoveryActivity.class);
                intent.putExtra("showProgress", true);
                intent.putExtra("loadBackground", true);
                break;
            case SurveyList:
                intent = new Intent(this, SurveyListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case Survey:
                intent = new Intent(this, SurveyActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case Product: {
                intent = new Intent(this, ProductEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case ProductCategoryList: {
                intent = new Intent(this, ProductCategoryListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            }
            case ProductCategoryCardActivity: {
                intent = new Intent(this, ProductCategoryCardActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            }
            case ProductCategoryEditActivity: {
                intent = new Intent(this, ProductCategoryEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case UnitList: {
                intent = new Intent(this, UnitListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            }
            case UnitCardActivity: {
                intent = new Intent(this, UnitCardActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            }
            case UnitEditActivity: {
                intent = new Intent(this, UnitEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case ProductUnitEditActivity: {
                intent = new Intent(this, ProductUnitEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case PriceList: {
                intent = new Intent(this, PriceListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            }
            case PriceCardActivity: {
                intent = new Intent(this, PriceCardActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            }
            case PriceEditActivity: {
                intent = new Intent(this, PriceEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case ProductPriceEditActivity: {
                intent = new Intent(this, ProductPriceEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case CompanyEditActivity: {
                intent = new Intent(this, CompanyEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case IndividualPriceEditActivity: {
                intent = new Intent(this, IndividualPriceEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            }
            case NotificationActivity: {
                intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("hideTitleBar", false);
                intent.putExtra("loadBackground", true);
                break;
            }
            // An unmapped window type raises a LibraryException carrying its numeric id;
            // startActivity and startActivityForResult catch it and pass it to ExceptionHandler.
            default:
                throw new LibraryException(String.format("Brak wywołania dla okna o id %d", windowType.getValue()));
        }

        // Every intent returned carries its window id and the back-button flag, whichever case
        // built it.
        intent.putExtra("windowId", windowType.getValue());
        intent.putExtra("blockBackButton", blockBackButton);

        return intent;
    }
    /*
    *
    * Otwiera żądaną aktywność.
    *
    * */
    public void startActivity(WindowType windowType)
    {
        // The back button stays enabled.
        startActivity(windowType, false);
    }

    /*
     *
     * Otwiera żądaną aktywność.
     * Parametr @blockBackButton informuje czy przycisk WSTECZ w aplikacji ma być zablokowany
     *
     * */
    public void startActivity(WindowType windowType, boolean blockBackButton)
    {
        // getIntent either returns an intent or throws, so an unmapped window is reported through
        // ExceptionHandler instead of reaching the caller.
        try
        {
            Intent intent = getIntent(windowType, blockBackButton);

            // NEW_TASK is needed because the start goes through the application context, not an
            // Activity.
            if (intent != null)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            super.startActivity(intent);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    public void startActivityForResult(Context ctx, WindowType windowType, int requestCode)
    {
        startActivityForResult(ctx, windowType, requestCode, false);
    }

    // Here the start goes through the caller's context, which must be an Activity for the result
    // to come back under requestCode. A non-Activity context fails the cast, and the
    // ClassCastException is caught like any other exception.
    public void startActivityForResult(Context ctx, WindowType windowType, int requestCode, boolean blockBackButton)
    {
        try
        {
            Intent intent = getIntent(windowType, blockBackButton);

            ((Activity) ctx).startActivityForResult(intent, requestCode);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /*
    * Przypisuje dodatkowe dane na potrzeby otwieranego okna.
    * */
    public void addWindowData(WindowType windowType, Object data)
    {
        // The payload stays in the static map until getWindowData for the same type removes it.
        _windowDataMap.put(windowType, data);
    }

    /*
    * Zwraca obiekt danych przekazany przez addWindowData i zarejestrowany dla podanego typu okna.
    * */
    public Object getWindowData(WindowType windowType)
    {
        // Read and remove: only the first call after addWindowData gets the payload, and later
        // calls for that type return null.
        return _windowDataMap.remove(windowType);
    }

    // Dodanie obiektu activity do mapy obiektów activity znajdujących sie w pamięci
    public int addActivity(int typeId, IActivity activity)
    {
        // Przy starcie okna logowania kończone są wszystkie pozostałe okna,
        // przy starcie Dashboard lub Replication kończone jest okno logowania

        int typeIdDashboard = WindowType.Dashboard.getValue();
        // Opening the login window finishes every registered window. Opening Dashboard or
        // Replication finishes only the login window. Other types finish nothing.
        int typeIdReplication = WindowType.Replication.getValue();

        // These loops only call finish; entries leave the map through removeActivity, not here.
        if (typeId == WindowType.Login.getValue())
        {
            // Chodzi o to ze w mapie nic innego nie powinno być
            for (IActivity act : _activityMap.values())
            {
                act.finish();
            }
        }
        else
        {
            if (typeId == typeIdDashboard || typeId == typeIdReplication)
            {
                for (IActivity act : _activityMap.values())
                {
                    // Kończy okno logowania
                    if (act instanceof LoginActivity)
                    {
                        act.finish();
                    }
                }
            }
        }

        // Registers under a fresh id from the shared counter; e.g. with the counter at 4 the
        // window gets 5, and the next container id will be 6.
        _activityMap.put(++_uniqueContainerId, activity);

        // The listener hears the new id after the window is in the map, so it can already fetch it
        // with getActivity.
        if (_onActivityStarted != null)
        {
            _onActivityStarted.activityAdded(_uniqueContainerId);
        }

        // The caller keeps this id for getActivity, finishActivity and removeActivity.
        return _uniqueContainerId;
    }

    // Delegat do obsługi metody activityStarted w przypadku rozruchu aktywności
    private OnActivityStarted _onActivityStarted;

    // Ustawienie metody do obsługi delegata onActivityStarted
    public void setOnActivityStarted(OnActivityStarted onActivityStarted)
    {
        // Only one listener is kept; setting another replaces it, and null stops the
        // notifications.
        _onActivityStarted = onActivityStarted;
    }

    // Returns the file resolved in onCreate; it is null before onCreate has run.
    @Override
    public File getCrashReportFile()
    {
        return CrashReportFile;
    }

    @Override
    public void clearDatabase() throws Exception
    {
        // External files are cleared first, and only if the manager singleton exists.
        ExternalFileManager externalFileManager = ExternalFileManager.getInstance();

        if (externalFileManager != null)
            externalFileManager.clearExternalFiles();

        DatabaseInitializer initializer = new DatabaseInitializer(this);

        // The connector is closed before the database is deleted, so the file is not removed while
        // a connection still holds it.
        DataBaseManager.getInstance(this.getApplicationContext()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();

        initializer.deleteDatabase();
        // A fresh database is created, with demo content when the stored account is the demo one.
        initializer.createDatabase(isDemoVersion());
    }

    /*
    *
    * Odtwarza bazę danych dla wersji demo aplikacji.
    *
    * */
    public void restoreDemoDatabase() throws LibraryException, Exception
    {
        // Unlike clearDatabase, this neither clears external files nor calls deleteDatabase; after
        // the connector is closed, createDatabase(true) builds the demo data.
        DatabaseInitializer initializer = new DatabaseInitializer(this);

        DataBaseManager.getInstance(this.getApplicationContext()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();

        initializer.createDatabase(true);
    }

    @Override
    public void reloadApplication()
    {
        // Cached Initializer state is cleared, the dictionary reset, the DataCache level rebuilt
        // and the last open day report reloaded; any failure is reported, and the login window
        // opens in every case.
        Initializer.getInstance().clear();

        this.initializeStaticDictionary();

        try
        {
            Initializer.getInstance().initializeElements(InitializeLevel.DataCache);

            // Refreshes _currentDayReport, which getCurrentDate and getCurrentDateTime depend on.
            this.getLastOpenDayReport();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        // Registering the login window finishes all other registered windows through addActivity.
        this.startActivity(WindowType.Login);
    }

    @Override
    public void updateApplication() throws Exception {
    }

    // Clears the cache before initializing it again, so no stale entries survive the reload.
    public void reloadCachedDictionary() {
        CachedDictionaryManager.getInstance().clear();
        CachedDictionaryManager.getInstance().initialize();
    }

    @Override
    public void startActivity(int activityType, int ownerActivityId, OnWindowClosed onWindowClosed, int width, int height)
    {
        // TODO: Zostało dodane w celu zaimplementowania z interfejsu
    }

    @Override
    public void startDialogActivity(int activityType, int ownerActivityId, OnWindowClosed onWindowClosed, int width, int height)
    {
        // TODO: Zostało dodane w celu zaimplementowania z interfejsu
    }

    @Override
    public void startActivity(int activityType, OnWindowClosed onWindowClosed, boolean blockBackButton)
    {
        // TODO: Zostało dodane w celu zaimplementowania z interfejsu
    }

    @Override
    public void startMapActivity(int activityType, int ownerActivityId, OnWindowClosed onWindowClosed, int mapListActivityParameter)
    {
        // TODO: Zostało dodane w celu zaimplementowania z interfejsu
    }

    // A second call with the same id replaces the earlier payload.
    @Override
    public void addContainerData(int id, IComponentData data)
    {
        _containerDataMap.put(id, data);
    }

    // Unknown ids are ignored; the window leaves the registry later through removeActivity.
    @Override
    public void finishActivity(int activityId)
    {
        IActivity activity = _activityMap.get(activityId);

        if (activity != null)
            activity.finish();
    }

    @Override
    public IActivity getActivity(int activityId)
    {
        return _activityMap.get(activityId);
    }

    // Walks the whole map and keeps the last value; with insertion order this is the most recently
    // registered window still present, or null when the map is empty.
    public IActivity getCurrentActivity()
    {
        IActivity actualActivity = null;
        for (IActivity activity : _activityMap.values())
            actualActivity = activity;
        return actualActivity;
    }

    // Read and remove, so each payload is handed out once.
    @Override
    public IComponentData getContainerData(int id)
    {
        return _containerDataMap.remove(id);
    }

    // Shares the counter with addActivity.
    @Override
    public int getNextUniqueContainerId()
    {
        return ++_uniqueContainerId;
    }

    // Logging out only opens the login window; closing the other windows happens in addActivity
    // when login registers.
    @Override
    public void logout() throws Exception
    {
        this.startActivity(WindowType.Login);
    }

    // Removing an unknown id changes nothing; the termination check runs either way.
    @Override
    public void removeActivity(int activityId, boolean isFinished) throws Exception
    {
        IActivity activity = _activityMap.get(activityId);

        if (activity != null)
            _activityMap.remove(activityId);

        checkIfTerminate();
    }

    // Ends the process with status 0 once the last registered window is gone and startup has been
    // flagged complete.
    private void checkIfTerminate()
    {
        if (_activityMap.size() == 0 && _initialized == true)
            Runtime.getRuntime().exit(0);
    }

    // Outside the MobileTrader variant, or with day reports switched off (the parameter defaults
    // to on), the result is simply the current moment.
    public Date getCurrentDateTime()
    {
        boolean _enabledDayReport = ParameterManager.getBoolean(ParameterType.DayReport_ON_OFF, true);
        if (Variant.getVariant() != ApplicationVariant.MobileTrader || _enabledDayReport == false)
        {
            return new Date();
        }
        else
        {
            Date actuallyDateTime = null;

            // With an open day report, the result is the report's calendar day joined to the
            // current time of day; e.g. a report open for an earlier day, read at 14:30, gives
            // that earlier day at 14:30.
            if (_currentDayReport != null && _currentDayReport.isClosed() == false)
            {
                Date date = _currentDayReport.getReportDate();

                Calendar calDate = GregorianCalendar.getInstance();
                calDate.setTime(date);

                Calendar now = GregorianCalendar.getInstance();
                now.setTime(new Date());

                // Only year, month and day are copied; hour, minute, second and millisecond stay
                // those of now.
                now.set(Calendar.YEAR, calDate.get(Calendar.YEAR));
                now.set(Calendar.MONTH, calDate.get(Calendar.MONTH));
                now.set(Calendar.DAY_OF_MONTH, calDate.get(Calendar.DAY_OF_MONTH));

                actuallyDateTime = now.getTime();
            }

            // With no open report this returns null, so callers must handle null.
            return actuallyDateTime;
        }
    }

    public Date getCurrentDate()
    {
        boolean _enabledDayReport = ParameterManager.getBoolean(ParameterType.DayReport_ON_OFF, true);

        // The time part is stripped, so callers get a date only.
        if (Variant.getVariant() != ApplicationVariant.MobileTrader || _enabledDayReport == false)
            return SysUtils.getDateWithoutTime(new Date());
        else
        {
            // Returns the report date as stored; a closed or missing report gives null.
            if (_currentDayReport != null && _currentDayReport.isClosed() == false)
            {
                return _currentDayReport.getReportDate();
            }
            else
            {
                return null;
            }
        }
    }

    public DayReport getCurrentDayReport()
    {
        return _currentDayReport;
    }

    public void setCurrentDayReport(DayReport currentDayReport)
    {
        _currentDayReport = currentDayReport;
    }

    // Loads the latest report with Opened status into _currentDayReport for the date methods
    // above.
    public void getLastOpenDayReport() throws LibraryException, Exception
    {
        _currentDayReport = DayReport.getLastDayReport(DayReportStatus.Opened);
    }

    public boolean isInitialized()
    {
        return _initialized;
    }

    // Once set to true, removeActivity can end the process when the registry becomes empty.
    public void setInitialized(boolean _initialized)
    {
        this._initialized = _initialized;
    }

    /*
    * Uruchamia skaner kodów kreskowych.
    * */
    @Override
    public void showBarcodeScanner(Activity activity)
    {
        // The scan result returns to this activity's onActivityResult under request code 666, so
        // the caller must check for that code.
        Intent intent = new Intent(activity, CustomCaptureActivity.class);
        activity.startActivityForResult(intent, 666);
    }

    @Override
    public void showImage(Context context, ArrayList<IBinaryFile> binaryList, IBinaryFile selectedBinary,
                          String title, OnActivityResult onActivityResult)
    {
        Intent imageActivityIntent = new Intent(context, ImageActivity.class);
        // The images are stored before the window starts. ImageActivity fetches them through
        // getImageActivityData, which clears the field, so a second showImage before that fetch
        // replaces the first set.
        _imageActivityData = new Pair<IBinaryFile, ArrayList<IBinaryFile>>(selectedBinary, binaryList);
        imageActivityIntent.putExtra("TitleText", title);

        // The context must implement IActivity, or the cast throws ClassCastException.
        IActivity activity = ((IActivity) context);
        activity.startActivityForResult(imageActivityIntent, 0);

        if (onActivityResult != null)
            activity.setOnActivityResult(onActivityResult);
    }

    /**
     * Zwraca obiekty typu IBinaryFile przekazane do okna poprzez metodę showImage
     *
     * @return para: wybrany plik i lista plików
     */
    public Pair<IBinaryFile, ArrayList<IBinaryFile>> getImageActivityData()
    {
        // Clears the field as it returns it, so only the first call after showImage gets the data;
        // later calls return null.
        Pair<IBinaryFile, ArrayList<IBinaryFile>> binaryFile = _imageActivityData;

        // Po zwróceniu parametrów do okna są one wyzerowywane.
        _imageActivityData = null;

        return binaryFile;
    }

    @Override
    public void showMultimedia(Context context, String title, String filePath)
    {
        // TODO: Zostało dodane w celu zaimplementowania z interfejsu
    }

    // Every toast from this method uses the warning notification type.
    @Override
    public void showNotificationToast(String message, int length)
    {
        pl.zallatia.android.wapromobile.utils.NotificationManager.notifyUserByToast(message, null, NotificationType.Warning, null, length);
    }

    /*
    * Nadpisuje wersję licencji w konfiguracji aplikacji.
    * */
    public void setAcceptLicence()
    {
        // Stores the current licence version, so isLicenceAccepted returns true until that version
        // changes.
        _appConfig.setValue("LicenceVersion", Configuration.getLicenceVersion());
        _appConfig.Save();
    }

    /**
     * Sprawdza czy istnieje akceptacja aktualnej licencji.
     *
     * @return true/false
     */
    public boolean isLicenceAccepted()
    {
        // The fallback is one below the current version, so a missing key never matches; e.g. with
        // current version 3 and nothing stored it reads 2 and returns false, and after an update
        // to version 4 a stored 3 also returns false.
        int actualLicenceVersion = _appConfig.getValue("LicenceVersion", Configuration.getLicenceVersion() - 1);

        return (Configuration.getLicenceVersion() == actualLicenceVersion);
    }

    // Nazwy tabletów, dla których korygowany jest współczynnik DPI
    private final static List<String> TabletNamesForFix = Arrays.asList("SM-T325", "SM-T700", "SM-T705", "SM-T211");

    // Nazwa pliku SharedPreferences w, którym przechowywane są dane konfiguracyjne preferencji użytkownika.
    protected final static String PreferencesName = "preferences";
}

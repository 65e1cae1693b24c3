/*
 * Holds process-wide settings as static fields: version names, the replication endpoint and
 * timeout, the database file name, and the working folders on external storage. initialize must
 * run before getDeviceId, which reads the stored TelephonyManager, and
 * initializeConnectionSettings copies the address, port and timeout from ReplicationPref through
 * the setters. Each folder getter resolves its location through Application's stored
 * WaproMobileApplication context or the public Downloads folder, and creates the folder if it is
 * missing. These calls therefore touch the file system every time they run.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.DeviceId;
import ZallaTia.Replication.CommunicationType;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

import pl.zallatia.android.wapromobile.utils.FileManager;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class Configuration {

    //region wersje
    private static int _applicationId = 7;
    /**
     * Default shown name; setApplicationName replaces it for the whole process.
     */
    private static String _applicationName = "WAPRO Mobile";
    private static String _beforeScriptVersionName = "Wersja 8.70.4";
    private static int _licenceVersion = 1;
    private static String _scriptVersionName = "Wersja 8.80.0";
    private static String _codeVersionName;
    // region replication
    private static CommunicationType _replicationCommunicationType = CommunicationType.Socket;
    private static final String _ipAddress = null;
    private static String _replicationServerAddress = null;
    /**
     * Stays 0 until setReplicationServerPort or initializeConnectionSettings assigns it.
     */
    private static int _replicationServerPort;
    /**
     * In milliseconds: the default 1800000 is 30 minutes, and initializeConnectionSettings
     * overwrites it with the stored seconds times 1000.
     */
    private static int _connectionTimeout = 1800000;
    /**
     * Kept as strings, so the leading zeros of "01" and "05" are preserved.
     */
    private static String _dataTransferProtocolVersion = "01";
    private static String _communicationProtocolVersion = "05";
    // endregion
    // region Databases
    private static final String _databaseName = "wapromobile.sqlite";
    private static final String _databaseNameMagazynier = "wapromagazynier.sqlite";
    private static final String _databaseNameInwentaryzator = "waproinwentaryzator.sqlite";
    private static final String _databaseNameInwentSoftlab = "waproinwentsoftlab.sqlite";
    /**
     * Filled at class load by getDatabaseName, so it always equals _databaseNameInwentSoftlab;
     * changing what getDatabaseName returns changes this field too.
     */
    public static final String databaseName = getDatabaseName();
    private static final boolean _cryptoDatabase = false;
    // endregion
    private static TelephonyManager _telephonyManager;

    // endregion

    public static String getCodeVersionName() {
        return _codeVersionName;
    }

    public static void setApplicationName(String applicationName) {
        Configuration._applicationName = applicationName;
    }

    public static String getApplicationName() {
        return _applicationName;
    }

    public static String getCommunicationProtocolVersion() {
        return _communicationProtocolVersion;
    }

    public static int getConnectionTimeout() {
        return _connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        Configuration._connectionTimeout = connectionTimeout;
    }

    public static String getDataTransferProtocolVersion() {
        return _dataTransferProtocolVersion;
    }

    /**
     * Return device ID.
     *
     * @return device ID
     */
    public static final String getDeviceId() {
        // Creates a DeviceId around _telephonyManager on each call; until initialize has run, that
        // manager is null.
        return new DeviceId(_telephonyManager).getDeviceId();
    }

    public static CommunicationType getReplicationCommunicationType() {
        return _replicationCommunicationType;
    }

    public static String getReplicationServerAddress() {
        return _replicationServerAddress;
    }

    public static void setReplicationServerAddress(
            String replicationServerAddress) {
        Configuration._replicationServerAddress = replicationServerAddress;
    }

    public static int getReplicationServerPort() {
        return _replicationServerPort;
    }

    public static void setReplicationServerPort(int replicationServerPort) {
        Configuration._replicationServerPort = replicationServerPort;
    }

    public static String getScriptVersionName() {
        return _scriptVersionName;
    }

    public static String getBeforeScriptVersionName() {
        return _beforeScriptVersionName;
    }

    /**
     * Until this runs, getCodeVersionName returns null and getDeviceId passes a null manager; a
     * second call replaces both values.
     */
    public static void initialize(TelephonyManager telephonyManager,
                                  String codeVersionName) {
        Configuration._telephonyManager = telephonyManager;
        Configuration._codeVersionName = codeVersionName;
    }

    public static int getApplicationId() {
        return _applicationId;
    }

    public static void setApplicationId(int applicationId) {
        Configuration._applicationId = applicationId;
    }

    /**
     * Pulls the saved server address, port and timeout into the static fields; the stored timeout
     * is in seconds, so 60 becomes 60000 ms, and values above 2147483 seconds overflow int.
     */
    public static void initializeConnectionSettings(Context context) {
        ReplicationPref replicationPref = new ReplicationPref(context);
        setReplicationServerAddress(replicationPref.getSerwerAdress());
        setReplicationServerPort(replicationPref.getPort());
        setConnectionTimeout(replicationPref.getTimeout() * 1000);
    }

    public static String getOsNumber() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static File getAplicationRootDirectory() {
        // getApplication returns null until Application.initialize has run, so calling this
        // earlier throws NullPointerException; getExternalFilesDir(null) is the app's own external
        // files folder.
        File patchExternalStorage = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(null);
        File dir = new File(patchExternalStorage, "WAPROMobile");

        // mkdir creates only this last folder and its boolean result is ignored, so the returned
        // File may not exist if creation failed.
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    public static File getApplicationRootDirectory(int OsVersion) {

        // Od API 24 publiczny katalog pobranych, wcześniej katalog aplikacji
        File patchExternalStorage;
        // Both upper branches pick the same folder, so API 29 and API 26 both give
        // Downloads/WAPROMobile, while 23 goes through the context and needs
        // Application.initialize to have run first.
        if (OsVersion >= Build.VERSION_CODES.Q) {
            patchExternalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else if (OsVersion >= Build.VERSION_CODES.N) {
            patchExternalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else
            patchExternalStorage = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File dir = new File(patchExternalStorage, "WAPROMobile");

        // Only WAPROMobile itself is created; its Downloads parent must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Pobranie folderu dla raportów z błędów
     *
     * @return Katalog z raportami
     */
    public static File getDirectoryForReport() {
        // Goes through getApplicationRootDirectory first, which creates the root, so this
        // single-level mkdir has a parent to work in; the print and mail folders below follow the
        // same pattern.
        File dir = new File(getApplicationRootDirectory(Build.VERSION.SDK_INT), "Raporty błędów");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Pobranie folderu dla plików tekstowych z wydrukami
     *
     * @return Katalog dla plików tekstowych z wydrukami
     */
    public static File getDictionaryForPrintToTextFile() {

        // Folder behind getFullPathForFileToWrite.
        File dir = new File(getApplicationRootDirectory(Build.VERSION.SDK_INT), "Wydruki");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Pobranie folderu dla plików tekstowych do wysyłki
     *
     * @return Katalog dla plików tekstowych do wysyłki
     */
    public static File getDictionaryForSendMailTextFile() {

        // Folder behind getFullPathForFileToSendMail.
        File dir = new File(getApplicationRootDirectory(Build.VERSION.SDK_INT), "Mail_file_temp");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Pobranie ścieżki do pliku tekstowego z zapisanymi wydrukami.
     *
     * @param fileName Nazwa pliku
     * @return ścieżka do pliku tekstowego
     */
    public static String getFullPathForFileToWrite(String fileName) {
        // The folder is resolved, and created if needed, on each call; the name passes through
        // FileManager.validateFileName before it is joined to the folder.
        File fileToWrite = new File(Configuration.getDictionaryForPrintToTextFile(), FileManager.validateFileName(fileName));
        return fileToWrite.getAbsolutePath();
    }

    /**
     * Pobranie ścieżki do pliku preferencji z ustawieniami aplikacji WAPRO Mobile.
     *
     * @param packageName nazwa pakietu
     * @return ścieżka do pliku preferencji z ustawieniami
     */
    public static String getFullSettingsPrefPath(String packageName) {
        // Pure string building with no file check: package "a.b" gives
        // //data//data//a.b//shared_prefs//WAPROMOBILE_PREFS_SETTINGS.xml.
        return "//data//data//" + packageName + "//shared_prefs//" + Const.SHPREF_SETTINGS + ".xml";
    }

    /**
     * Pobranie ścieżki do pliku tekstowego do wysyłki mailem.
     *
     * @param fileName Nazwa pliku
     * @return ścieżka do pliku tekstowego
     */
    public static String getFullPathForFileToSendMail(String fileName) {
        File fileToWrite = new File(Configuration.getDictionaryForSendMailTextFile(), FileManager.validateFileName(fileName));
        // Same steps as getFullPathForFileToWrite, but under the mail folder.
        return fileToWrite.getAbsolutePath();
    }

    public static int getLicenceVersion() {
        return _licenceVersion;
    }

    // Wersja
    public static int getApplicationVersionId() {
        // Comes from the generated BuildConfig, so it follows the build, not _licenceVersion or
        // the script version names.
        return BuildConfig.VERSION_CODE;
    }

    public static String getApplicationVersionName() {
        // Prefixes the build's VERSION_NAME with "Wersja ", in the same form as
        // _scriptVersionName.
        return "Wersja " + BuildConfig.VERSION_NAME;
    }

    // Baza danych
    public static String getDatabaseName() {
        // Returns _databaseNameInwentSoftlab regardless of any runtime setting.
        return _databaseNameInwentSoftlab;
    }

    public static boolean shouldCryptoDatabase() {
        // Always false, since _cryptoDatabase is a final field set at declaration.
        return _cryptoDatabase;
    }
}

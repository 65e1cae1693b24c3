/*
 * Runs the application's login screen: onCreate sets the variant, application id and title, loads
 * the database info, builds the form, marks the application initialized and, if the licence is not
 * yet accepted, opens the licence window, whose result is handled in onActivityResult. The login
 * button leads to handleLogin, which picks one path. With an empty database, loginUser saves the
 * replication credentials and starts synchronization. With an outdated script version, an
 * instruction dialog whose OK starts synchronization. Otherwise either automatic authorization as
 * the first stored user, or a length check followed by lookup of the typed login with the
 * encrypted password, which opens the dashboard. The options menu clears, dumps or restores the
 * database and refreshes the shared _databaseInfo snapshot that all these paths read.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Date;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.service.Connectivity;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerInfo;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.Updater;
import pl.zallatia.android.wapromobile.utils.CrashReportDumper;
import pl.zallatia.android.wapromobile.utils.DatabaseDumper;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class LoginActivity extends BaseActivity {
    /**
     * Translated through Dictionary with a Polish fallback text. Unlike the other menu texts this
     * is an instance field, so it is translated when each activity is constructed rather than once
     * at class load.
     */
    private final String RevertDatabaseText = Dictionary.getInstance().translate("87ddc894-4f6e-45fe-a611-2cda44d93918", "Przywróć bazę danych z karty pamięci.", ContextType.UserMessage);
    private static final String ReverteDataBaseTitle = "Przywracanie bazy";
    private static final String ReverteDataBaseMsg = "Uwaga! Przywrócenie bazy z karty spowoduje nadpisanie aktualnej bazy. Kontynuować?";
    /**
     * Menu item ids, together with RevertDatabase (3) declared further down. onPrepareOptionsMenu
     * adds items with these ids and onOptionsItemSelected switches on them, so the four values
     * must stay distinct.
     */
    private static final int ClearDatabase = 0;
    private static final int DumpDatabase = 1;
    private static final int DumpCrashReport = 2;

    private static final CharSequence DumpCrashReportText = Dictionary.getInstance().translate("ea8c47f7-b326-439e-968e-7c39eeee6f99", "Zapisz raport o błędach na kartę pamięci.", ContextType.UserMessage);
    private static final String ClearDatabaseText = Dictionary.getInstance().translate("a43f651e-70be-4442-9942-e64f40e86392", "Wyczyść bazę danych na urządzeniu.", ContextType.UserMessage);
    private static final String DumpDatabaseText = Dictionary.getInstance().translate("2abf8d4e-9278-4a9b-9f16-c4f129423dd0", "Zapisz bazę danych na kartę pamięci.", ContextType.UserMessage);
    private static final String ExitApplicationText = Dictionary.getInstance().translate("a435bd3a-5424-41a5-9a22-6efcf671bcc7", "Wyjście z aplikacji", ContextType.UserMessage);
    private static final String ExitApplicationAskText = Dictionary.getInstance().translate("68076d4a-c7c6-48a1-8055-4ec06f483c95", "Czy na pewno chcesz wyjść z aplikacji?", ContextType.UserMessage);

    private static final String UserLabel = Dictionary.getInstance().translate("dc09006b-46ef-440c-8f46-3846d1c01a70", "Użytkownik", ContextType.UserMessage);
    private static final String PasswordLabel = Dictionary.getInstance().translate("6227aab7-e5f6-4da1-b35d-cb65e0bd46fc", "Hasło", ContextType.UserMessage);
    private static final String LoginLabel = Dictionary.getInstance().translate("62a52c67-3409-48e7-ac1f-4a41b8a635cd", "Zaloguj", ContextType.UserMessage);

    private static final String PleaseWaitText = Dictionary.getInstance().translate("a3d53273-c583-4e00-850e-096306b058e5", "Proszę czekać", ContextType.UserMessage);
    /**
     * Placed in front of PleaseWaitText in the progress dialog message, and its trailing newline
     * puts the two texts on separate lines.
     */
    private static final String DatabaseCleaningText = "Trwa czyszczenie bazy danych na urządzeniu.\n";


    /**
     * Every size is scaled by DisplayMeasure from a base pixel length and computed once, when the
     * class loads.
     */
    private static final int SpacerHeight = DisplayMeasure.getInstance().scalePixelLength(13);
    private static final int ButtonHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(20);
    private static final int InfoHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int InfoTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int InfoTextColor = Color.rgb(0, 0, 0);
    private static final int InfoTextPadding = DisplayMeasure.getInstance().scalePixelLength(5);

    /**
     * Top padding of the root panel. The portrait value is larger because the image sits above the
     * form there, while landscape removes the image and uses the smaller value.
     */
    private static final int _paddingPortrait = DisplayMeasure.getInstance().scalePixelLength(160);
    private static final int _paddingLandscape = DisplayMeasure.getInstance().scalePixelLength(53);
    private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(270);
    private static final String UPDATE_DATABASE = "Baza danych została zmieniona.";
    /**
     * Format template with one %s. handleLogin fills it with the lowercased script version from
     * Updater.
     */
    private static final String MESSAGE_INSTRUCTION = "Po ostatniej aktualizacji zmieniła się struktura bazy danych (%s).\n\nMusisz teraz wykonać 3 kroki:\n1. Najpierw zreplikuj się, aby nie stracić danych.\n2. Następnie wyczyścić bazę danych.\n3. Ponownie zreplikuj się, aby pobrać dane.";
    /**
     * Preferences holding the "LastLogin" key, which loginUser writes and setupUI reads to prefill
     * the login box.
     */
    private AppConfigurationPref _appConfig;
    private Panel _infoLayout;
    private TextView _infoMessage;
    private TextBox _loginEdit = null;
    private TextBox _passwordEdit = null;
    private ImageView _image = null;
    private Panel _layout = null;
    /**
     * Created anew for each clear-database run and set to null after it is dismissed.
     */
    private ProgressDialog _progressDialog = null;
    private WaproMobileApplication _application = null;
    /**
     * Snapshot from DatabaseInfo.find. setupUI, handleLogin and loginUser read isEmpty() on it to
     * choose a path, and it is refreshed after clearing or restoring the database. It stays null
     * if the first lookup fails.
     */
    private DatabaseInfo _databaseInfo = null;
    /**
     * Upper bounds checked in handleLogin against the text lengths. The toast texts there state
     * 250 and 125 literally, so they must be changed together with these values.
     */
    private static final int MaxLoginLength = 250;
    private static final int MaxPasswordLength = 125;
    private static final String MissingUserText = "Brak użytkownika dla podanego loginu i hasła.";
    private static final int RevertDatabase = 3;
    private QuestionDialog _closeQuestionDialog = null;
    /**
     * Set by askForClose while the exit question is open so a second call does not show it again.
     * Both the yes and no listeners reset it.
     */
    private boolean _closeDialogVisible = false;
    /**
     * Number of permission explanation dialogs shown. showPermissionsDialog proceeds only while
     * this is 0, so the dialog appears at most once per activity instance even though onResume
     * runs repeatedly.
     */
    private int permissionsAsked = 0;
    /**
     * Zdarzenie wywoływane po kliknięciu przycisku tak w oknie rozpoczęcia zamykania aplikacji
     */
    private final OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            // The flag is reset before finish so the state stays consistent if the activity is
            // reused.
            _closeDialogVisible = false;
            LoginActivity.this.finish();
            return true;
        }
    };
    /**
     * Zdarzenie wywoływane po kliknięciu przycisku anuluj w oknie rozpoczęcia zamykania aplikacji
     */
    private final OnClickListener _noClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            _closeDialogVisible = false;
            return true;
        }
    };
    /**
     * Zdarzenie wywoływane po kliknięciu przycisku Zaloguj
     */
    private final android.view.View.OnClickListener _onLoginClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Database and preference errors from the whole login flow are reported through
            // ExceptionHandler instead of propagating into the view click dispatch.
            try {
                LoginActivity.this.handleLogin();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

        }
    };
    /**
     * Zdarzenie wywoływane w momencie zmiany orientacji okna
     */
    private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged() {
        @Override
        public void orientationChanged(int orientation) {
            // In landscape the image is removed and the padding reduced. In portrait the image is
            // inserted at index 0 only when it has no parent, because adding a view that already
            // has a parent throws IllegalStateException. The portrait padding is restored only in
            // that same case.
            if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                _layout.removeView(_image);
                _layout.setPadding(0, _paddingLandscape, 0, 0);
            } else {
                if (_image.getParent() == null) {
                    _layout.addView(_image, 0);
                    _layout.setPadding(0, _paddingPortrait, 0, 0);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Variant and application id are set before anything reads them. With the variant fixed
        // here, the title chain below takes the MobileStocktakingSoftlab branch and uses
        // app_name_soft.
        Variant.setVariant(ApplicationVariant.MobileStocktakingSoftlab);
        Configuration.setApplicationId(218);
        Configuration.setApplicationName(getResources().getString(R.string.app_name));
        ApplicationVariant variant = Variant.getVariant();
        if (variant == ApplicationVariant.MobileTrader) {
            setWindowTitle(getResources().getString(R.string.app_name));
        } else if (variant == ApplicationVariant.MobileStorekeeper) {
            setWindowTitle(getResources().getString(R.string.app_name_mag));
        } else if (variant == ApplicationVariant.MobileStocktakingSoftlab) {
            setWindowTitle(getResources().getString(R.string.app_name_soft));
        } else {
            setWindowTitle(getResources().getString(R.string.app_name_inv));
        }

        // The same application object is reached two ways: directly through getApplication, and
        // through the Application singleton to fetch the configuration preferences.
        _application = ((WaproMobileApplication) getApplication());
        _appConfig = ((WaproMobileApplication) Application.getInstance().getApplication()).getAppConfigurationPrefs();

        // Must run before setupUI, which calls isEmpty() on the loaded info.
        getDatabaseInfo();

        // Only when the demo flag is set and no configuration preferences exist yet, the flag is
        // overwritten with "version is not Start". For example, with Version Start,
        // setDemoVersion(false) is called.
        if (_application.isDemoVersion() && !_application.existsAppConfigurationPrefs()) {
            boolean appLicence = (Version.getVersion() != ApplicationVersion.Start);
            _application.setDemoVersion(appLicence);
        }

        // _application is already non-null at this point, since it was dereferenced above.
        // setInitialized runs only after the UI is built.
        setupUI();
        if (_application != null) {
            _application.setInitialized(true);
        }
        // Started last. The result comes back in onActivityResult under the licence request code.
        showLicence();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are requested only after the licence is accepted. On first start
        // onActivityResult records the acceptance, and Android then resumes the activity again, so
        // the dialog appears after the licence window.
        if (_application.isLicenceAccepted()) {
            showPermissionsDialog();
        }
    }

    /**
     * Full permission set for MobileTrader and a reduced set for the other variants.
     * showPermissionsDialog and checkSelfPermissions repeat the same variant choice between the
     * two arrays.
     */
    String[] PERMISSIONSMOB = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    String[] PERMISSIONSOTHERS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void showPermissionsDialog() {
        // Runtime permissions exist only from Android M (API 23). Earlier versions grant them at
        // install, so nothing is shown there.
        if (permissionsAsked < 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!hasPermissions(this, (Variant.getVariant() == ApplicationVariant.MobileTrader) ? PERMISSIONSMOB : PERMISSIONSOTHERS)) {
                permissionsAsked++;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Both the OK button and cancelling the dialog call checkSelfPermissions, so
                // dismissing the explanation still triggers the system request.
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginActivity.this.checkSelfPermissions();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LoginActivity.this.checkSelfPermissions();
                    }
                });
                // The explanation lists four permissions for MobileTrader and two for other
                // variants, matching PERMISSIONSMOB and PERMISSIONSOTHERS.
                if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                    builder.setTitle("Nadawanie uprawnień").setMessage("Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia.\n\nNadawanie poniższych uprawnień, rozpocznie się po zatwierdzeniu komunikatu.\n\nZakres wymaganych uprawnień dotyczy:\n1. Aparat – skanowanie kodów kreskowych, zdjęcia w ankiecie, odczyt qrcode konfiguracji\n2. Telefon – wywoływanie połączeń telefonicznych z aplikacji\n3. Lokalizacja – lokalizacja wg adresu kontrahenta lub urządzenia w celu weryfikacji miejsca wizyty\n4. Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji");
                } else {
                    builder.setTitle("Nadawanie uprawnień").setMessage("Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia.\n\nNadawanie poniższych uprawnień, rozpocznie się po zatwierdzeniu komunikatu.\n\nZakres wymaganych uprawnień dotyczy:\n1. Aparat – skanowanie kodów kreskowych, odczyt qrcode konfiguracji\n2. Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji");
                }
                builder.create().show();
            }
        }
    }

    private void checkSelfPermissions() {
        // Checks again because the permissions may have changed since the dialog was shown. This
        // class does not handle the result of request code 1.
        if (!hasPermissions(this, (Variant.getVariant() == ApplicationVariant.MobileTrader) ? PERMISSIONSMOB : PERMISSIONSOTHERS))
            ActivityCompat.requestPermissions(this, (Variant.getVariant() == ApplicationVariant.MobileTrader) ? PERMISSIONSMOB : PERMISSIONSOTHERS, 1);
    }

    /**
     * Wyświetla okno z licencją
     **/
    private void showLicence() {
        // Captured because inside the Runnable, this refers to the runnable, not the activity.
        final LoginActivity context = this;
        if (!_application.isLicenceAccepted()) {
            // Posting defers the licence activity until after onCreate has returned.
            // WindowType.Licence.getValue() doubles as the request code that onActivityResult
            // matches.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((WaproMobileApplication) getApplication()).startActivityForResult(context, WindowType.Licence, WindowType.Licence.getValue());
                }
            });
        }
    }

    /**
     * Pobranie informacji o bazie danych
     **/
    private void getDatabaseInfo() {
        try {
            // On failure the error is reported and _databaseInfo keeps its previous value, which
            // is null on the first call. setupUI's catch then reports the error and finishes the
            // activity.
            _databaseInfo = DatabaseInfo.find();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Tworzenie interfejsu użytkownika
     **/
    private void setupUI() {
        try {
            LayoutParams viewParams;
            View view;

            // Vertical, horizontally centred root with portrait padding by default. It is made
            // focusable, including in touch mode, so the container itself can hold focus.
            _layout = new Panel(this);
            _layout.setOrientation(LinearLayout.VERTICAL);
            _layout.setGravity(Gravity.CENTER_HORIZONTAL);
            _layout.setPadding(0, _paddingPortrait, 0, 0);
            _layout.setFocusable(true);
            _layout.setFocusableInTouchMode(true);

            // The image is not added to the layout here. _onOrientationChanged inserts it at index
            // 0 when it is in portrait and the image is detached.
            _image = new ImageView(this);
            _image.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout formLayout = new LinearLayout(this);
            formLayout.setOrientation(LinearLayout.VERTICAL);
            formLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // One fixed-width LayoutParams object is shared by both text boxes.
            viewParams = new ViewGroup.LayoutParams(_editFieldWidth, LayoutParams.WRAP_CONTENT);
            _loginEdit = new TextBox(this);
            _loginEdit.setLabelText(UserLabel);
            _loginEdit.setLayoutParams(viewParams);
            _loginEdit.setSelectAllOnFocus(true);

            _passwordEdit = new TextBox(this);
            _passwordEdit.setLayoutParams(viewParams);
            _passwordEdit.setLabelText(PasswordLabel);
            _passwordEdit.setKeyboardType(KeyboardType.Password);
            _passwordEdit.setSelectAllOnFocus(true);

            Button loginButton = new Button(this);
            loginButton.setButtonStyle(ButtonStyle.Red);
            loginButton.setText(LoginLabel);
            loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_btn_arrow, 0);
            loginButton.setCompoundDrawablePadding(ButtonHorizontalPadding);
            loginButton.setOnClickListener(_onLoginClickListener);

            // Only the horizontal padding is replaced; the vertical padding is kept from the
            // button's current values.
            loginButton.setPadding(ButtonHorizontalPadding, loginButton.getPaddingTop(), ButtonHorizontalPadding, loginButton.getPaddingBottom());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Aligns the button to the end edge of the form column.
            lp.gravity = Gravity.END;
            loginButton.setLayoutParams(lp);


            // Prefills the login saved by loginUser, or an empty text if none was saved.
            _loginEdit.setText(_appConfig.getValue("LastLogin", ""));

            // ControlExtension wraps each text box according to the form's vertical orientation,
            // and the wrappers rather than the boxes are what go into the form.
            View loginEditText = ControlExtension.createExtendedView(this, _loginEdit, formLayout.getOrientation());
            View passwordEditText = ControlExtension.createExtendedView(this, _passwordEdit, formLayout.getOrientation());

            LinearLayout spacer = new LinearLayout(this);
            spacer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, SpacerHeight));

            // createInfoLayout also assigns _infoLayout and _infoMessage, which setInfoMessage
            // later uses. The panel starts hidden.
            Panel infoLayout = createInfoLayout(this);

            // Visual order from top to bottom: login, password, spacer, login button, info panel.
            formLayout.addView(loginEditText);
            formLayout.addView(passwordEditText);
            formLayout.addView(spacer);
            formLayout.addView(loginButton);
            formLayout.addView(infoLayout);

            getOrientation();

            _layout.addView(formLayout);
            view = _layout;
            // The orientation listener is registered before the content view is set.
            setOnOrientationChanged(_onOrientationChanged);
            setContentView(view);

            // Zapamiętanie wysokości linii tytułowej okna
            storeTitleBarHeight();

            //Jeżeli baza danych nie jest pusta oraz automatyczne logowanie jest włączone.
            if (!_databaseInfo.isEmpty() && !ParameterManager.getBoolean(ParameterType.UserLogin)) {
                // With a non-empty database and the UserLogin parameter false, both fields are
                // locked because handleLogin then takes automaticAuthorize, which ignores typed
                // credentials.
                _loginEdit.setEnabled(false);
                _passwordEdit.setEnabled(false);
                if (!_application.isDemoVersion()) {
                    // Outside demo mode, the first stored user is shown in the login box and its
                    // id, name and credentials are put into the shared ApplicationInfo now. A
                    // missing user or ApplicationInfo is skipped without a message.
                    User user = User.findFirst();
                    if (user != null) {
                        _loginEdit.setText(user.getLogin());
                        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
                        if (applicationInfo != null) {
                            applicationInfo.setUserId(user.getUserId());
                            applicationInfo.setUserNameText(user.getName());
                            applicationInfo.setUserCredential(user.getLogin(), user.getPassword());
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            // Any failure while building the screen closes the activity after reporting it.
            this.finish();
        }
    }

    /**
     * Wyświetl zapytanie o wyjście z aplikacji
     **/
    protected void askForClose() throws Exception {
        // Prevents stacking a second exit question while one is visible.
        if (!_closeDialogVisible) {
            _closeDialogVisible = true;
            // Created lazily on first use and reused on later calls.
            if (_closeQuestionDialog == null)
                _closeQuestionDialog = new QuestionDialog();
            _closeQuestionDialog.showDialog(this, ExitApplicationText, ExitApplicationAskText, _yesClick, _noClick);
        }
    }

    /**
     * Called at the start of authorize, so after a failed attempt the password box is empty and
     * focused for retyping.
     */
    private void clearPassword() {
        _passwordEdit.setText("");
        _passwordEdit.requestFocus();
    }

    /**
     * Obsługa logowania użytkownika do aplikacji
     **/
    protected void handleLogin() throws Exception {
        // Tests the FLAG_DEBUGGABLE bit in this package's ApplicationInfo flags. Only debuggable
        // builds prefill the password and log the server name.
        int debugFlag = android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        int flags = getPackageManager().getApplicationInfo(getPackageName(), 0).flags;
        if ((flags & debugFlag) == debugFlag) {
            handleDebugLogin();
            showDatabaseName();
        }
        // In demo mode with existing data, Updater.updateDataBase runs before the script version
        // check.
        boolean isEmptyDatabase = _databaseInfo.isEmpty();
        if (!isEmptyDatabase && _application.isDemoVersion())
            Updater.updateDataBase();

        // Order of checks: an empty database always goes to loginUser and synchronization; an
        // outdated script shows the instructions, whose OK runs synchronization; the UserLogin
        // parameter then chooses automatic or typed login.
        if (isEmptyDatabase) {
            loginUser();
        } else if (!Updater.isActualScriptVersion()) {
            showMessageDialog("Ostrzeżenie", String.format(MESSAGE_INSTRUCTION, Updater.getScriptVersion().toLowerCase()), updaterListener, "OK", null);
        } else {
            if (!ParameterManager.getBoolean(ParameterType.UserLogin)) {
                automaticAuthorize();
            } else {
                // Checked in order: either field empty, login too long, password too long. For
                // example, a 251-character login with a 10-character password shows only the
                // login-length toast and loginUser is not called.
                int loginLenght = _loginEdit.getText().length();
                int passwordLenght = _passwordEdit.getText().length();
                if (loginLenght <= 0 || passwordLenght <= 0) {
                    showToast(Dictionary.getInstance().translate("341de9d6-73de-417e-a958-7769838239e4", "Proszę podać nazwę użytkownika i hasło.", ContextType.UserMessage));
                } else if (loginLenght > MaxLoginLength) {
                    showToast(Dictionary.getInstance().translate("7bbb5684-95d9-4f86-94c0-7884e565b640", "Login nie może być dłuższy niż 250 znaków.", ContextType.UserMessage));
                } else if (passwordLenght > MaxPasswordLength) {
                    showToast(Dictionary.getInstance().translate("7bc351ecb-0b3c-46d5-8153-fe9c547b15a1", "Hasło nie może być dłuższe niż 125 znaków.", ContextType.UserMessage));
                } else {
                    loginUser();
                }
            }
        }
    }

    /**
     * Logs in as the first User record without comparing any typed values. A missing user or
     * ApplicationInfo only shows the MissingUserText toast.
     */
    private void automaticAuthorize() throws LibraryException, Exception {
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        User user = User.findFirst();
        if (user == null || applicationInfo == null)
            Toast.makeText(getApplicationContext(), MissingUserText, Toast.LENGTH_SHORT).show();
        else {
            applicationInfo.setUserId(user.getUserId());
            applicationInfo.setUserNameText(user.getName());
            applicationInfo.setUserCredential(user.getLogin(), user.getPassword());
            loadDashboard();
        }
    }

    /**
     * The last open-day report is loaded before the dashboard window is started, on every
     * successful login path.
     */
    private void loadDashboard() throws LibraryException, Exception {
        _application.getLastOpenDayReport();
        _application.startActivity(WindowType.Dashboard, false);
    }

    private void showDatabaseName() {
        // Logs the selected server's name only when a server is selected and its name is
        // non-empty. It is called only from the debuggable branch of handleLogin.
        SynchronizationServerInfo info = new SynchronizationServerManager().getSelectedServer();
        if (info != null) {
            String serverName = info.getName();
            if (serverName.length() > 0) {
                Logger.logMessage(Logger.LogType.Debug, "Nazwa serwera: " + serverName);
            }
        }
    }

    /**
     * Logowanie użytkownika do aplikacji
     */
    private void loginUser() throws Exception {
        // The login is saved before any check, so even a failed attempt is prefilled next time.
        String userLogin = _loginEdit.getText().toString();
        _appConfig.setValue("LastLogin", userLogin);
        _appConfig.Save();

        String passwordText = _passwordEdit.getText().toString();
        WaproMobileApplication application = (WaproMobileApplication) Application.getInstance().getApplication();
        ReplicationPref replicationPref = new ReplicationPref(application.getApplicationContext());
        // The password is encrypted with the system id from the replication preferences, and that
        // encrypted form is what authorize passes to User.find. ApplicationInfo receives the plain
        // text instead.
        String userPassword = ValueEncoder.encryptPassword(passwordText, replicationPref.getSystemId());
        boolean isEmptyDatabase = _databaseInfo.isEmpty();
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        applicationInfo.setUserCredential(userLogin, passwordText);
        applicationInfo.setEmptyDatabase(isEmptyDatabase);
        applicationInfo.setServiceLogin("");

        // Ustawienie danych logowania
        if (isEmptyDatabase) {
            // For an empty database, the typed login and the password encrypted by the preferences
            // are stored so that replication can connect with them.
            replicationPref = new ReplicationPref(application.getApplicationContext());
            replicationPref.setLogin(userLogin);
            replicationPref.setPassword(replicationPref.encryptValue(passwordText));
            replicationPref.Save();
        }

        if (isEmptyDatabase) {
            // An empty database holds no users to check against, so the credentials go to
            // synchronization instead of authorize.
            runSynchronization();
        } else {
            //Sprawdzenie wersji skryptu.
            if (!Updater.isActualScriptVersion()) {
                showMessageDialog("Ostrzeżenie", MESSAGE_INSTRUCTION, updaterListener, "OK", null);
            } else {
                authorize(userLogin, userPassword);
            }
        }
    }

    private void authorize(String userLogin, String userPassword) throws Exception {
        clearPassword();
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        // Looks up the user by login and encrypted password. When nothing is found, a toast is
        // shown and the dashboard is not opened; the password was already cleared above.
        User user = User.find(userLogin, userPassword);
        if (user == null)
            Toast.makeText(getApplicationContext(), MissingUserText, Toast.LENGTH_SHORT).show();
        else {
            applicationInfo.setUserId(user.getUserId());
            applicationInfo.setUserNameText(user.getName());
            loadDashboard();
        }
    }

    /**
     * Obsługa logowania użytkownika do aplikacji podczas procesu debugowania aplikacji
     */
    private void handleDebugLogin() {
        // Acts only when the password box is empty. Two specific logins get built-in passwords,
        // and a login starting with "wapro" gets itself as the password; this prefix check runs
        // last and overrides the others. Any other login gets an empty password.
        if (_passwordEdit.getText().length() == 0) {
            String password = "";

            String userLogin = _loginEdit.getText().toString();
            if (userLogin.equals("testlogin")) {
                password = "PASSWORD_PLACEHOLDER";
            } else if (userLogin.equals("user1")) {
                password = "user1234";
            }
            if (userLogin.startsWith("wapro")) {
                password = userLogin;
            }
            _passwordEdit.setText(password);
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the exit question; failures while showing it are reported rather than thrown.
        try {
            askForClose();
            _closeDialogVisible = false;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Zdarzenie wywoływane podczas wyboru elementu menu po naciśnięciu przycisku menu przez użytkownika
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Ids match those added in onPrepareOptionsMenu; any other item goes to the base
            // class.
            switch (item.getItemId()) {
                case ClearDatabase: {
                    // A non-cancelable spinner stays up while the clearing runs on a worker
                    // thread.
                    _progressDialog = new ProgressDialog(this);
                    _progressDialog.setCancelable(false);
                    _progressDialog.setMessage(DatabaseCleaningText + PleaseWaitText);
                    _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    _progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                try {
                                    ((WaproMobileApplication) Application.getInstance().getApplication()).clearDatabase();
                                    SynchronizationServerManager synchronizationServerManager = new SynchronizationServerManager();
                                    synchronizationServerManager.clear();
                                    _databaseInfo = DatabaseInfo.find();
                                    if (_progressDialog.isShowing()) {
                                        _progressDialog.dismiss();
                                        _progressDialog = null;
                                    }
                                } catch (Exception e) {
                                    _progressDialog.dismiss();
                                    ExceptionHandler.handleException(e);
                                }
                            }
                        }
                    }).start();
                    return true;
                }
                case DumpDatabase: {
                    // Without write permission it only requests the permission and returns false;
                    // the user must choose the item again once access is granted.
                    if (!hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        return false;
                    } else {
                        // The dump's result message is stored as a UserMessage with status 10, but
                        // only when a user id above 0 is set. A failure to store it shows an error
                        // toast, and the message toast is shown either way.
                        String msg = DatabaseDumper.dumpDatabase(this);
                        try {

                            ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
                            if (applicationInfo.getUserId() > 0) {
                                UserMessage userMessage = new UserMessage(new Entity(EntityType.UserMessage.getValue()));
                                userMessage.setMessageDate(new Date());
                                userMessage.setStatus(10);
                                userMessage.setMessageBody(msg);
                                userMessage.persist();
                            }
                        } catch (Exception e) {
                            showToast("Błąd\n" + e.getMessage());
                        }
                        showToast(msg);
                    }
                    return true;
                }
                case DumpCrashReport: {
                    if (!hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        return false;
                    } else {
                        // The crash report file location comes from the application object, and
                        // CrashReportDumper writes it out.
                        java.io.File filePath = ((WaproMobileApplication) Application.getInstance().getApplication()).getCrashReportFile();
                        CrashReportDumper.dumpCrashReport(this, filePath);
                        return false;
                    }
                }
                case RevertDatabase: {
                    // Restoring reads from storage, so it needs the read permission; it follows
                    // the same request-and-return-false pattern as the dump items.
                    if (!hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                        return false;
                    } else {
                        // Only shows the confirmation; the restore itself runs from the yes
                        // handler, which calls revertDataBase.
                        revertDataBaseAsk();
                        // Zapis zdarzenia do bazy danych
                        try {
                            // Records the restore event as a UserMessage with status 20 and a
                            // fixed text; errors are shown as a toast.
                            UserMessage userMessage = new UserMessage(new Entity(EntityType.UserMessage.getValue()));
                            userMessage.setMessageDate(new Date());
                            userMessage.setStatus(20);
                            String message = "Przywrócono bazę danych z pamięci urządzenia mobilnego";
                            userMessage.setMessageBody(message);
                            userMessage.persist();
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }

                        return false;
                    }
                }
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return false;
    }

    /**
     * Przywracanie bazy danych
     */
    private void revertDataBaseAsk() {
        try {
            // The "Tak" button runs revertDataBase; "Nie" has no handler and only closes the
            // dialog; the warning icon marks it as destructive.
            showMessageDialog(ReverteDataBaseTitle, ReverteDataBaseMsg, new OnClickListener() {
                @Override
                public boolean onClick(View view) {
                    revertDataBase();
                    return true;
                }
            }, "Tak", null, "Nie", R.drawable.warning);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void revertDataBase() {
        try {
            // Order matters: the open connector for the configured database is destroyed, the
            // database is recreated with the demo flag, and DatabaseDumper copies the backup in.
            // Then _databaseInfo and the DataCache level are reloaded so later logins and cached
            // data see the restored content.
            DatabaseInitializer initializer = new DatabaseInitializer(this);
            DataBaseManager.getInstance(getApplicationContext()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
            initializer.createDatabase(_application.isDemoVersion());

            DatabaseDumper.revertDatabase(getApplicationContext());
            this._databaseInfo = DatabaseInfo.find();
            Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Zdarzenie wywoływane przed otworzeniem menu dla użytkownika
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens; clearing first prevents duplicate items.
        menu.clear();

        // The clear-database item is offered only in debug mode.
        if (Debug.isDebug()) {
            menu.add(0, ClearDatabase, 0, ClearDatabaseText);
        }

        // Defaults to 1 so that, when the parameter cannot be read, the exception is ignored and
        // the restore item stays hidden.
        Integer canRevertDBBackup = 1;

        try {
            canRevertDBBackup = ParameterManager.getInteger(ParameterType.CanRevertDataBase);
        } catch (Exception e) {
        }

        // The restore item appears only when the parameter equals 3 (the same value as the
        // RevertDatabase id) or 4.
        if ((canRevertDBBackup.intValue() == RevertDatabase) || (canRevertDBBackup.intValue() == 4)) {
            menu.add(0, RevertDatabase, 0, RevertDatabaseText);
        }
        menu.add(0, DumpDatabase, 0, DumpDatabaseText);

        menu.add(0, DumpCrashReport, 0, DumpCrashReportText);
        return true;
    }

    /**
     * Zapamiętanie wysokości paska tytułowego okna
     */
    private void storeTitleBarHeight() {
        // The height is read in a posted runnable because a view has no measured height until
        // after layout. It is stored only when the title view and its parent exist.
        Window window = getWindow();
        View view = window.findViewById(android.R.id.title);
        if (view != null) {
            View parent = (View) view.getParent();
            if (parent != null) {
                view.post(new Runnable() {
                    public void run() {
                        View title = getWindow().findViewById(android.R.id.title);
                        View parent = (View) title.getParent();
                        DisplayMeasure.getInstance().setTitleHeight(parent.getHeight());
                    }
                });
            }
        }
    }

    /**
     * Uruchamia proces synchronizacji danych pomiędzy bazą danych na urządzeniu a bazą danych na serwerze
     */
    private void runSynchronization() throws Exception {
        // When online, it loads the open-day report and then opens the replication window. When
        // offline, it opens the system settings (general settings from Ice Cream Sandwich on,
        // wireless settings before that) so the user can connect; there is no automatic retry.
        if (Connectivity.isConnected(this)) {
            _application.getLastOpenDayReport();
            synchronize();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }
    }

    private void synchronize() throws Exception {
        _application.startActivity(WindowType.Replication);
    }

    /**
     * Ustawia komunikat w panelu informacyjnym; null ukrywa panel
     **/
    public void setInfoMessage(String msg) {
        // A null message hides the whole panel; any other text shows the panel with that text.
        if (msg == null)
            _infoLayout.setVisibility(View.GONE);
        else {
            _infoLayout.setVisibility(View.VISIBLE);
            _infoMessage.setText(msg);
        }
    }

    /**
     * Tworzenie panelu informacyjnego
     **/
    private Panel createInfoLayout(Context context) {
        // Assigns the field that setInfoMessage uses. The panel spans the full width and starts
        // hidden.
        _infoLayout = new Panel(context);
        _infoLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _infoLayout.setOrientation(LinearLayout.VERTICAL);
        _infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        _infoLayout.setPadding(InfoHorizontalPadding, InfoTopPadding, InfoHorizontalPadding, 0);
        _infoLayout.setVisibility(View.GONE);

        VerticalSpacer spacer = createSpacer(context);
        _infoLayout.addView(spacer);

        TextView infoText = createTextView(context);
        _infoLayout.addView(infoText);

        return _infoLayout;
    }

    /**
     * Tworzenie obiektu Spacer
     **/
    private VerticalSpacer createSpacer(Context context) {
        VerticalSpacer spacer = new VerticalSpacer(context);
        // Two line colours for the separator drawn at the top of the info panel.
        spacer.setTopLineColor(Color.rgb(24, 32, 51));
        spacer.setBottomLineColor(Color.rgb(49, 62, 90));
        return spacer;
    }

    /**
     * Tworzenie obiektu TextView
     **/
    private TextView createTextView(Context context) {
        // Assigns _infoMessage for setInfoMessage: black text with an error icon on its left.
        _infoMessage = new TextView(context);
        _infoMessage.setTextColor(InfoTextColor);
        _infoMessage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _infoMessage.setPadding(0, InfoTopPadding, 0, 0);
        _infoMessage.setGravity(Gravity.CENTER_VERTICAL);
        _infoMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_error, 0, 0, 0);
        _infoMessage.setCompoundDrawablePadding(InfoTextPadding);
        return _infoMessage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the licence request, result code 0 (RESULT_CANCELED) closes the login screen and any
        // other code records acceptance. Other request codes pass straight to the base class.
        if (requestCode == WindowType.Licence.getValue()) {
            if (resultCode == 0) {
                finish();
            } else {
                _application.setAcceptLicence();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * OK on the script-version instructions starts runSynchronization, which is the first of the
     * steps the message describes.
     */
    private OnClickListener updaterListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) throws Exception {
            runSynchronization();
            return false;
        }
    };
}

/*
 * Builds the settings screen as a Tab of five pages, each a wizard Step wrapping a Panel of
 * WizardHelper controls. onCreate loads every preference and configuration object before building
 * the pages, because the panels read their initial values from them. Printer and scanner controls
 * receive their config object and a property name; save() copies nothing from them and only calls
 * the configs' own save. Replication and e-mail fields are plain text boxes whose values save()
 * copies into ReplicationPref and EmailPref. The find-printer item starts Wi-Fi discovery, and
 * onActivityResult writes the returned address into the non-fiscal printer configuration.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.Step;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Settings in five tabs: replication (ReplicationPref), printer (PrinterConfiguration), e-mail
 * (EmailPref keys read by MailSenderManager), scanner (BarcodeScannerConfiguration) and the fiscal
 * printer (the fiscal PrinterConfiguration that receipts and FiscalDocumentPrint read). The "Tab"
 * value in the container data picks the tab; everything is stored by the save menu item.
 */
public class ConfigurationActivity extends BaseActivity {
    /**
     * Scan mode read by CustomCaptureActivity: 1 reads one QR code, 0 reads QR and CODE_39 codes
     * continuously.
     */
    public static int SingleScan = 0;

    /**
     * Translated once when the class loads, so a later language change does not reach them.
     */
    private static final String ConfigurationTitle = Dictionary.getInstance().translate("473662b4-7a9e-40c0-88e1-1643e05ac7cb", "Ustawienia", ContextType.UserMessage);
    private static final String ReplicationTabText = Dictionary.getInstance().translate("795f3586-dbc8-4f54-ac72-742fc40ae0fc", "Replikacja", ContextType.UserMessage);
    private static final String PrinterTabText = Dictionary.getInstance().translate("2e46c4e2-50af-4aba-b6a8-9dcd3804f9a9", "Drukarka", ContextType.UserMessage);
    private static final String EmailTabText = Dictionary.getInstance().translate("11b7662b-b99e-496e-96e7-47b1f7772f6f", "E-mail", ContextType.UserMessage);
    private static final String ScannerTabText = Dictionary.getInstance().translate("b1424539-752f-49ad-9d43-42f6c3b3a024", "Skaner", ContextType.UserMessage);
    private static final String FiscalPrinterTabText = Dictionary.getInstance().translate("71bfcbf0-fa63-40e2-ae1b-54c1946c365c", "Drukarka fiskalna", ContextType.UserMessage);
    private static final String SaveText = Dictionary.getInstance().translate("4d773135-d6dd-4df5-91b9-2ace4ebce843", "Zapisz", ContextType.UserMessage);
    private static final String ErrorTitle = Dictionary.getInstance().translate("d8effe43-7625-405c-9c9a-51f8b6398fd6", "Formularz zawiera błędy", ContextType.UserMessage);

    /**
     * Unlike the titles above, these labels are not passed through the Dictionary and show as
     * written.
     */
    private static final String ServerAddressLabel = "Adres serwera";
    private static final String PortLabel = "Port";
    private static final String TimeoutLabel = "Limit czasu połączenia (s)";
    private static final String LoginLabel = "Użytkownik";
    private static final String PrinterTypeLabel = "Rodzaj drukarki";
    private static final String ConnectionTypeLabel = "Połączenie";
    private static final String DeviceIpAddressLabel = "Adres IP drukarki";
    private static final String DevicePortLabel = "Port drukarki";
    private static final String PrintLengthA4Label = "Długość wydruku A4";
    private static final String GraphicModelLabel = "Model drukarki graficznej";
    private static final String ThermalModelLabel = "Model drukarki termicznej";
    private static final String CodePageLabel = "Strona kodowa";
    private static final String PrinterProtocolLabel = "Protokół drukarki fiskalnej";
    private static final String BlueToothCloseLabel = "Wyłącz Bluetooth po wydruku";
    private static final String NoAskBeforePrintingLabel = "Drukuj paragon bez pytania";
    private static final String PrintAfterSaveLabel = "Drukuj paragon po zapisaniu";
    private static final String PrintCopyFakturaLabel = "Liczba egzemplarzy faktury";
    private static final String PositionBuyerLabel = "Pozycja danych nabywcy";
    private static final String PositionNumberLabel = "Pozycja numeru faktury";
    private static final String MailServerLabel = "Serwer SMTP";
    private static final String PasswordLabel = "Hasło";
    private static final String MailFromLabel = "Nadawca";
    private static final String MailEmailFromLabel = "Adres e-mail nadawcy";
    private static final String UseGMailLabel = "Wysyłaj przez aplikację pocztową";
    private static final String UseReaderLabel = "Czytnik kodów kreskowych";
    private static final String SoundConfirmLabel = "Potwierdzenie dźwiękiem";
    private static final String BroadcastActionLabel = "Akcja komunikatu (broadcast)";
    private static final String SearchFilterBarcodeLabel = "Szukaj na listach po kodzie kreskowym";
    private static final String CameraLandscapeLabel = "Aparat w poziomie";
    private static final String CameraFlashLabel = "Doświetlanie przy skanowaniu aparatem";
    private static final String BroadcastExtraLabel = "Klucz danych komunikatu";

    /**
     * Names and values are parallel arrays: the combo shows the i-th name for the i-th value, for
     * example "Wi-Fi" for connection 2. A new entry needs its name and its value at the same
     * index.
     */
    private static final String[] PrinterTypeNames = {"Brak", "Graficzna A4", "Tekstowa A4", "Mefa", "Termiczna",
            "Plik tekstowy", "Plik PDF", "Google Cloud Print", "Brother PJ-622", "Posnet (termiczna)", "Inna aplikacja"};
    private static final Integer[] PrinterTypeValues = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private static final String[] ConnectionTypeNames = {"Brak", "Bluetooth", "Wi-Fi"};
    private static final Integer[] ConnectionTypeValues = {0, 1, 2};
    private static final String[] GraphicModelNames = {"- brak -", "HP Deskjet", "HP PCL3", "HP PCL5"};
    private static final String[] ThermalModelNames = {"- brak -", "MEFA", "MEFA IMPRIMANTA", "VLine", "EXTECH"};
    /**
     * One value array serves both the graphic and the thermal model combos.
     */
    private static final Integer[] ModelValues = {0, 1, 2, 3, 4};
    private static final String[] CodePageNames = {"UTF-8", "Mazovia", "Latin 2", "Windows EE (1250)", "IBM CP852"};
    /**
     * The stored values are Conversion constants, not positions in the list.
     */
    private static final Integer[] CodePageValues = {Conversion.UTF8, Conversion.MAZOVIA, Conversion.LATIN2, Conversion.WINDOWS_EE, Conversion.IBM_CP_852};
    private static final String[] PrinterProtocolNames = {"Brak", "Termiczny", "Posnet"};
    private static final Integer[] PrinterProtocolValues = {0, 1, 2};
    /**
     * The last two names and values come from BarcodeScannerConfiguration constants.
     */
    private static final String[] ReaderNames = {"Brak", "Czytnik klawiaturowy", "Zebra", "Sunmi",
            BarcodeScannerConfiguration.BARCODESCANNER_HONEYWELL_EDA50k_NAME, BarcodeScannerConfiguration.BARCODESCANNER_G2W_RP1600_NAME};
    private static final Integer[] ReaderValues = {0, 1, 2, 3,
            BarcodeScannerConfiguration.BARCODESCANNER_HONEYWELL_EDA50k, BarcodeScannerConfiguration.BARCODESCANNER_G2W_RP1600};

    /**
     * MenuFindPrinter also serves as the request code that onActivityResult checks for the
     * discovery result.
     */
    private static final int MenuSave = Menu.FIRST + 400;
    private static final int MenuFindPrinter = Menu.FIRST + 401;
    private static final String FindPrinterText = "Wyszukaj drukarkę Wi-Fi";

    /**
     * All of these are set in onCreate before the first addPage, because the panel builders read
     * and keep them.
     */
    private ReplicationPref _replicationPref;
    private EmailPref _emailPref;
    private AppConfigurationPref _appConfig;
    private PrinterConfiguration _printerConfig;
    private PrinterConfiguration _fiscalPrinterConfig;
    private BarcodeScannerConfiguration _scannerConfig;
    private Tab _tab;
    /**
     * Kept in tab order, so save() can use a page's list index as its tab index.
     */
    private final List<Step> _pages = new ArrayList<>();
    private TextBox _serverAddress;
    private NumericTextBox _port;
    private NumericTextBox _timeout;
    private TextBox _login;
    private TextBox _mailServer;
    private TextBox _mailPort;
    private TextBox _mailLogin;
    private TextBox _mailPassword;
    private TextBox _mailFrom;
    private TextBox _mailEmailFrom;
    /**
     * The key is the preference key: save() writes each box back under its own key, in the order
     * the boxes were added.
     */
    private final Map<String, CheckBox> _appCheckBoxes = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(ConfigurationTitle);
        setDisplayHomeAsUpEnabled(true);

        try {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            _replicationPref = new ReplicationPref(this);
            _emailPref = new EmailPref(this);
            _appConfig = application.getAppConfigurationPrefs();
            // The second argument is true for the configuration shown on the fiscal printer tab
            // and false for the regular printer.
            _printerConfig = new PrinterConfiguration(this, false);
            _fiscalPrinterConfig = new PrinterConfiguration(this, true);
            _scannerConfig = new BarcodeScannerConfiguration(this);

            // The tab becomes the content first, and the pages are then added to it in order.
            _tab = new Tab(this);
            _tab.setTabsStyle(TabsStyle.Normal);
            setContentView(_tab);
            // The page order gives the tab numbers the callers pass: 1 printer, 2 e-mail, 3 scanner.
            addPage(ReplicationTabText, createReplicationPanel());
            addPage(PrinterTabText, createPrinterPanel(_printerConfig));
            addPage(EmailTabText, createEmailPanel());
            addPage(ScannerTabText, createScannerPanel());
            addPage(FiscalPrinterTabText, createPrinterPanel(_fiscalPrinterConfig));

            // The container data is optional; without it, or without a "Tab" value, the first tab
            // stays selected.
            EntityData data = (EntityData) application.getContainerData(WindowType.Configuration.getValue());
            if (data != null) {
                // A value of another type fails the cast and is reported by the catch below.
                Integer tab = (Integer) data.getValue(new Entity(EntityType.Parameter.getValue()), "Tab");
                if (tab != null)
                    _tab.setCurrentTab(tab);
            }
        } catch (Exception e) {
            // Any failure while loading or building is reported, and the screen keeps whatever was
            // built before it.
            ExceptionHandler.handleException(e);
        }
    }

    /** Each page is a wizard Step, which scrolls its panel and validates its fields as the edit wizards' steps do. */
    private void addPage(String title, Panel panel) throws Exception {
        // Each step is titled with the page name and the window title.
        Step step = WizardHelper.createStep(this, title, ConfigurationTitle);
        step.addControl(panel, new ControlLayoutInfo(1, null));
        // Kept so that save() can validate every page.
        _pages.add(step);
        TabPage page = new TabPage(this);
        page.setIndicator(title);
        page.addView(step, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _tab.addPage(title, page);
    }

    private Panel createReplicationPanel() throws Exception {
        Panel panel = WizardHelper.createGroupPanel(this);
        _serverAddress = WizardHelper.addTextBoxControl(this, panel, 1, null, null, ServerAddressLabel, true, true, false);
        // Server address, port and timeout are hard required, so validation fails while they are
        // empty; the login may stay blank.
        _serverAddress.setHardRequired(true);
        _serverAddress.setTextValue(_replicationPref.getSerwerAdress());
        _port = WizardHelper.addNumericTextBoxControl(this, panel, 2, null, null, PortLabel, true);
        _port.setHardRequired(true);
        // Port and timeout are shown as integers read from ReplicationPref.
        _port.setIntegerValue(_replicationPref.getPort());
        _timeout = WizardHelper.addNumericTextBoxControl(this, panel, 3, null, null, TimeoutLabel, true);
        _timeout.setHardRequired(true);
        _timeout.setIntegerValue(_replicationPref.getTimeout());
        _login = WizardHelper.addTextBoxControl(this, panel, 4, null, null, LoginLabel, false, true, false);
        _login.setTextValue(_replicationPref.getLogin());
        return panel;
    }

    /** Both printer pages show every setting; the config's behaviors hide what its type does not use. */
    private Panel createPrinterPanel(PrinterConfiguration config) throws Exception {
        Panel panel = WizardHelper.createGroupPanel(this);
        // Each control gets the config and a property name, and the numbers 1 to 16 give the rows
        // their order on the panel.
        WizardHelper.addComboBoxControl(this, panel, 1, config, "PrinterType", PrinterTypeLabel, PrinterTypeNames, PrinterTypeValues, true);
        WizardHelper.addComboBoxControl(this, panel, 2, config, "ConnectionType", ConnectionTypeLabel, ConnectionTypeNames, ConnectionTypeValues, true);
        WizardHelper.addTextBoxControl(this, panel, 3, config, "DeviceIpAddress", DeviceIpAddressLabel, false, true, false);
        WizardHelper.addNumericTextBoxControl(this, panel, 4, config, "DevicePort", DevicePortLabel, false);
        WizardHelper.addNumericTextBoxControl(this, panel, 5, config, "ConnectTimeout", TimeoutLabel, false);
        WizardHelper.addCheckBoxControl(this, panel, 6, config, "PrintLengthA4", PrintLengthA4Label);
        WizardHelper.addComboBoxControl(this, panel, 7, config, "PrinterGraphicModelType", GraphicModelLabel, GraphicModelNames, ModelValues, true);
        WizardHelper.addComboBoxControl(this, panel, 8, config, "PrinterThermalModelType", ThermalModelLabel, ThermalModelNames, ModelValues, true);
        WizardHelper.addComboBoxControl(this, panel, 9, config, "PrinterProtocol", PrinterProtocolLabel, PrinterProtocolNames, PrinterProtocolValues, true);
        WizardHelper.addComboBoxControl(this, panel, 10, config, "CodePage", CodePageLabel, CodePageNames, CodePageValues, true);
        WizardHelper.addCheckBoxControl(this, panel, 11, config, "blueToothCloseConnection", BlueToothCloseLabel);
        WizardHelper.addCheckBoxControl(this, panel, 12, config, "NoAskBeforePrintingFiscal", NoAskBeforePrintingLabel);
        WizardHelper.addCheckBoxControl(this, panel, 13, config, "PrintAfterSaveFiscalDocument", PrintAfterSaveLabel);
        WizardHelper.addNumericTextBoxControl(this, panel, 14, config, "PrintCopyFaktura", PrintCopyFakturaLabel, false);
        WizardHelper.addNumericTextBoxControl(this, panel, 15, config, "PositionBuyer", PositionBuyerLabel, false);
        WizardHelper.addNumericTextBoxControl(this, panel, 16, config, "PositionNumber", PositionNumberLabel, false);
        return panel;
    }

    private Panel createEmailPanel() throws Exception {
        Panel panel = WizardHelper.createGroupPanel(this);
        // The key strings must match the ones save() writes, for example "mail_server", or a value
        // would load from one key and save to another.
        _mailServer = addEmailTextBox(panel, 1, MailServerLabel, "mail_server");
        _mailPort = addEmailTextBox(panel, 2, PortLabel, "mail_port");
        // The port stays a text value; only the keyboard is numeric.
        _mailPort.setKeyboardType(KeyboardType.Numeric);
        _mailLogin = addEmailTextBox(panel, 3, LoginLabel, "mail_login");
        // The password is kept encrypted, as MailSenderManager decrypts it.
        _mailPassword = WizardHelper.addTextBoxControl(this, panel, 4, null, null, PasswordLabel, false, true, false);
        _mailPassword.setKeyboardType(KeyboardType.Password);
        // Stored under "mail_haslo" and decrypted for display; save() encrypts it again under the
        // same key.
        _mailPassword.setTextValue(_emailPref.decryptValue(_emailPref.getValue("mail_haslo", "")));
        _mailFrom = addEmailTextBox(panel, 5, MailFromLabel, "mail_from");
        _mailEmailFrom = addEmailTextBox(panel, 6, MailEmailFromLabel, "mail_emailFrom");
        _mailEmailFrom.setKeyboardType(KeyboardType.Email);
        // Defaults to true when the preference has never been saved.
        addAppCheckBox(panel, 7, UseGMailLabel, Const.SHPref_app_UseGMail, true);
        return panel;
    }

    private TextBox addEmailTextBox(Panel panel, int index, String label, String key) throws Exception {
        // Text boxes with no config object; their initial value comes from EmailPref with "" as
        // the default.
        TextBox textBox = WizardHelper.addTextBoxControl(this, panel, index, null, null, label, false, true, false);
        textBox.setTextValue(_emailPref.getValue(key, ""));
        return textBox;
    }

    private Panel createScannerPanel() throws Exception {
        Panel panel = WizardHelper.createGroupPanel(this);
        WizardHelper.addComboBoxControl(this, panel, 1, _scannerConfig, "UseReader", UseReaderLabel, ReaderNames, ReaderValues, true);
        WizardHelper.addCheckBoxControl(this, panel, 2, _scannerConfig, "SoundConfirm", SoundConfirmLabel);
        WizardHelper.addTextBoxControl(this, panel, 3, _scannerConfig, "BroadcastAction", BroadcastActionLabel, false, true, false);
        WizardHelper.addTextBoxControl(this, panel, 4, _scannerConfig, "BroadcastExtra", BroadcastExtraLabel, false, true, false);
        // These scanner-page preferences default to false when never saved.
        addAppCheckBox(panel, 5, SearchFilterBarcodeLabel, Const.SHPref_app_SearchFilter_Barcode, false);
        addAppCheckBox(panel, 6, CameraLandscapeLabel, Const.SHPref_app_CameraLandscape, false);
        addAppCheckBox(panel, 7, CameraFlashLabel, Const.SHPref_app_CameraAutoFlashOn, false);
        return panel;
    }

    /** A check box for an application preference (AppConfigurationPref), saved with the rest. */
    private void addAppCheckBox(Panel panel, int index, String label, String key, boolean defaultValue) throws Exception {
        // Not bound to any config object: the state is loaded here and written back in save()
        // through _appCheckBoxes.
        CheckBox checkBox = WizardHelper.addAdditionalCheckBoxControl(this, panel, index, label);
        checkBox.setChecked(_appConfig.getValue(key, defaultValue));
        _appCheckBoxes.put(key, checkBox);
    }

    /** Nothing is stored while a page has errors; the fields show their marks and the first such page is shown. */
    private void save() throws Exception {
        // The pages are walked from last to first, so the last setCurrentTab call lands on the
        // first failing page. For example, if pages 1 and 3 fail, tab 3 is selected and then tab
        // 1. Every page is validated, so each one shows its marks, and the error counts are
        // summed.
        int errors = 0;
        for (int i = _pages.size() - 1; i >= 0; i--)
            if (!_pages.get(i).validate()) {
                errors += _pages.get(i).getErrorCount();
                _tab.setCurrentTab(i);
            }
        if (errors > 0) {
            // The toast shows the title and the total, such as the title followed by ": 3".
            Toast.makeText(this, ErrorTitle + ": " + errors, Toast.LENGTH_LONG).show();
            return;
        }
        _replicationPref.setSerwerAdress(_serverAddress.getTextValue());
        // An empty numeric box keeps the stored value instead of failing the save.
        _replicationPref.setPort(intValue(_port, _replicationPref.getPort()));
        _replicationPref.setTimeout(intValue(_timeout, _replicationPref.getTimeout()));
        _replicationPref.setLogin(_login.getTextValue());
        // Each preference object is saved on its own, in the order replication, e-mail,
        // application, printer, fiscal printer, scanner.
        _replicationPref.Save();

        _emailPref.setValue("mail_server", _mailServer.getTextValue());
        _emailPref.setValue("mail_port", _mailPort.getTextValue());
        _emailPref.setValue("mail_login", _mailLogin.getTextValue());
        // The password is read with getText() rather than getTextValue() and encrypted before it
        // is stored.
        _emailPref.setValue("mail_haslo", _emailPref.encryptValue(_mailPassword.getText().toString()));
        _emailPref.setValue("mail_from", _mailFrom.getTextValue());
        _emailPref.setValue("mail_emailFrom", _mailEmailFrom.getTextValue());
        _emailPref.Save();
        // Each check box is written under its preference key.
        for (Map.Entry<String, CheckBox> entry : _appCheckBoxes.entrySet())
            _appConfig.setValue(entry.getKey(), entry.getValue().getIsChecked());
        _appConfig.Save();

        _printerConfig.save();
        _fiscalPrinterConfig.save();
        _scannerConfig.save();
        // The screen closes only after every save has returned; an exception before this point
        // leaves it open and is reported by onOptionsItemSelected.
        finish();
    }

    private static int intValue(NumericTextBox textBox, int defaultValue) {
        // Returns the default when the box holds no integer value.
        Integer value = textBox.getIntegerValue();
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The two items are added only when the base class allows the menu, and true is returned
        // either way.
        if (super.onPrepareOptionsMenu(menu)) {
            menu.add(1, MenuSave, Menu.NONE, SaveText).setIcon(getResources().getDrawable(R.drawable.ico_action_check));
            menu.add(1, MenuFindPrinter, Menu.NONE, FindPrinterText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Save may instead stay on the screen when validation fails; the item counts as
            // handled either way.
            if (item.getItemId() == MenuSave) {
                save();
                return true;
            }
            // The Wi-Fi discovery screen hands back the chosen printer's address as "PrinterIp".
            if (item.getItemId() == MenuFindPrinter) {
                ((WaproMobileApplication) getApplication()).startActivityForResult(this, WindowType.WifiDevicesDiscovery, MenuFindPrinter);
                return true;
            }
            // Other items, such as home, are left to the base activity.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            // A failed save or launch is reported, and the item counts as not handled.
            ExceptionHandler.handleException(e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a successful discovery result with data is used. The address goes into the
            // regular printer configuration, not the fiscal one, and is stored by the next save.
            if (requestCode == MenuFindPrinter && resultCode == RESULT_OK && data != null)
                _printerConfig.setDeviceIpAddress(data.getStringExtra("PrinterIp"));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}

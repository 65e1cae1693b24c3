/*
 * Gathers shared constants with no logic: BigDecimal limits for value fields, int length caps, a
 * currency label, operation status labels, and the file names and keys used with
 * SharedPreferences. The only work done at class load is building the BigDecimal limits. Every
 * other field is a constant expression, which javac copies into each class that reads it. A
 * preference value is found by file name plus key, so both halves matter when a setting is read or
 * renamed.
 */
package pl.zallatia.android.wapromobile;

import java.math.BigDecimal;
import java.math.MathContext;

public class Const
{
	/**
	 * A change here takes effect only after the classes that read this flag are recompiled as
	 * well.
	 */
	public static final boolean PDF_EXPORT_ENABLED = true;
	
	//łączne ograniczenia na pola wartości
	public static final BigDecimal KMaxKwota = new BigDecimal(999999999.99, MathContext.DECIMAL128);
	/**
	 * Like the other BigDecimal limits, this is built from a double literal: the exact binary
	 * value nearest 99999.9999 is rounded to DECIMAL128's 34 significant digits, so the stored
	 * value differs slightly from the literal. Compare against it with compareTo, since equals
	 * also checks scale.
	 */
	public static final BigDecimal KMaxIlosc = new BigDecimal(99999.9999, MathContext.DECIMAL128);
	/**
	 * Holds a negative value near -99.99, so comparisons against it work on the minus side: -50
	 * compares greater and -100 smaller.
	 */
	public static final BigDecimal KMaxRabat = new BigDecimal(-99.99, MathContext.DECIMAL128);
	public static final BigDecimal KMaxNarzut = new BigDecimal(999.99, MathContext.DECIMAL128);
	/**
	 * Ten times KMaxKwota in magnitude, with three decimal places instead of two.
	 */
	public static final BigDecimal KMaxWorth = new BigDecimal(9999999999.999, MathContext.DECIMAL128);

	/**
	 * Length caps for the three fields named; unlike the BigDecimal limits, these hold their exact
	 * values.
	 */
	public static final int KMaxSourceNumberLength = 50;
	public static final int KMaxDocNumberLength = 30;
	public static final int KMaxRemarksLength = 500;

	/**
	 * Holds a non-ASCII letter, so the source must be compiled with the encoding it was saved in,
	 * or the label will be garbled.
	 */
	public static final String CurrencyValue = "zł";

	//Kontrola odbiorów dostaw  
	/**
	 * Status Oczekujący
	 */
	public static final String StatusOczekujacy = "Oczekujący";
	/**
	 * Status Operacji - Potwierdzony
	 */
	public static final String StatusPotwierdzony = "Potwierdzony";
	/**
	 * Status Operacji - Zweryfikowany
	 */
	public static final String StatusZweryfikowany = "Zweryfikowany";
	/**
	 * Status Operacji - Odłożony do późniejszej weryfikacji
	 */
	public static final String StatusOdlozony = "Odłożony";
	/**
	 * Status Operacji - Błędny
	 */
	public static final String StatusBledny = "Błędny";
	/**
	 * Status Operacji - Nowy
	 */
	public static final String StatusNowy = "Nowy";
	/**
	 * Status Operacji - Odebrany do weryfikacji
	 */
	public static final String StatusOdebranyDoEdycji = "Odebrany do weryfikacji";
	/**
	 * Status Operacji - nieznany
	 */
	public static final String StatusNieznany = "Nieznany";

	//Preference Data Base
	public static final String SHPREF_APP_CONFIG = "WAPROMOBILE_PREFS_APP_CONFIG";
	/**
	 * Names of SharedPreferences files: each name is a separate store, and renaming one leaves
	 * values saved under the old name behind.
	 */
	public static final String SHPREF_PRINT_CONFIG = "WAPROMOBILE_PREFS_PRINTER";
	public static final String SHPREF_COMPANY_CONFIG = "WAPROMOBILE_PREFS_COMPANY_CONFIG";
	public static final String SHPREF_SELER_CONFIG="WAPROMOBILE_PREFS_SELER_CONFIG";
	public static final String SHPREF_PRINT_OFFER_OPTIONS = "WAPROMOBILE_PREFS_PRINT_OFFER";
	public static final String SHPREF_PRINT_ORDER_OPTIONS = "WAPROMOBILE_PREFS_PRINT_ORDER"; // Opcje wydruku dla dokumentu zamówienia
	public static final String SHPREF_PRINT_TRADE_OPTIONS = "WAPROMOBILE_PREFS_PRINT_TRADE"; // Opcje wydruku dla dokumentu handlowego
	public static final String SHPREF_PRINT_WAREHOUSE_OPTIONS = "WAPROMOBILE_PREFS_PRINT_WAREHOUSE"; // Opcje wydruku dla dokumentu magazynowego
	public static final String SHPREF_PRINT_FINANCIAL_OPTIONS = "WAPROMOBILE_PREFS_PRINT_FINANCIAL"; // Opcje wydruku dla dokumentu finasowego
	public static final String SHPREF_PRINT_FISKAL_OPTIONS = "WAPROMOBILE_PREFS_PRINT_FISKAL"; // Opcje wydruku dla dokumentu fiskalnego
	public static final String SHPREF_PRINT_FISCAL_CONFIG = "WAPROMOBILE_PREFS_PRINTER_FISCAL"; // Konfiguracja drukarki fiskalnej
	public static final String SHPREF_LICENCE_CONFIG = "WAPROMOBILE_PREFS_LICENCE_CONFIG";
	public static final String SHPREF_VERSION_CONFIG = "WAPROMOBILE_PREFS_VERSION_CONFIG";
	public static final String SHPREF_VARIANT_CONFIG = "WAPROMOBILE_PREFS_VARIANT_CONFIG";
	/**
	 * Configuration.getFullSettingsPrefPath also uses this name to build the path of this store's
	 * XML file, so renaming it moves that path too.
	 */
	public static final String SHPREF_SETTINGS = "WAPROMOBILE_PREFS_SETTINGS";


	//version pref
	public static final String SHPref_version = "AppVersion";
	/**
	 * Keys are persisted verbatim: changing a string value, even to fix its spelling, makes
	 * settings saved earlier unreachable under the new key.
	 */
	public static final String SHPref_variant = "AppVariant";

	//App pref
	public static final String SHPref_app_DemoVersion = "DemoVersion";
	/**
	 * Only the key is fixed here; the type stored under each key is chosen by the reading and
	 * writing code and must match on both sides, because SharedPreferences getters throw
	 * ClassCastException when the stored type differs.
	 */
	public static final String SHPref_app_LowMemoryWarning = "LowMemoryWarning";
	public static final String SHPref_app_OpenDocumentListOptionsMenu = "Open_Document_List_Options_Menu";
	public static final String SHPref_app_OpenConsumerAndProductListOptionsMenu = "Open_ConsumerAndProduct_List_Options_Menu";
	public static final String SHPref_app_LicenceVersion = "LicenceVersion";
	public static final String SHPref_app_UseGMail = "UseGMail";
	public static final String SHPref_app_Last_Login = "LastLogin";
	public static final String SHPref_app_EnableDocumentPrintAndShare= "EnableDocumentPrintAndShare";
	public static final String SHPref_app_SortByDocumentPos="SortByDocumentPos";
	public static final String SHPref_app_SearchFilter_Barcode="SearchFilterBarcode";
	public static final String SHPref_app_UseIndexPanelOnDocumentPositions="UseIndexPanelOnDocumentPositions";
	public static final String SHPref_app_UseReader="UseReader";
	/**
	 * Seven keys share the form prefix + "_DefPriceForm" (SU, PA, WZ, ZO, FV, ZD, MW); another
	 * prefix would need its own constant in the same form.
	 */
	public static final String SHPref_app_SU_DefPriceForm="SU_DefPriceForm";
	public static final String SHPref_app_PA_DefPriceForm="PA_DefPriceForm";
	public static final String SHPref_app_WZ_DefPriceForm="WZ_DefPriceForm";
	public static final String SHPref_app_ZO_DefPriceForm="ZO_DefPriceForm";
	public static final String SHPref_app_FV_DefPriceForm="FV_DefPriceForm";
	public static final String SHPref_app_ZD_DefPriceForm="ZD_DefPriceForm";
	public static final String SHPref_app_MW_DefPriceForm="MW_DefPriceForm";
	public static final String SHPref_app_ReaderUsesBroadcastReceiverAPI="ReaderUsesBroadcastReceiverAPI";
	public static final String SHPref_app_ReaderBroadcastAction="ReaderBroadcastAction";
	public static final String SHPref_app_ReaderBroadcastExtras="ReaderBroadcastExtras";
	/**
	 * These two keys use lower-case preferences_ strings rather than the constant's own name; it
	 * is the string that is stored and looked up.
	 */
	public static final String SHPref_app_CameraAutoFlashOn = "preferences_front_light";
	public static final String SHPref_app_CameraLandscape = "preferences_camera_portrait";
	public static final String SHPref_app_ReaderSoundConfirm = "ReaderSoundConfirm";
	//user pref
	public static final String SHPref_User_IsAgreementTelemetry= "IsAgreementTelemetry";
	//seler pref
	public static final String SHPref_SELER_City= "City";
	/**
	 * The seller and company groups both use "Email", "Fax", "Name" and "Surname", so they stay
	 * distinct only when written to different files, such as SHPREF_SELER_CONFIG and
	 * SHPREF_COMPANY_CONFIG; putting both groups in one file would make them overwrite each other.
	 */
	public static final String SHPref_SELER_Email= "Email";
	public static final String SHPref_SELER_Fax= "Fax";
	public static final String SHPref_SELER_IsSaleInAsseco= "IsSaleInAsseco";
	/**
	 * The stored string is "LocumNuber", which differs from the constant's name; keep it exactly
	 * as is, or values saved under it will no longer be found.
	 */
	public static final String SHPref_SELER_LocumNumber= "LocumNuber";
	public static final String SHPref_SELER_Name= "Name";
	public static final String SHPref_SELER_Nip= "Nip";
	public static final String SHPref_SELER_Phone= "Phone";
	public static final String SHPref_SELER_PostalCode= "PostalCode";
	public static final String SHPref_SELER_SelerName= "SelerName";
	public static final String SHPref_SELER_Street= "Street";
	public static final String SHPref_SELER_Surname= "Surname";
	//company pref
	public static final String SHPref_Company_Email= "Email";
	public static final String SHPref_Company_EmailForAgreement= "EmailForAgreement";
	public static final String SHPref_Company_Fax= "Fax";
	public static final String SHPref_Company_IsAgreement= "IsAgreement";
	public static final String SHPref_Company_IsAgreementEmail= "IsAgreementEmail";
	public static final String SHPref_Company_MobilePhone= "MobilePhone";
	public static final String SHPref_Company_Name= "Name";
	public static final String SHPref_Company_Phone= "Phone";
	public static final String SHPref_Company_Surname= "Surname";
	//printer pref
	public static final String SHPref_printer_PrinterType = "PrinterType";
	public static final String SHPref_printer_PrintAfterSaveFiscalDocument = "PrintAfterSaveFiscalDocument";
	public static final String SHPref_printer_NoAskBeforePrintingFiscal = "NoAskBeforePrintingFiscal";
	public static final String SHPref_printer_PrinterProtocol="PrinterProtocol";
	public static final String SHPref_printer_PrinterThermalModelType="PrinterThermalModelType";
	public static final String SHPref_printer_PrinterGraphicModelType="PrinterGraphicModelType";
	public static final String SHPref_printer_CodePage="CodePage";
	public static final String SHPref_printer_PositionNumber="PositionNumber";
	public static final String SHPref_printer_PositionBuyer="PositionBuyer";
	public static final String SHPref_printer_PrintCopyFaktura="PrintCopyFaktura";
	public static final String SHPref_printer_blueToothCloseConnection="blueToothCloseConnection";
	public static final String SHPref_printer_PrintLengthA4="PrintLengthA4";
	//print pref
	public static final String SHPref_print_DocumentRemarks = "DocumentRemarks";
	public static final String SHPref_print_IndexPrintMode = "IndexPrintMode";
	public static final String SHPref_print_NumOfCopies = "NumOfCopies"; // Opcja do definiowania ilości kopii
	public static final String SHPref_print_PrintDetailRemarks = "PrintDetailRemarks";
	public static final String SHPref_print_PrintDiscount = "PrintDiscount"; // Opcja do definiowania wydruku rabatu
	public static final String SHPref_print_PrintDocDetails = "PrintDocDetails";
	public static final String SHPref_print_PrintPKWiU = "PrintPKWiU";
	public static final String SHPref_print_UseColors = "UseColors";
	public static final String SHPref_print_PauseAfterFormFeed = "PauseAfterFormFeed";
	public static final String SHPref_print_PrintProductName = "PrintProductName"; // Opcja do definiowania wydruku nazwy towaru
	public static final String SHPref_print_PrintPrices = "PrintPrices"; // Opcja do definiowania wydruku cen
	public static final String SHPref_print_PrintWarehouseDocument = "PrintWarehouseDocument";
	public static final String SHPref_print_PrintTitleOrginalOrCopy = "PrintTitleOrginalOrCopy";
	//license pref
	public static final String SHPref_licence_isLicenced = "IsLicenced";
	//replication pref
	public static final String SHPref_repl_systemId = "repl_systemId";
	public static final String SHPref_repl_userName = "repl_userName";
	public static final String SHPref_repl_password = "repl_password";
	public static final String SHPref_repl_interval = "repl_interval";
	public static final String SHPref_repl_timeout = "repl_timeout";
	public static final String SHPref_repl_address="repl_address";
	public static final String SHPref_repl_port="repl_port";
	public static final String SHPref_repl_addressArray = "repl_address_array";
	//connection pref
	public static final String SHPref_connection_ConnectTimeout = "ConnectTimeout";
	public static final String SHPref_connection_ConnectionType = "ConnectionType";
	public static final String SHPref_connection_DeviceIpAddress = "DeviceIpAddress";
	public static final String SHPref_connection_DeviceIpMacAddress = "DeviceIpMacAddress";
	public static final String SHPref_connection_DevicePort = "DevicePort";
	public static final String SHPref_connection_DeviceIpAddress_Array = "DeviceIpAddressArray";
	public static final String SHPref_connection_FiscalDeviceIpMacAddress = "FiscalDeviceIpMacAddress";

	//mail pref
	public static final String SHPref_mail_server = "mail_server";
	public static final String SHPref_mail_port = "mail_port";
	public static final String SHPref_mail_login ="mail_login";
	public static final String SHPref_mail_emailFrom="mail_emailFrom";
	public static final String SHPref_mail_haslo = "mail_haslo";
	public static final String SHPref_mail_from = "mail_from";

}

/*
 * Holds one printer setup (the fiscal or the non-fiscal one, chosen by the flag given to the
 * constructor), loads it from a PrinterConfigurationPref store and writes it back on save. Each
 * setter stores its value, raises a property change and marks the entity modified through the base
 * entity class. The printer type drives getBehaviors, which works out for each dependent setting
 * whether it is visible or read-only. setPrinterType and setConnectionType push the recomputed
 * behaviors of the settings that depend on them. Two helpers return true for the same five printer
 * types.
 */
package pl.zallatia.android.wapromobile.printing;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.printing.printer.GraphicPrinterModelType;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

public class PrinterConfiguration extends BasePersistanceEntityElement {

	/**
	 * Default for ConnectTimeout when the store has no value; it is a mutable static, so changing
	 * it affects every later load.
	 */
	public static int DefaultConnectTimeout = 5;
	/**
	 * Backing store, replaced by every loadPreferences call and used by save and the address list
	 * adapter; it is null only until the constructor's load runs.
	 */
	private PrinterConfigurationPref _prefs = null;
	private Context _context;
	/**
	 * Stored as a PrinterType code; getBehaviors and PrinterFactory decode it with
	 * PrinterType.getType.
	 */
	private Integer _printerType;
	private Integer _printerProtocol;
	private Integer _printerGraphicModelType;
	private Integer _printerThermalModelType;
	private Integer _codePage;
	private Boolean _printLengthA4;
	private Boolean _blueToothCloseConnection;
	/**
	 * Passed to PrinterConfigurationPref on each load, so it selects which stored settings this
	 * object reads and writes.
	 */
	private boolean _isFiscal;
	private Integer _PrintCopyFaktura;
	private Integer _PositionNumber;
	private Integer _PositionBuyer;
	private Boolean _PrintAfterSaveFiscalDocument;
	private Boolean _NoAskBeforePrintingFiscal;
	private Integer _connectionType;
	private Integer _connectTimeout;
	private String _deviceIpMacAddress;
	private String _deviceIpAddress;
	private Integer _devicePort;
	private String _fiscalDeviceIpMacAddress;

	/**
	 * Passes null to the base entity and loads all settings at once, so a new instance holds the
	 * stored values or their defaults.
	 */
	public PrinterConfiguration(Context context, boolean isFiscal) {
		super(null);
		_context = context;
		_isFiscal = isFiscal;
		loadPreferences();
	}

	/**
	 * Creates a fresh store and rereads every setting, with a default for each missing key,
	 * overwriting any unsaved edits.
	 */
	public void loadPreferences() {
		_prefs = new PrinterConfigurationPref(_context, _isFiscal);		
		// setPrinterType declares Exception because of its notifications; a failure goes to
		// ExceptionHandler and the load goes on with the other settings.
		try {
			// The type is set through its setter, so its behavior refreshes run while the other
			// fields still hold earlier values (null on the first load), and getBehaviors then
			// treats the connection type as NONE. This also marks the entity modified during a
			// plain load.
			setPrinterType(_prefs.getValue("PrinterType", PrinterType.KPrinterNone.getValue()));
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		// The remaining fields are assigned directly, with no property change or modified call.
		_printerProtocol = _prefs.getValue("PrinterProtocol", PrinterProtocol.POSNET.getValue());
		_printerGraphicModelType = _prefs.getValue("PrinterGraphicModelType", GraphicPrinterModelType.UNKNOWN.getValue());
		_printerThermalModelType = _prefs.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
		_codePage = _prefs.getValue("CodePage", 3);
		_printLengthA4 = _prefs.getValue("PrintLengthA4", false);
		_blueToothCloseConnection = _prefs.getValue("blueToothCloseConnection", false);
		_PrintAfterSaveFiscalDocument = _prefs.getValue("PrintAfterSaveFiscalDocument", false);
		_NoAskBeforePrintingFiscal = _prefs.getValue("NoAskBeforePrintingFiscal", false);
		_PrintCopyFaktura = _prefs.getValue("PrintCopyFaktura", 1);
		_PositionBuyer = _prefs.getValue("PositionBuyer", 1);
		_PositionNumber = _prefs.getValue("PositionNumber", 0);
		_connectionType = _prefs.getValue("ConnectionType", ConnectionType.NONE.getValue());
		_connectTimeout = _prefs.getValue("ConnectTimeout", DefaultConnectTimeout);
		_deviceIpMacAddress = _prefs.getValue("DeviceIpMacAddress", null);
		_deviceIpAddress = _prefs.getValue("DeviceIpAddress", "");
		_devicePort = _prefs.getValue("DevicePort", 9100);
		_fiscalDeviceIpMacAddress = _prefs.getValue("FiscalDeviceIpMacAddress", null);
	}

	/**
	 * Writes every field back under the same keys that loadPreferences reads.
	 */
	public void save() {
		if(_prefs != null) {
			// Each boxed field is unboxed here, so any of them set to null through a setter makes
			// save throw NullPointerException; only the two MAC address strings may be null.
			_prefs.setValue("PrinterType", _printerType.intValue());
			_prefs.setValue("PrinterProtocol", _printerProtocol.intValue());
			_prefs.setValue("PrinterGraphicModelType", _printerGraphicModelType.intValue());
			_prefs.setValue("PrinterThermalModelType", _printerThermalModelType.intValue());
			_prefs.setValue("CodePage", _codePage.intValue());
			_prefs.setValue("PrintLengthA4", _printLengthA4.booleanValue());
			_prefs.setValue("blueToothCloseConnection", _blueToothCloseConnection.booleanValue());
			_prefs.setValue("PrintAfterSaveFiscalDocument", _PrintAfterSaveFiscalDocument.booleanValue());
			_prefs.setValue("NoAskBeforePrintingFiscal", _NoAskBeforePrintingFiscal.booleanValue());
			_prefs.setValue("PrintCopyFaktura", _PrintCopyFaktura.intValue());
			_prefs.setValue("PositionBuyer", _PositionBuyer.intValue());
			_prefs.setValue("PositionNumber", _PositionNumber.intValue());
			_prefs.setValue("ConnectionType", _connectionType.intValue());
			_prefs.setValue("ConnectTimeout", _connectTimeout.intValue());
			_prefs.setValue("DeviceIpMacAddress", _deviceIpMacAddress);
			_prefs.setValue("DeviceIpAddress", _deviceIpAddress);
			// Besides storing the current IP address as a value, records it in the store's address
			// list as well.
			_prefs.addAddressToList(_deviceIpAddress);
			_prefs.setValue("DevicePort", _devicePort.intValue());
			_prefs.setValue("FiscalDeviceIpMacAddress", _fiscalDeviceIpMacAddress);
			// Called once, after every value is set on the store.
			_prefs.Save();
		}
	}

	public Context getContext() {
		return _context;
	}

	public Integer getPrinterType() {
		return _printerType;
	}
	
	/**
	 * Besides storing the type, re-sends the behaviors of every setting whose visible or read-only
	 * state getBehaviors derives from the printer type, so listeners receive the new states.
	 */
	public void setPrinterType(Integer value) throws Exception {
		_printerType = value;
		this.onPropertyChange("PrinterType", value);
		this.modified();
		this.onPropertyBehaviorChange(getBehaviors("PrinterGraphicModelType"));
		this.onPropertyBehaviorChange(getBehaviors("PrinterThermalModelType"));
		this.onPropertyBehaviorChange(getBehaviors("PrinterProtocol"));
		this.onPropertyBehaviorChange(getBehaviors("CodePage"));
		this.onPropertyBehaviorChange(getBehaviors("PrintLengthA4"));
		this.onPropertyBehaviorChange(getBehaviors("ConnectionType"));
		this.onPropertyBehaviorChange(getBehaviors("ConnectTimeout"));
		this.onPropertyBehaviorChange(getBehaviors("DeviceIpAddress"));
		this.onPropertyBehaviorChange(getBehaviors("DevicePort"));
		this.onPropertyBehaviorChange(getBehaviors("blueToothCloseConnection"));
		this.onPropertyBehaviorChange(getBehaviors("PrintAfterSaveFiscalDocument"));
		this.onPropertyBehaviorChange(getBehaviors("NoAskBeforePrintingFiscal"));
		this.onPropertyBehaviorChange(getBehaviors("PrintCopyFaktura"));
		this.onPropertyBehaviorChange(getBehaviors("PositionBuyer"));
		this.onPropertyBehaviorChange(getBehaviors("PositionNumber"));
	}

	public Integer getPrinterGraphicModelType() {
		return _printerGraphicModelType;
	}
	
	public void setPrinterGraphicModelType(Integer value) throws Exception {
		_printerGraphicModelType = value;
		this.onPropertyChange("PrinterGraphicModelType", value);
		this.modified();
	}
	
	public Integer getPrinterThermalModelType() {
		return _printerThermalModelType;
	}
	
	public void setPrinterThermalModelType(Integer value) throws Exception {
		_printerThermalModelType = value;
		this.onPropertyChange("PrinterThermalModelType", value);
		this.modified();
	}	
	
	public Integer getCodePage() {
		return _codePage;
	}
	
	public void setCodePage(Integer value) throws Exception {
		_codePage = value;
		this.onPropertyChange("CodePage", value);
		this.modified();
	}
	
	public Integer getPrinterProtocol() {
		return _printerProtocol;
	}
	
	public void setPrinterProtocol(Integer value) throws Exception {
		_printerProtocol = value;
		this.onPropertyChange("PrinterProtocol", value);
		this.modified();
	}
	
	public Boolean getPrintLengthA4() {
		return _printLengthA4;
	}
	
	public void setPrintLengthA4(Boolean value) throws Exception {
		_printLengthA4 = value;
		this.onPropertyChange("PrintLengthA4", value);
		this.modified();
	}
	
	public Boolean getNoAskBeforePrintingFiscal() {
		return _NoAskBeforePrintingFiscal;
	}
	
	public void setNoAskBeforePrintingFiscal(Boolean value) throws Exception {
		_NoAskBeforePrintingFiscal = value;
		this.onPropertyChange("NoAskBeforePrintingFiscal", value);
		this.modified();
	}
	
	public Boolean getPrintAfterSaveFiscalDocument() {
		return _PrintAfterSaveFiscalDocument;
	}
	
	public void setPrintAfterSaveFiscalDocument(Boolean value) throws Exception {
		_PrintAfterSaveFiscalDocument = value;
		this.onPropertyChange("PrintAfterSaveFiscalDocument", value);
		this.modified();
	}
	
	public Integer getPositionBuyer() {
		return _PositionBuyer;
	}

	public void setPositionBuyer(Integer value) throws Exception {
		_PositionBuyer = value;
		this.onPropertyChange("PositionBuyer", value);
		this.modified();
	}

	public Integer getPositionNumber() {
		return _PositionNumber;
	}

	public void setPositionNumber(Integer value) throws Exception {
		_PositionNumber = value;
		this.onPropertyChange("PositionNumber", value);
		this.modified();
	}

	public Integer getPrintCopyFaktura() {
		return _PrintCopyFaktura;
	}

	public void setPrintCopyFaktura(Integer value) throws Exception {
		_PrintCopyFaktura = value;
		this.onPropertyChange("PrintCopyFaktura", value);
		this.modified();
	}
	
	public Boolean getblueToothCloseConnection() {
		return _blueToothCloseConnection;
	}

	public void setblueToothCloseConnection(Boolean value) throws Exception {
		_blueToothCloseConnection = value;
        this.onPropertyChange("blueToothCloseConnection", value);
        this.modified();
	}

	public Integer getConnectionType() {
		return _connectionType;
	}

	/**
	 * Also refreshes the IP address and port behaviors, whose visibility getBehaviors ties to a
	 * WIFI connection.
	 */
	public void setConnectionType(Integer value) throws Exception {
		_connectionType = value;
		this.onPropertyChange("ConnectionType", value);
		this.modified();
		this.onPropertyBehaviorChange(getBehaviors("DeviceIpAddress"));
		this.onPropertyBehaviorChange(getBehaviors("DevicePort"));
	}

	public Integer getConnectTimeout() {
		return _connectTimeout;
	}

	public void setConnectTimeout(Integer value) throws Exception {
		_connectTimeout = value;
		this.onPropertyChange("ConnectTimeout", value);
		this.modified();
	}

	public String getDeviceIpMacAddress() {
		return _deviceIpMacAddress;
	}

	/**
	 * Unlike most setters, this raises no property change and does not mark the entity modified;
	 * save still writes the value.
	 */
	public void setDeviceIpMacAddress(String value) {
		_deviceIpMacAddress = value;
	}

	public String getDeviceIpAddress() {
		return _deviceIpAddress;
	}

	public void setDeviceIpAddress(String value) throws Exception {
		_deviceIpAddress = value;
		this.onPropertyChange("DeviceIpAddress", value);
		this.modified();
	}

	/**
	 * Returns a primitive int, so a null port set through setDevicePort makes this throw
	 * NullPointerException.
	 */
	public int getDevicePort() {
		return _devicePort;
	}

	public void setDevicePort(Integer value) throws Exception {
		_devicePort = value;
		this.onPropertyChange("DevicePort", value);
		this.modified();
	}

	public String getFiscalDeviceIpMacAddress() {
		return _fiscalDeviceIpMacAddress;
	}

	/**
	 * Like setDeviceIpMacAddress, stored with no notification and persisted by save.
	 */
	public void setFiscalDeviceIpMacAddress(String value) {
		_fiscalDeviceIpMacAddress = value;
	}

	/**
	 * Delegates to the store created in loadPreferences.
	 */
	public ArrayAdapter<?> getListOfPrinterIpAddressAdapter() {
		return _prefs.getListOfPrinterIpAddressAdapter();
	}

	/**
	 * Builds the behaviors for one setting name from the current printer type and connection type;
	 * names it does not handle go to the base entity. For example, with KThermal and WIFI,
	 * ConnectionType, ConnectTimeout, DeviceIpAddress, DevicePort, CodePage, PrintLengthA4 and
	 * PrinterThermalModelType are visible while PrinterProtocol is hidden.
	 */
	@Override
	public PropertyBehavior getBehaviors(String name) throws Exception {
		PrinterType printerType;
		// A null type counts as KPrinterNone, and PrinterType.getType maps an unknown code to
		// KPrinterNone as well, so hasPrinter is false in both cases.
		if(getPrinterType() != null)
			printerType = PrinterType.getType(getPrinterType());
		else
			printerType = PrinterType.KPrinterNone;
		boolean hasPrinter = printerType != PrinterType.KPrinterNone;
		boolean isOtherApplication = printerType == PrinterType.KOtherApplication;
		// PDF file printout is grouped with text file printout in every rule below.
		boolean isTextFilePrintOut = printerType == PrinterType.KTextFilePrintout
				|| printerType == PrinterType.KPdfFilePrintout;
		boolean isGraphicA4 = printerType == PrinterType.KGraphicA4;
		boolean isThermal = printerType == PrinterType.KThermal;
		boolean isCloudPrintVisible = printerType == PrinterType.KGoogleCloudPrint;
		boolean isPosnetThermal = printerType == PrinterType.KPosnetThermal;

		// Same null handling for the connection type, defaulting to NONE.
		ConnectionType connectionType = _connectionType != null ? ConnectionType.getType(_connectionType) : ConnectionType.NONE;

		List<Behavior> behaviors = null;
		if (name.equals("PrinterGraphicModelType")) {
			behaviors = new ArrayList<Behavior>();
			Behavior b = new Behavior();
			b.setBehaviorType(BehaviorType.Visible);
			b.setValue(isGraphicA4);
			behaviors.add(b);
		} else
		if (name.equals("PrinterThermalModelType")) {
			behaviors = new ArrayList<Behavior>();
			Behavior b = new Behavior();
			b.setBehaviorType(BehaviorType.Visible);
			b.setValue(isThermal);
			behaviors.add(b);
		} else
		if (name.equals("CodePage")) {
			// CodePage gets two behaviors: read-only for file printouts and cloud print, and
			// visible for any type but KPrinterNone.
			behaviors = new ArrayList<Behavior>();
			Behavior b = new Behavior();
			b.setBehaviorType(BehaviorType.ReadOnly);
			b.setValue(isTextFilePrintOut || isCloudPrintVisible);
			behaviors.add(b);
			b = new Behavior();
			b.setBehaviorType(BehaviorType.Visible);
			b.setValue(hasPrinter);
			behaviors.add(b);
		} else
        if (name.equals("PrinterProtocol")) {
            // The protocol and the two fiscal printing options below are shown only for
            // KPosnetThermal.
            behaviors = new ArrayList<Behavior>();
            Behavior b = new Behavior();
            b.setBehaviorType(BehaviorType.Visible);
            b.setValue(hasPrinter && isPosnetThermal);
            behaviors.add(b);
        } else
		if (name.equals("NoAskBeforePrintingFiscal")) {
			behaviors = new ArrayList<Behavior>();
            Behavior b = new Behavior();
            b.setBehaviorType(BehaviorType.Visible);
            b.setValue(hasPrinter && isPosnetThermal);
            behaviors.add(b);
		} else
			if (name.equals("PrintAfterSaveFiscalDocument")) {
                    behaviors = new ArrayList<Behavior>();
                    Behavior b = new Behavior();
                    b.setBehaviorType(BehaviorType.Visible);
                    b.setValue(hasPrinter && isPosnetThermal);
                    behaviors.add(b);
			} else
			if (name.equals("blueToothCloseConnection")) {
				behaviors = new ArrayList<Behavior>();
                Behavior b = new Behavior();
                b.setBehaviorType(BehaviorType.Visible);
                // Shown for a Bluetooth connection on any type but KPrinterNone, or for
                // KPosnetThermal whatever the connection type; the copy and position settings
                // below use the same rule.
                b.setValue(hasPrinter && (connectionType == ConnectionType.BLUETOOTH || isPosnetThermal));
                behaviors.add(b);
			} else
			if (name.equals("PrintCopyFaktura") || name.equals("PositionBuyer") || name.equals("PositionNumber")) {
				behaviors = new ArrayList<Behavior>();
                Behavior b = new Behavior();
                b.setBehaviorType(BehaviorType.Visible);
                b.setValue(hasPrinter && (connectionType == ConnectionType.BLUETOOTH || isPosnetThermal));
                behaviors.add(b);
        } else
		if (name.equals("PrintLengthA4")) {
            behaviors = new ArrayList<Behavior>();
            Behavior b = new Behavior();
            b.setBehaviorType(BehaviorType.Visible);
            b.setValue(isThermal);
            behaviors.add(b);
        } else
		if (name.equals("ConnectionType")) {
			behaviors = new ArrayList<Behavior>();
			Behavior b = new Behavior();
			b.setBehaviorType(BehaviorType.Visible);
			// Hidden for file printouts, cloud print, KPosnetThermal and other application; for
			// example visible with KTextA4, hidden with KPosnetThermal.
			b.setValue(hasPrinter && !isTextFilePrintOut && !isCloudPrintVisible && !isPosnetThermal && !isOtherApplication);
			behaviors.add(b);
		} else
			if (name.equals("ConnectTimeout")) {
				behaviors = new ArrayList<Behavior>();
				Behavior b = new Behavior();
				b.setBehaviorType(BehaviorType.Visible);
				// Unlike ConnectionType, this stays visible for KPosnetThermal, so that type shows
				// a timeout without a connection choice.
				b.setValue(hasPrinter && !isTextFilePrintOut && !isCloudPrintVisible && !isOtherApplication);
				behaviors.add(b);
			} else
		if (name.equals("DeviceIpAddress") || name.equals("DevicePort")) {
			behaviors = new ArrayList<Behavior>();
			Behavior b = new Behavior();
			b.setBehaviorType(BehaviorType.Visible);
			// The IP address and port are shown only for a WIFI connection on a type that offers a
			// connection choice.
			b.setValue(hasPrinter && connectionType == ConnectionType.WIFI && !isTextFilePrintOut && !isCloudPrintVisible && !isPosnetThermal && !isOtherApplication);
			behaviors.add(b);
		}

		// Only unrecognised names reach the base class; every handled name returns a new
		// PropertyBehavior.
		if (behaviors == null)
			return super.getBehaviors(name);
		else
			return new PropertyBehavior(name, behaviors);
	}

	/**
	 * True for KTextA4, KGraphicA4, KThermal, KBrotherPJ622 and KPosnetThermal. The type code is
	 * unboxed for getType, so a null printer type throws NullPointerException here, unlike in
	 * getBehaviors.
	 */
	public boolean isBluetoothPaired() {
		PrinterType printerType = PrinterType.getType(getPrinterType());
		if(printerType != null && (printerType == PrinterType.KTextA4 || printerType == PrinterType.KGraphicA4
				|| printerType == PrinterType.KThermal || printerType == PrinterType.KBrotherPJ622
				|| printerType == PrinterType.KPosnetThermal)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true for the same five types as isBluetoothPaired, with the same non-null
	 * precondition.
	 */
	public boolean canUseWifi() {
		PrinterType printerType = PrinterType.getType(getPrinterType());
		if(printerType != null && (printerType == PrinterType.KTextA4 || printerType == PrinterType.KGraphicA4
				|| printerType == PrinterType.KThermal || printerType == PrinterType.KBrotherPJ622
				|| printerType == PrinterType.KPosnetThermal)) {
			return true;
		}
		
		return false;
	}

}

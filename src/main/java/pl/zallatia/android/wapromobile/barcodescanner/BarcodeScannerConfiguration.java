/*
 * Holds the barcode-reader settings: which reader is used, sound confirmation, and the broadcast
 * action and extra key for readers that deliver scans by broadcast. The constructor reads the
 * values from AppConfigurationPref, and save writes them back under the same keys. Setters report
 * each change through onPropertyChange and modified from the base entity. setUseReader also
 * refreshes field visibility from getBehaviors and resets the flags that depend on the reader.
 */
package pl.zallatia.android.wapromobile.barcodescanner;

import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BarcodeScannerConfiguration extends BasePersistanceEntityElement {
	
	/**
	 * Negative reader codes mark broadcast-based readers; getBehaviors shows the broadcast action
	 * and extra fields only when the reader code is below zero.
	 */
	public static final int BARCODESCANNER_HONEYWELL_EDA50k = -6;
	public static final int BARCODESCANNER_G2W_RP1600 = -7;
	
	public static final String BARCODESCANNER_HONEYWELL_EDA50k_NAME = "Honeywell EDA50k";
	public static final String BARCODESCANNER_G2W_RP1600_NAME = "Gen2Wave RP";
	
	public static final int G2W_MODEL_1100 = 1100;
	public static final int G2W_MODEL_1200 = 1200;
	public static final int G2W_MODEL_1300 = 1300;
	public static final int G2W_MODEL_1400 = 1400;
	public static final int G2W_MODEL_1500 = 1500;
	public static final int G2W_MODEL_1600 = 1600;

	public static final String BARCODESCANNER_HONEYWELL_ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
	public static final String BARCODESCANNER_HONEYWELL_ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
	public static final String BARCODESCANNER_HONEYWELL_EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
	public static final String BARCODESCANNER_HONEYWELL_ACTION_DATA = "pl.wapro.honeywell";
	public static final String BARCODESCANNER_HONEYWELL_ACTION_EXTRA = "data";
	public static final String BARCODESCANNER_G2W_ACTION_DATA = "com.amarula.barcodescanner.DECODE_RESULTS";
	public static final String BARCODESCANNER_G2W_ACTION_EXTRA = "SCAN_RESULT";	
	
	private Integer useReader;
	private Boolean soundConfirm;
	private Boolean readerUsesBroadcastReceiverAPI;
	private String broadcastAction;
	private String broadcastExtra;
	private Context _context;
	
	/**
	 * Set by loadPreferences; save writes nothing while this is null.
	 */
	private AppConfigurationPref _prefs = null;
	
	public Boolean getReaderUsesBroadcastReceiverAPI() {
		return readerUsesBroadcastReceiverAPI;
	}
	public void setReaderUsesBroadcastReceiverAPI(
			Boolean readerUsesBroadcastReceiverAPI) {
		this.readerUsesBroadcastReceiverAPI = readerUsesBroadcastReceiverAPI;
	}
	public String getBroadcastAction() {
		return broadcastAction;
	}
	public void setBroadcastAction(String broadcastAction) throws Exception {
		this.broadcastAction = broadcastAction;
		onPropertyChange("BroadcastAction",broadcastAction);
		modified();
	}
	public String getBroadcastExtra() {
		return broadcastExtra;
	}
	public void setBroadcastExtra(String broadcastExtra) throws Exception {
		this.broadcastExtra = broadcastExtra;
		onPropertyChange("BroadcastExtra",broadcastExtra);
		modified();
	}
	
	public Integer getUseReader() {
		return useReader;
	}
	/**
	 * The new reader is stored first because getBehaviors reads useReader, so the visibility
	 * reported just below already reflects the new value.
	 */
	public void setUseReader(Integer useReader) throws Exception {
		this.useReader = useReader;
		onPropertyChange("UseReader",useReader);
		modified();
		onPropertyBehaviorChange(getBehaviors("SoundConfirm"));
		onPropertyBehaviorChange(getBehaviors("BroadcastAction"));
		onPropertyBehaviorChange(getBehaviors("BroadcastExtra"));

		// Results: 0 falls into the 1-3 branch and ends with the broadcast API off and sound on,
		// the same as 1 to 3; any other code, such as -6 or -7, turns the broadcast API on and
		// sound off.
		switch (useReader) {
		case 0:
			setReaderUsesBroadcastReceiverAPI(false);
			setSoundConfirm(false);
			// bez break: dla 0 wykonywana jest również gałąź 1-3
		case 1:
		case 2:
		case 3:
			setReaderUsesBroadcastReceiverAPI(false);
			setSoundConfirm(true);
			break;
		default :
			setReaderUsesBroadcastReceiverAPI(true);
			setSoundConfirm(false);
		    break;
		}	
		
		_prefs.Save();
	}
	public Boolean getSoundConfirm() {
		return soundConfirm;
	}
	public void setSoundConfirm(Boolean soundConfirm) throws Exception {
		this.soundConfirm = soundConfirm;
		onPropertyChange("SoundConfirm",soundConfirm);
		modified();
	}
	public BarcodeScannerConfiguration(Context context) {
		super(null);
		_context = context;
		loadPreferences();
	}
	
	public void loadPreferences(){
		_prefs = new AppConfigurationPref(_context);

		// UseReader is stored as a string and parsed here, so a non-numeric stored value makes
		// Integer.valueOf throw NumberFormatException out of the constructor.
		useReader = Integer.valueOf(_prefs.getValue("UseReader", "0"));
		soundConfirm = _prefs.getValue("ReaderSoundConfirm", true);
		
		readerUsesBroadcastReceiverAPI = _prefs.getValue("ReaderUsesBroadcastReceiverAPI", false);
		broadcastAction = _prefs.getValue("ReaderBroadcastAction", "");
		broadcastExtra = _prefs.getValue("ReaderBroadcastExtras", "");

	}
	
	/**
	 * Copies every field into the preferences under the keys loadPreferences reads, then calls
	 * Save; toString is called on useReader, so it must be non-null.
	 */
	public void save(){
		
		if (_prefs != null){
		
		_prefs.setValue("UseReader", useReader.toString());
		_prefs.setValue("ReaderSoundConfirm", soundConfirm);
		_prefs.setValue("ReaderUsesBroadcastReceiverAPI", readerUsesBroadcastReceiverAPI);
		_prefs.setValue("ReaderBroadcastAction", broadcastAction);
		_prefs.setValue("ReaderBroadcastExtras", broadcastExtra);

		_prefs.Save();
		}
	}
	
	@Override
	public PropertyBehavior getBehaviors(String propertyName) throws Exception
	{
		// Example: reader -7 shows the broadcast fields and hides sound; 1 or 2 shows sound and
		// hides the broadcast fields; 0 hides both; -3 shows both.
		Boolean enableShowBroadcast = (useReader < 0);
		Boolean enableShowSound = (useReader == 1) ||
									  (useReader == 2) ||
									  (useReader == -3);

		
		List<Behavior> behavior = null;
		
		if (propertyName.equals("SoundConfirm"))
		{
			behavior = new ArrayList<Behavior>();
			Behavior visible = new Behavior();
			visible.setBehaviorType(BehaviorType.Visible);
			visible.setValue(enableShowSound);
			behavior.add(visible);
		}
		
		if (propertyName.equals("BroadcastAction"))
		{
			behavior = new ArrayList<Behavior>();
			Behavior visible = new Behavior();
			visible.setBehaviorType(BehaviorType.Visible);
			visible.setValue(enableShowBroadcast);
			behavior.add(visible);
		}
		if (propertyName.equals("BroadcastExtra"))
		{
			behavior = new ArrayList<Behavior>();
			Behavior visible = new Behavior();
			visible.setBehaviorType(BehaviorType.Visible);
			visible.setValue(enableShowBroadcast);
			behavior.add(visible);
		}		
		
		// Any property other than the three handled above falls back to the base class behaviors.
		return (behavior != null) ? new PropertyBehavior(propertyName, behavior) : super.getBehaviors(propertyName);
	}
}

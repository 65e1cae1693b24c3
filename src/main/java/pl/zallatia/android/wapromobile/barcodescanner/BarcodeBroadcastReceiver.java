/*
 * Turns a scanner broadcast into a call to OnBarcodeScannedListener, reading the barcode from the
 * intent extra named through setExtraString; for the Gen2Wave reader it first strips
 * non-printable-ASCII characters, so "AB\n12" becomes "AB12".
 */
package pl.zallatia.android.wapromobile.barcodescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.zallatia.android.wapromobile.Application;

/**
 * Handler obsługi skanowania kodów za pomocą BroadcastReceiver
 */
public class BarcodeBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so every receiver instance shares one key and the last setExtraString call wins; it
	 * must be set before a broadcast arrives.
	 */
	private static String mExtraString;	
	private final OnBarcodeScannedListener onBarcodeScannedListener;
	/**
	 * Built once with the receiver, so the reader choice is read from preferences at that moment,
	 * and later changes are not seen by this instance.
	 */
	private final BarcodeScannerConfiguration pref = new BarcodeScannerConfiguration(Application.getInstance().getApplication().getApplicationContext());
	
	public BarcodeBroadcastReceiver(OnBarcodeScannedListener onBarcodeScannedListener){
		this.onBarcodeScannedListener = onBarcodeScannedListener;
	}
	
	public void setExtraString(String val) {
		mExtraString = val;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String barcode;
		if (pref.getUseReader() != pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration.BARCODESCANNER_G2W_RP1600) {
			barcode = intent.getStringExtra(mExtraString);
		}else{
			//Usunięcie znaków spoza drukowalnego zakresu ASCII (m.in. polskich znaków)
			barcode = intent.getStringExtra(mExtraString).replaceAll("[^\\x20-\\x7e]", "");
		}
		
		onBarcodeScannedListener.onBarcodeScanned(barcode);
	}
}

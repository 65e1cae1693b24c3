/*
 * Callback that receives each scanned barcode string.
 */
package pl.zallatia.android.wapromobile.barcodescanner;

public interface OnBarcodeScannedListener {
	
	public void onBarcodeScanned(String barcode);
	
}

/*
 * No-argument callback run when the barcode finder panel closes.
 */
package pl.zallatia.android.opt.presentation.control;

public interface BarcodeFinderCloseListener {

	void onClose();
}

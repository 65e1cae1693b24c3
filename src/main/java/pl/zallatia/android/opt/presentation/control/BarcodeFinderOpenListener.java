/*
 * No-argument callback run when a scan shows the finder panel.
 */
package pl.zallatia.android.opt.presentation.control;

public interface BarcodeFinderOpenListener {

	void onOpen();
}

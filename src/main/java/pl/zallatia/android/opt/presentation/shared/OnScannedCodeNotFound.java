/*
 * Callback given a scanned code that was not found; it may throw.
 */
package pl.zallatia.android.opt.presentation.shared;

public interface OnScannedCodeNotFound {

    boolean scannedCodeNotFound(String code) throws Exception;

}

/*
 * Callback that receives each scanned code as a string.
 */
package pl.zallatia.android.opt.presentation.shared;

public interface OnScannedCode {

    void scannedCode(String code);
}

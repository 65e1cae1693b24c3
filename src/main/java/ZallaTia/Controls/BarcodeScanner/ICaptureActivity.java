package ZallaTia.Controls.BarcodeScanner;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * The screen a CaptureActivityHandler scans for.
 */
public interface ICaptureActivity {
	/**
	 * Receives possible result points on the decode thread, not on the UI thread.
	 */
	ViewfinderView getViewfinderView();

	Handler getHandler();

	CameraManager getCameraManager();

	/**
	 * Called on the UI thread with the decoded code; barcode may be null.
	 */
	void handleDecode(Result rawResult, Bitmap barcode);
}

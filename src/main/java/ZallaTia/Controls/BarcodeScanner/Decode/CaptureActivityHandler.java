package ZallaTia.Controls.BarcodeScanner.Decode;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.ICaptureActivity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan of a capture screen: the camera preview starts, each preview frame is decoded on a
 * background thread, and the first code found goes to the screen's handleDecode on the UI thread.
 * A frame without a code brings the next frame.
 */
public class CaptureActivityHandler extends Handler {
	private static final int DecodeFrame = 1;
	private static final int DecodeSucceeded = 2;
	private static final int DecodeFailed = 3;

	private final ICaptureActivity _activity;
	private final CameraManager _cameraManager;
	private final MultiFormatReader _reader = new MultiFormatReader();
	private final HandlerThread _decodeThread = new HandlerThread("BarcodeDecode");
	private final Handler _decodeHandler;
	private boolean _running = true;

	/**
	 * decodeFormats and characterSet may be null: then every format is tried with the default
	 * character set.
	 */
	public CaptureActivityHandler(ICaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
			CameraManager cameraManager) {
		// Bound to the main looper, so results and retries run on the UI thread whichever thread
		// builds the handler.
		super(Looper.getMainLooper());
		_activity = activity;
		_cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null)
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		// Called on the decode thread, so the viewfinder receives these points off the UI thread.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			public void foundPossibleResultPoint(ResultPoint point) {
				_activity.getViewfinderView().addPossibleResultPoint(point);
			}
		});
		_reader.setHints(hints);

		// Started first, because getLooper returns null for a thread that is not alive.
		_decodeThread.start();
		_decodeHandler = new Handler(_decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DecodeFrame)
					decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};

		_cameraManager.startPreview();
		// Only one frame is asked for at a time; each failure asks for the next, so frames never
		// queue up.
		_cameraManager.requestPreviewFrame(_decodeHandler, DecodeFrame);
	}

	/**
	 * On the decode thread.
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(_cameraManager.buildLuminanceSource(data, width, height)));
			result = _reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// No code in this frame.
		} finally {
			// Reset after every attempt so state from decodeWithState does not carry over into the
			// next frame.
			_reader.reset();
		}

		if (result != null)
			obtainMessage(DecodeSucceeded, result).sendToTarget();
		else
			obtainMessage(DecodeFailed).sendToTarget();
	}

	@Override
	public void handleMessage(Message message) {
		if (!_running)
			return;

		switch (message.what) {
			case DecodeSucceeded:
				// Cleared before handleDecode, so a late message cannot deliver a second result.
				_running = false;
				_activity.handleDecode((Result) message.obj, null);
				break;
			case DecodeFailed:
				_cameraManager.requestPreviewFrame(_decodeHandler, DecodeFrame);
				break;
		}
	}

	/**
	 * Stops the preview and waits for the decode thread to end; no result is delivered after this.
	 */
	public void quitSynchronously() {
		// Set first so that messages already queued on this handler are ignored from now on.
		_running = false;
		_cameraManager.stopPreview();
		_decodeThread.quit();
		try {
			// Waits for a decode in progress; the message it posts is removed below.
			_decodeThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
		removeMessages(DecodeSucceeded);
		removeMessages(DecodeFailed);
	}
}

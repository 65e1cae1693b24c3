package ZallaTia.Controls.BarcodeScanner.Camera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera into a preview surface and hands single preview frames to a decoder. In
 * portrait mode the preview and the frames are turned by 90 degrees.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
	private static final int PortraitRotation = 90;

	private final Application _application;
	private final boolean _portrait;
	private Camera _camera;
	private Camera.Size _previewSize;

	public CameraManager(Application application, boolean portrait) {
		_application = application;
		_portrait = portrait;
	}

	/**
	 * Opens the camera, unless it is open, and shows its preview on holder. Throws IOException
	 * when the device has no usable camera.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (_camera == null) {
			// Opens the first back-facing camera, or returns null when the device has none.
			_camera = Camera.open();
			if (_camera == null)
				throw new IOException("Brak kamery.");
		}
		// Runs on every call, so a new surface can be attached to a camera that is already open.
		_camera.setPreviewDisplay(holder);
		if (_portrait)
			_camera.setDisplayOrientation(PortraitRotation);

		Camera.Parameters parameters = _camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous autofocus is set only where supported; otherwise the camera's default focus
		// mode stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		_camera.setParameters(parameters);
		// Read after setParameters so it reflects the applied settings; frame sizes sent to the
		// decoder come from it.
		_previewSize = _camera.getParameters().getPreviewSize();
	}

	public void closeDriver() {
		if (_camera != null) {
			// The preview stops before release, and null lets openDriver open the camera again.
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	public void startPreview() {
		if (_camera != null)
			_camera.startPreview();
	}

	public void stopPreview() {
		if (_camera != null)
			_camera.stopPreview();
	}

	public boolean hasFlash() {
		return _application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * Turns the torch on or off; false when the camera cannot do it.
	 */
	public boolean setFlashOn(boolean on) {
		if (_camera == null)
			return false;
		Camera.Parameters parameters = _camera.getParameters();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null || !flashModes.contains(mode))
			return false;
		parameters.setFlashMode(mode);
		try {
			_camera.setParameters(parameters);
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	/**
	 * The decoded area, i.e. the whole frame as the decoder sees it (turned in portrait mode);
	 * null while the camera is closed.
	 */
	public Rect getFramingRectInPreview() {
		if (_previewSize == null)
			return null;
		// Width and height swap in portrait, matching the turned frame from buildLuminanceSource.
		return _portrait ? new Rect(0, 0, _previewSize.height, _previewSize.width) : new Rect(0, 0, _previewSize.width, _previewSize.height);
	}

	/**
	 * Sends the next preview frame to handler as message what, with the frame width and height as
	 * arguments and the YUV bytes as object.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (_camera != null) {
			// One-shot: each request yields one frame, so the caller has to ask again for the
			// next.
			_camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, _previewSize.width, _previewSize.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The brightness plane of a preview frame, turned to match the screen in portrait mode.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (!_portrait)
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);

		// Only the first width*height bytes, the Y plane, are copied; the colour data after it is
		// dropped.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotated[x * height + height - y - 1] = data[y * width + x];
		}
		return new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
	}
}

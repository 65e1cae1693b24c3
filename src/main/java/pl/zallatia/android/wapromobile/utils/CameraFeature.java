package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device has any camera.
 */
public class CameraFeature {

	public static boolean isCamera(Context context) {
		// FEATURE_CAMERA_ANY counts a camera facing any direction, including an external one.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}

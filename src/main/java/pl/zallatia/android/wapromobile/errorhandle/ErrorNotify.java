/*
 * Shows an error to the user by starting ErrorActivity from the application context, with title
 * and message added as intent extras under the keys ErrorTitle and ErrorMessage. The one-argument
 * form delegates with a null title.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import ZallaTia.Common.Exception.IErrorNotify;

import android.content.Intent;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.error.ErrorActivity;

public class ErrorNotify implements IErrorNotify {	
	/**
	 * Extra keys under which the title and message are put into the intent.
	 */
	public static final String ErrorTitle = "ErrorTitle";
	public static final String ErrorMessage = "ErrorMessage";
	
	@Override
	public void showErrorNotification(String errorTitle, String message) {
		WaproMobileApplication currentApplication = Application.getInstance()
				.getApplication();

		Intent intent = new Intent(currentApplication, ErrorActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
		// context such as the application. CLEAR_TOP removes activities above an existing
		// ErrorActivity in that task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra(ErrorTitle, errorTitle);
		intent.putExtra(ErrorMessage, message);

		currentApplication.startActivity(intent);
	}

	@Override
	public void showErrorNotification(String message) {
		showErrorNotification(null, message);
	}
}

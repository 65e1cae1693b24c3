/*
 * Handles uncaught exceptions in order: start FatalErrorActivity, pass the exception to ACRA's
 * ErrorReporter, wait two seconds, then kill the process and exit with status 10.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import ZallaTia.Common.Logger;

import android.content.Context;
import android.content.Intent;

import org.acra.ErrorReporter;

import pl.zallatia.android.wapromobile.activity.error.FatalErrorActivity;

public class WaproUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context _context;
	
	public WaproUncaughtExceptionHandler(Context context) {
		_context = context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Intent intent = new Intent(_context, FatalErrorActivity.class);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_context.startActivity(intent);
		
		ErrorReporter.getInstance().handleException(exception);
		
		try {
			// The pause gives the activity launch and report handling time before the process
			// dies. If the sleep is interrupted, the interruption is only logged and shutdown
			// continues.
			Thread.sleep(2000);
		} catch (InterruptedException interruptException) {
			String message = interruptException.getMessage();
			Logger.logMessage(Logger.LogType.Error, message);
		}
		
        // Ends the app's own process; the exit call with code 10 follows it.
        android.os.Process.killProcess(android.os.Process.myPid());
        Runtime.getRuntime().exit(10);
	}	
}

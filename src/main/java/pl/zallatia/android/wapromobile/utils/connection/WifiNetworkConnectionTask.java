/*
 * Waits on a background thread for the Wi-Fi association to finish while a cancellable progress
 * dialog is shown. It polls the WifiManager connection info every 500 ms, up to 120 times, about
 * 60 s, until the supplicant state is COMPLETED. On a normal finish it calls doAfter and then
 * closes the dialog. Cancelling the dialog cancels the task; onCancelled then disconnects Wi-Fi,
 * closes the dialog and skips doAfter.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

public class WifiNetworkConnectionTask extends AsyncTask<Object, Object, Object>
{
	private final Activity mContext;
	private final WifiWorkTask mWifiWorkTask;
	private final WifiManager mWifiManager;
	private final String mTitle;
	private final String mMessage;
	private ProgressDialog mProgressDialog;

	public WifiNetworkConnectionTask(Activity context, WifiWorkTask wifiWorkTask, WifiManager wifiManager, String title, String message)
	{
		this.mContext = context;
		this.mWifiWorkTask = wifiWorkTask;
		this.mWifiManager = wifiManager;
		this.mTitle = title;
		this.mMessage = message;
	}

	protected void cancelTask()
	{
		// false does not interrupt the thread; the loop sees isCancelled within one 500 ms sleep.
		this.cancel(false);
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		final int TIMEOUT_LOOP = 120;
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// The first check uses the info read before the loop, so an already completed link ends
		// the loop at once.
		for (int i = 0;
			 !isCancelled() && wifiInfo.getSupplicantState() != SupplicantState.COMPLETED && i < TIMEOUT_LOOP;
			 i++)
		{
			wifiInfo = mWifiManager.getConnectionInfo();
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPreExecute()
	{
		mProgressDialog = ProgressDialog.show(mContext, mTitle, mMessage, true, true, mOnCancelListener);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// doAfter also runs after a timeout, so the callback must check the link state itself.
		if (mWifiWorkTask != null)
			mWifiWorkTask.doAfter();
		dialogDismiss();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled()
	{
		// Drops a half-made association when the user gives up.
		mWifiManager.disconnect();

		dialogDismiss();
		super.onCancelled();
	}

	private void dialogDismiss()
	{
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			cancelTask();
		}
	};
}

/*
 * Turns Wi-Fi on if it is off, then on a background thread checks once a second, up to 60 times,
 * until it is enabled. A cancellable progress dialog shows meanwhile, and cancelling it ends the
 * loop. doAfter runs after a normal finish even if Wi-Fi is still off after 60 s. Unlike the
 * network task, cancelling here leaves Wi-Fi in the state it reached.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

public class WifiTurnOnTask extends AsyncTask<Object, Object, Object>
{
	private final Activity mContext;
	private final WifiWorkTask mWifiWorkTask;
	private final WifiManager mWifiManager;
	private final String mTitle;
	private final String mMessage;
	private ProgressDialog mProgressDialog;

	public WifiTurnOnTask(Activity context, WifiWorkTask wifiWorkTask, WifiManager wifiManager, String title, String message)
	{
		this.mContext = context;
		this.mWifiWorkTask = wifiWorkTask;
		this.mWifiManager = wifiManager;
		this.mTitle = title;
		this.mMessage = message;
	}

	protected void cancelTask()
	{
		this.cancel(false);
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		final int TIMEOUT_LOOP = 60;
		if (!mWifiManager.isWifiEnabled())
		{
			// setWifiEnabled only asks for the change; the loop waits for it to take effect.
			mWifiManager.setWifiEnabled(true);
		}

		for (int i = 0; !isCancelled() && !mWifiManager.isWifiEnabled() && i < TIMEOUT_LOOP; i++)
		{
			try
			{
				Thread.sleep(1000);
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
		if (mWifiWorkTask != null)
			mWifiWorkTask.doAfter();
		dialogDismiss();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled()
	{
		// doAfter is skipped on cancel; only the dialog is closed.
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

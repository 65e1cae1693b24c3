/*
 * Runs a caller-supplied Work on a background thread through AsyncTask, with a progress indicator
 * shown on the activity around it. onPreExecute shows the progress and then calls doBefore on the
 * UI thread. doInBackground times doWork and sets the completion flag. onPostExecute calls doAfter
 * and then hides the progress. The style given at construction picks a modal ProgressDialog, a
 * title-bar ProgressBar found by id, or no indicator. The optional WorkKind tag only appears in
 * log tags here.
 */
package pl.zallatia.android.opt.presentation.shared;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import pl.zallatia.android.wapromobile.R;

public class DataTask extends AsyncTask<Void, Integer, Void> {

	private static final String LOG_TAG = "Diagnostics";

	public static final int STYLE_NO_PROGRESS = 0;
	public static final int STYLE_PROGRESS = 1;
	public static final int STYLE_PROGRESS_ON_TITLE_BAR = 2;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;
	private WorkKind workKind = WorkKind.None;
	/**
	 * Set only after doWork returns, so it stays false if doWork throws or the task has not run
	 * yet.
	 */
	private boolean jobCompleted = false;
	
	private final DialogInterface.OnCancelListener listener;
	private final AppCompatActivity context;
	private final Work work;
	private final String title;
	private final String message;
	private final int style;

	public DataTask(AppCompatActivity context, Work work,
			final String title, final String message, final int style, DialogInterface.OnCancelListener listener) {
		this.context = context;
		this.work = work;
		this.title = title;
		this.message = message;
		this.style = style;
		this.listener = listener;
	}

	public DataTask(AppCompatActivity context, Work work,
			final String title, final String message) {
		// These shorter constructors default to a progress dialog, which cannot be cancelled when
		// no listener is passed.
		this(context, work, title, message, STYLE_PROGRESS, null);
	}

	public DataTask(AppCompatActivity context, Work work,
					final String title, final String message, DialogInterface.OnCancelListener listener) {
		this(context, work, title, message, STYLE_PROGRESS, listener);
	}

	public void setWorkKind(WorkKind workKind) {
		this.workKind = workKind;
	}

	public WorkKind getWorkKind() {
		return this.workKind;
	}
	
	protected Void doInBackground(Void... params) {

		// elapsedRealtime is monotonic, so clock changes do not affect the logged duration.
		Long number = SystemClock.elapsedRealtime();
		Log.i(LOG_TAG, "START: " + this.message);

		if(null != work)
		{
			this.work.doWork();
		}

		number = SystemClock.elapsedRealtime() - number;
		this.jobCompleted = true;
		Log.i(LOG_TAG, "END: " + this.message + " (" + number + " ms)");
		return null;
	}

	@Override
	protected void onPreExecute() {

		showProgress();

		if(null != work)
		{
			this.work.doBefore();
		}

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {

		if(null != work)
		{
			this.work.doAfter();
		}

		// Hidden only after doAfter, so the indicator stays up while the results are applied.
		hideProgess();
		super.onPostExecute(result);
	}

	public boolean isJobCompleted()
	{
		Log.i("____jobCompleted__" + this.getWorkKind(), " " + this.jobCompleted);
		return this.jobCompleted;
	}

	public void showProgress() {
		// The null check stops a second dialog from opening if showProgress is called while one is
		// still showing.
		if (style == STYLE_PROGRESS && progressDialog == null) {
			progressDialog = new ProgressDialog();
			progressDialog.setContext(context);
			progressDialog.setMessage(this.message);
			progressDialog.show(context.getSupportFragmentManager(), "LoadDataProgress");
			// The dialog starts non-cancelable and becomes cancelable only when a listener was
			// given; ProgressDialog.onCancel then forwards the cancel to that listener.
			progressDialog.setCancelable(false);
			Log.i("____showProgress__" + this.getWorkKind(), " OK ");

			if (this.listener != null) {
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(this.listener);
			}
		} else if (style == STYLE_PROGRESS_ON_TITLE_BAR) {
			// Requires title_progress_bar in the activity layout; when it is absent nothing is
			// shown, and hideProgess has nothing to hide.
			progressBar = context.findViewById(R.id.title_progress_bar);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgess() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				// Cleared only when dismiss succeeds; a failed dismiss is logged and the reference
				// is kept.
				progressDialog = null;
			}
			catch(Exception ex)
			{
				Log.i("____ex__" + this.getWorkKind(), " " + ex.getMessage());
			}
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * doBefore and doAfter run on the UI thread and doWork runs on the background thread.
	 */
	public interface Work {

		public void doBefore();
		public void doWork();
		public void doAfter();
	}
	
	public enum WorkKind
	{
		None,
		LoadData,
		SortData,
		UpdateData
	}

}

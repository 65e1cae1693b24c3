/*
 * Shows an unrecoverable error with a fixed translated text as the title and no message. When the
 * activity is destroyed, for example after OK finishes it, the whole process ends.
 */
package pl.zallatia.android.wapromobile.activity.error;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import android.os.Bundle;

import pl.zallatia.android.wapromobile.activity.BaseErrorActivity;

public class FatalErrorActivity extends BaseErrorActivity
{
	private static final String ErrorMessage = Dictionary.getInstance().translate("264e9e3e-1713-4b75-b2a7-76d6a723a715", "Wystąpił błąd krytyczny, aplikacja musi zostać zamknięta.", ContextType.UserMessage);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(createErrorView());
	}

	@Override
	protected void onDestroy()
	{
		// The superclass teardown runs first. killProcess then ends this process, and the exit
		// call with status 10 follows in case execution continues.
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
		Runtime.getRuntime().exit(10);
	}

	@Override
	protected ErrorView createErrorView()
	{
		ErrorView errorView = new ErrorView(this);
		errorView.setErrorTitle(ErrorMessage);
		errorView.setErrorType(ErrorView.ErrorType.FatalError);

		return errorView;
	}
}

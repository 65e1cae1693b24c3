/*
 * Shows a recoverable error screen whose title and message come from the launching intent's
 * extras, using an ErrorView as the activity's whole content.
 */
package pl.zallatia.android.wapromobile.activity.error;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.Bundle;

import pl.zallatia.android.wapromobile.activity.BaseErrorActivity;

public class ErrorActivity extends BaseErrorActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(createErrorView());
    }

    @Override
    protected ErrorView createErrorView()
    {
        Bundle extras = getIntent().getExtras();
        String errorTtile = extras.getString("ErrorTitle");
        // A missing ErrorTitle extra falls back to the shared default title. A missing or empty
        // ErrorMessage keeps the message line hidden.
        if (errorTtile == null)
        {
            errorTtile = ExceptionHandler.ErrorTitle;
        }
        String errorMessage = extras.getString("ErrorMessage");
        ErrorView errorView = new ErrorView(this);
        errorView.setErrorTitle(errorTtile);
        errorView.setErrorMessage(errorMessage);
        errorView.setErrorType(ErrorView.ErrorType.Error);
        return errorView;
    }
}

/*
 * Shows the licence text from a string resource in a scroll view. Reject and accept buttons sit
 * below it unless the container data for the Licence window asks to hide them. onCreate reads that
 * flag first and builds the layout from it. Each of the two listener fields ends the window with a
 * result, and accept also records the acceptance on the application.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Shows the licence agreement. Accepting stores the licence version and returns RESULT_OK; any
 * other way out returns RESULT_CANCELED, on which the login window closes the app. With the
 * HideButton flag in the container data (from About) the text is shown read-only.
 */
public class LicenceActivity extends BaseActivity {
    private static final String LicenceTitleText = Dictionary.getInstance().translate("c4c4dd03-847e-4432-ba66-2d456a43d51b", "Umowa licencyjna", ContextType.UserMessage);
    private static final String AcceptText = Dictionary.getInstance().translate("b71f383f-db5b-4606-9e55-140e3c73a6af", "Akceptuję", ContextType.UserMessage);
    private static final String RejectText = Dictionary.getInstance().translate("ddbf776d-875c-4172-99f0-de44c0a41f30", "Nie akceptuję", ContextType.UserMessage);
    /**
     * Scaled once at class load; used as padding for both the licence text and the button bar.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(LicenceTitleText);

        // Stays false, so the buttons show, when the container data is missing or cannot be read.
        boolean hideButton = false;
        try {
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Licence.getValue());
            // The value is looked up for a User entity under the key HideButton. Only Boolean.TRUE
            // hides the buttons; null, false or any other value leaves them shown.
            hideButton = data != null && Boolean.TRUE.equals(data.getValue(new Entity(EntityType.User.getValue()), "HideButton"));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        TextView licenceText = new TextView(this);
        licenceText.setText(R.string.licence_text);
        licenceText.setTextColor(Color.BLACK);
        licenceText.setPadding(Padding, Padding, Padding, Padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(licenceText);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the scroll view all the height above the button bar.
        layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (hideButton) {
            // In read-only mode there are no buttons, so the up control in the title bar is
            // enabled as the way out.
            setDisplayHomeAsUpEnabled(true);
        } else {
            LinearLayout buttons = new LinearLayout(this);
            buttons.setGravity(Gravity.CENTER_HORIZONTAL);
            buttons.setPadding(Padding, Padding, Padding, Padding);
            // Reject is added first, so it sits left of Accept in the centred bar.
            buttons.addView(createButton(RejectText, ButtonStyle.Grey, _rejectClick));
            buttons.addView(createButton(AcceptText, ButtonStyle.Red, _acceptClick));
            layout.addView(buttons);
        }
        setContentView(layout);
    }

    private Button createButton(String text, ButtonStyle style, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setButtonStyle(style);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Acceptance is recorded on the application before the result is set and the window finishes.
     */
    private final View.OnClickListener _acceptClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((WaproMobileApplication) getApplication()).setAcceptLicence();
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Rejecting stores nothing; the caller learns the outcome from RESULT_CANCELED alone.
     */
    private final View.OnClickListener _rejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };
}

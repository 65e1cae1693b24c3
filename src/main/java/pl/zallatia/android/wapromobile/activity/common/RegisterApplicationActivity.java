/*
 * Shows the activation screen for the demo or Start edition and, once the user confirms, switches
 * the app to the full edition and opens replication. onCreate fills the layout with the version
 * name, an edition label and info text, and wires the red button to askQuestion. askQuestion shows
 * a confirmation dialog whose message and yes label depend on whether Version reports Start. The
 * dialog's yes handler runs registerApplication, which clears the demo flag, prepares the edition,
 * starts the Replication window and finishes. onActivityResult gives a second route to the same
 * end for the LICENCE request code.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Klasa odpowiedzialna na rejestrację aplikacji
 */

public class RegisterApplicationActivity extends BaseActivity {
    /**
     * Polish UI texts: the Start edition gets the upgrade-to-Business wording, and every other
     * edition gets the activation wording.
     */
    private static final String RegisterAppTitleText = "Aktywacja aplikacji";
    private static final String DemoVersionText = "Wersja DEMO";
    private static final String StartVersionText = "Wersja START";
    private static final String ActivityBussinessVersionTitleText = "Rozbudowa do wersji Biznes";
    private static final String RegisterQuestionTitleText = "Aktywacja aplikacji";
    private static final String RegisterQuestionMessage = "Po aktywacji programu do pełnej wersji nie ma możliwości powrotu do wersji DEMO.\nCzy zatwierdzić?";
    private static final String ActivityBussinessVersionQuestionMessage = "Po rozbudowie programu do wersji Biznes powrót do wersji Start jest możliwy jedynie przez odtworzenie archiwum.\nCzy zatwierdzić?";
    private static final String YesButtonText = "Tak (posiadam archiwum)";
    /**
     * Request code that onActivityResult acts on, and only when the returned result is RESULT_OK.
     */
    private static final int LICENCE = 1;

    private WaproMobileApplication _application;
    /**
     * Created lazily on the first click and reused on later clicks, so its button labels are fixed
     * when it is first built.
     */
    private QuestionDialog _questionDialog = null;

    /**
     * Exceptions from building or showing the dialog go to ExceptionHandler instead of escaping
     * the click callback.
     */
    private final View.OnClickListener _registerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                askQuestion();
            }
            catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * registerApplication catches its own exceptions, so close is still reached when registration
     * fails.
     */
    private OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            registerApplication();
            _questionDialog.close();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Kept for registerApplication and onActivityResult, which both call back into the
        // application object.
        _application = (WaproMobileApplication) getApplication();

        // ustawienie nazwy activity
        setWindowTitle(RegisterAppTitleText);

        setContentView(R.layout.register_application);
        setDisplayHomeAsUpEnabled(true);

        StringBuilder sbVersion = new StringBuilder();
        sbVersion.append("Wersja: ");
        sbVersion.append(Configuration.getCodeVersionName());

        ImageView appIco = (ImageView) findViewById(R.id.imageViewAppIco);

        // Makes the icon square: width and height both get 120 scaled through DisplayMeasure.
        appIco.getLayoutParams().width = appIco.getLayoutParams().height = DisplayMeasure
                .getInstance().scalePixelLength(120);

        TextView textViewWWWLink = (TextView) findViewById(R.id.textViewWWWLink);

        appIco.setImageResource(R.drawable.app_soft_ico);
        textViewWWWLink.setText(getString(R.string.SoftlabURL));
        // <-- ZAWSZE SOFTLAB --!>

        ((TextView) findViewById(R.id.textViewVersionName)).setText(sbVersion
                .toString());
        ((TextView) findViewById(R.id.textViewDemoVersionInfo))
                .setText((Version.getVersion() == ApplicationVersion.Start) ? StartVersionText
                        : DemoVersionText);
        // The builder is reused, and resetting its length to zero keeps the version text from
        // being repeated at the start of the info paragraph.
        sbVersion.setLength(0);
        sbVersion.append("Do pracy w wersji Biznes niezbędne są programy")
                .append("\n")
                .append("WAPRO Mobile Konsola zarządzająca oraz WAPRO Mag wariant Biznes lub wyższy w aktualnej wersji.")
                .append("\n\n")
                .append("Więcej informacji na stronie:");
        ((TextView) findViewById(R.id.textViewRegsiterInfo))
                .setText(sbVersion.toString());
        Button buttonRegisterApp = (Button) findViewById(R.id.buttonRegisterApp);
        // For Start the button reads as an upgrade to Business; for other editions it keeps the
        // label from the layout.
        if (Version.getVersion() == ApplicationVersion.Start) {
            buttonRegisterApp.setText(ActivityBussinessVersionTitleText);
        }
        buttonRegisterApp.setButtonStyle(ButtonStyle.Red);
        buttonRegisterApp.setOnClickListener(_registerClick);
    }

    /**
     * Picks one of two cases by the current edition. Bussines only wipes the local database. Any
     * other edition is promoted to Bussines, gets its variant and a fixed system id saved in
     * ReplicationPref, and has its empty-database flag recorded.
     */
    private void registerApplication() {
        try {
            // Aplikacja w wersji pełnej nie może już wrócić do wersji DEMO
            _application.setDemoVersion(false);

            if (pl.zallatia.android.wapromobile.Version.getVersion() == ApplicationVersion.Bussines) {
                _application.clearDatabase();
            }
            else {
                Version.setVersion(ApplicationVersion.Bussines);
                ReplicationPref replicationPref = new ReplicationPref(this);
                Variant.setVariant(ApplicationVariant.MobileStocktakingSoftlab);
                replicationPref.setSystemId("9000001");
                replicationPref.Save();
                // Whether the local database holds data is stored in the shared application info
                // after the edition switch.
                DatabaseInfo info = DatabaseInfo.find();
                boolean isEmptyDatabase = info.isEmpty();
                ApplicationContext.getInstance().getApplicationInfo().setEmptyDatabase(isEmptyDatabase);
            }
            // Replication opens in both branches, then finish removes this screen; after an
            // exception neither happens and the user stays here.
            _application.startActivity(WindowType.Replication);

            finish();
        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful LICENCE result turns off demo mode, wipes the database and goes to
        // Replication; any other result only reaches the superclass.
        if ((requestCode == LICENCE) && (resultCode == RESULT_OK)) {
            try {
                _application.setDemoVersion(false);
                _application.clearDatabase();

                _application.startActivity(WindowType.Replication);

                finish();
            }
            catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        // Called on every path so the base activity still receives the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Metoda generująca treść pytania
     */
    private void askQuestion() throws Exception {
        // The yes label is chosen only when the dialog is created, while the message is chosen
        // again on each call from the current edition.
        if (_questionDialog == null) {
            String yesButtonName = (Version.getVersion() == ApplicationVersion.Start) ? YesButtonText : "Tak";
            _questionDialog = new QuestionDialog(yesButtonName, "Nie");
        }
        String modeMessage = (Version.getVersion() == ApplicationVersion.Start) ? ActivityBussinessVersionQuestionMessage : RegisterQuestionMessage;
        // null is passed in place of a handler for the no button.
        _questionDialog.showDialog(this, RegisterQuestionTitleText, modeMessage, _yesClick, null);
    }
}

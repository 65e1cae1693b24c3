/*
 * Checks the app's licence with the Google Play licensing library and reports the outcome with
 * toasts and a dialog that offers to retry or to buy. The constructor builds a LicenseChecker with
 * a ServerManagedPolicy, and doCheck starts a check whose outcome reaches
 * WaproLicenseCheckerCallback. That callback may run off the thread that built the object, so its
 * UI work is posted through mHandler. A licensed result is saved in LicencePref. A refusal shows a
 * dialog whose action button, chosen by mRetry, either runs doCheck again or opens the store page.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.utils.preferences.LicencePref;

public class LicenseVerifyManager
{
  private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

  private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private static final String CheckingMsg = "Weryfikacja licencji...";
  private static final String LicenseError = "Błąd weryfikacji: %1$s";
  private static final String LicenseCorrect = "Licencja zweryfikowana poprawnie";
  private static final String LicenseIncorrect = "Nie udało się zweryfikować licencji lub program jest nielegalną kopią.";

  private static final String DialogTitle = "Weryfikacja licencji";
  private static final String UnlicencedDialogBody = "Ta aplikacja nie jest licencjonowana. Należy zakupić ją z Android Market.";
  private static final String UnlicenceRetryBody = "Nie można zweryfikować licencji. Sprawdź, czy połączenie sieciowe jest dostępne.";
  private static final String RetryButton = "Spróbuj ponownie";
  private static final String BuyApp = "Kup";
  private static final String ExitButton = "Anuluj";

  private MessageDialog _askDialog = null;
  /**
   * Set by the dialog when it is shown and read when its action button is pressed, so it decides
   * between retrying and opening the store link.
   */
  private boolean mRetry = false;
  /**
   * Bound to the Looper of the thread that builds this object, so that thread must have one.
   */
  private Handler mHandler;
  private LicenseCheckerCallback mLicenseCheckerCallback;
  private LicenseChecker mChecker;
  /**
   * Must be an Activity, because the callbacks cast it to check isFinishing.
   */
  private Context _context;

  public LicenseVerifyManager(Context context)
  {
    this._context = context;
    initialize();
  }

  private void initialize() {
    this.mHandler = new Handler();
    String deviceId = Settings.Secure.getString(this._context.getContentResolver(), "android_id");
    this.mLicenseCheckerCallback = new WaproLicenseCheckerCallback();

    this.mChecker = new LicenseChecker(this._context, new ServerManagedPolicy(this._context, new AESObfuscator(SALT, this._context.getPackageName(), deviceId)), "YOUR_BASE64_PUBLIC_KEY");
  }

  public void doCheck() {
    showToast("Weryfikacja licencji...");
    this.mChecker.checkAccess(this.mLicenseCheckerCallback);
  }

  private void showToast(String message) {
    // A duration of 0 is Toast.LENGTH_SHORT.
    Toast toast = Toast.makeText(this._context, message, 0);
    toast.show();
  }

  private void displayResult(final String result) {
    this.mHandler.post(new Runnable()
    {
      public void run() {
        LicenseVerifyManager.this.showToast(result);
      }
    });
  }

  private void displayDialog(final boolean showRetry) {
    this.mHandler.post(new Runnable()
    {
      private OnClickListener actionButtonListener = new OnClickListener() {
        public boolean onClick(View v) throws Exception {
          // mRetry is read at click time, so it matches the dialog shown most recently.
          if (LicenseVerifyManager.this.mRetry) {
            LicenseVerifyManager.this.doCheck();
          } else {
            Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + LicenseVerifyManager.this._context.getPackageName()));
            LicenseVerifyManager.this._context.startActivity(marketIntent);
          }

          return true;
        }
      };

      private OnClickListener cancelButtonListener = new OnClickListener() {
        public boolean onClick(View v) throws Exception {
          return true;
        }
      };

      public void run() {
        try {
          // Reason 1 gives the retry dialog, and 0 gives the unlicensed dialog with a buy button.
          showDialog(showRetry ? 1 : 0);
        } catch (Exception exc) {
          ExceptionHandler.handleException(exc);
        }
      }

      private void showDialog(int reason) throws Exception
      {
        LicenseVerifyManager.this.mRetry = (reason == 1);

        String dialogBody = LicenseVerifyManager.this.mRetry ? "Nie można zweryfikować licencji. Sprawdź, czy połączenie sieciowe jest dostępne." : "Ta aplikacja nie jest licencjonowana. Należy zakupić ją z Android Market.";

        String actionButtonText = LicenseVerifyManager.this.mRetry ? "Spróbuj ponownie" : "Kup";

        LicenseVerifyManager.this.showMessageDialog("Weryfikacja licencji", dialogBody, this.actionButtonListener, actionButtonText, this.cancelButtonListener, "Anuluj", null);
      }
    });
  }

  public void showMessageDialog(String title, CharSequence message, OnClickListener actionButtonListener, String actionButtonText, OnClickListener cancelButtonListener, String cancelButtonText, Integer dialogIconResourceID)
          throws Exception
  {
    // One dialog is created lazily and reused: later calls replace only the title, message and
    // icon, while the button texts and listeners are set on every call.
    if (this._askDialog == null) {
      this._askDialog = new MessageDialog();
      this._askDialog.createDialog(this._context, title, message, dialogIconResourceID);
      this._askDialog.setCancelButtonStyle(ButtonStyle.Grey);
      this._askDialog.setActionButtonStyle(ButtonStyle.BlueSand);
    } else {
      this._askDialog.setDialogTitle(title);
      this._askDialog.setMessage(message);
      this._askDialog.setDialogTitleIcon(dialogIconResourceID);
    }

    this._askDialog.setCancelButtonText(cancelButtonText);
    this._askDialog.setCancelButtonListener(cancelButtonListener);
    this._askDialog.setActionButtonText(actionButtonText);
    this._askDialog.setActionButtonListener(actionButtonListener);

    this._askDialog.showDialog();
  }

  public void onDestroy() {
    // Call this when the owner is destroyed, so the checker releases its connection to the
    // licensing service.
    this.mChecker.onDestroy();
  }

  private class WaproLicenseCheckerCallback
          implements LicenseCheckerCallback
  {
    private WaproLicenseCheckerCallback()
    {
    }

    public void allow(int reason)
    {
      LicencePref licencePref = new LicencePref(Application.getInstance().getApplication().getApplicationContext());
      // The flag is saved before the isFinishing check, so it persists even when the activity is
      // closing.
      licencePref.setIsLicenced(true);
      licencePref.Save();
      if (((Activity)LicenseVerifyManager.this._context).isFinishing())
      {
        return;
      }
      LicenseVerifyManager.this.displayResult("Licencja zweryfikowana poprawnie");
    }

    public void dontAllow(int reason)
    {
      if (((Activity)LicenseVerifyManager.this._context).isFinishing())
      {
        return;
      }
      // A refusal always shows a toast first and then a dialog: the retry dialog for the RETRY
      // reason and the buy dialog for any other reason.
      LicenseVerifyManager.this.displayResult("Nie udało się zweryfikować licencji lub program jest nielegalną kopią.");

      // 291 is the licensing library's RETRY reason
      if (reason == 291)
        LicenseVerifyManager.this.displayDialog(true);
      else
        LicenseVerifyManager.this.displayDialog(false);
    }

    public void applicationError(int errorCode)
    {
      if (((Activity)LicenseVerifyManager.this._context).isFinishing())
      {
        return;
      }
      // Only a toast with the error code is shown, e.g. code 3 gives "Błąd weryfikacji: 3"; no
      // dialog follows.
      String result = String.format("Błąd weryfikacji: %1$s", new Object[] { Integer.valueOf(errorCode) });

      LicenseVerifyManager.this.displayResult(result);
    }
  }
}

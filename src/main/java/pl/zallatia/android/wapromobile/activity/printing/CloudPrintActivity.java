package pl.zallatia.android.wapromobile.activity.printing;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Activity which displays a Google Cloud Print dialog for the document
 * passed in the container data.
 */
public class CloudPrintActivity extends BaseActivity
{

    private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
    private static final String JS_INTERFACE = "AndroidPrintDialog";
    private static final String CONTENT_TRANSFER_ENCODING = "base64";
    private static final int ZXING_SCAN_REQUEST = 65743;
    private static final String ZXING_URL = "http://zxing.appspot.com";
    private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";
    private static final CharSequence TITLELABEL = "Google Cloud Print";

    private ByteArrayOutputStream outputStream = null;
    private String title = "";
    private String type = "";
    private WebView dialogWebView;
    /**
     * Written by the WebViewClient callbacks and read by the JavaScript interface methods, which
     * the WebView calls on a different thread.
     */
    private volatile boolean printDialogShown = false;


    @Override
    @JavascriptInterface
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setWindowTitle(TITLELABEL.toString());
        setContentView(R.layout.cloud_print_dialog);

        dialogWebView = (WebView) findViewById(R.id.webview);

        WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
        // Print parameters come from the container data stored under WindowType.PrinterOptions.
        // Without them, title and type stay empty strings and outputStream stays null.
        EntityData params = (EntityData) application.getContainerData(WindowType.PrinterOptions.getValue());

        if (params != null)
        {
            Entity entityParameter = new Entity(EntityType.Parameter.getValue());
            try
            {
                // outputStream is only assigned when "FileToPrint" is present. getContent needs it
                // set once the dialog page has loaded.
                if (params.isEntityValueFromDataCollection("FileToPrint", entityParameter))
                {
                    outputStream = (ByteArrayOutputStream) params.getValue(entityParameter, "FileToPrint");
                }

                title = (String) params.getValue(entityParameter, "Title");
                type = (String) params.getValue(entityParameter, "Type");
            }
            catch (LibraryException ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
        WebSettings webSettings = dialogWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        dialogWebView.setWebViewClient(new PrintDialogWebClient());
        // The interface is exposed as "AndroidPrintDialog", and the scripts injected in
        // onPageFinished call window.AndroidPrintDialog. Changing JS_INTERFACE also requires
        // changing those strings.
        dialogWebView.addJavascriptInterface(new PrintDialogJavaScriptInterface(), JS_INTERFACE);
        dialogWebView.loadUrl(PRINT_DIALOG_URL);
    }

    /**
     * Processing the returning intent from the zxing client
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a successful result for our own scan request is handled. The scanned text is loaded
        // as a URL.
        if (requestCode == ZXING_SCAN_REQUEST && resultCode == RESULT_OK)
        {
            // if the intent was from zxing client we load the returned url
            dialogWebView.loadUrl(intent.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * WebViewClient which is used to start a zxing client to scan a QR Code.
     */
    private final class PrintDialogWebClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links to the zxing site are handed to an external QR scanner app instead of being
            // opened in the WebView.
            if (url.startsWith(ZXING_URL))
            {
                Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
                intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try
                {
                    startActivityForResult(intentScan, ZXING_SCAN_REQUEST);
                }
                catch (ActivityNotFoundException error)
                {
                    // if no zxing client is available we just try to load that
                    // url
                    view.loadUrl(url);
                }
            }
            else
            {
                view.loadUrl(url);
            }

            return false; // Return false to let the WebView handle the url
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Reset on every navigation, so the interface returns nothing to a page until the
            // dialog URL has finished loading.
            printDialogShown = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // This is an exact string match, so a dialog URL with a query string or a redirect
            // target leaves the flag false.
            printDialogShown = PRINT_DIALOG_URL.equals(url);
            if (printDialogShown)
            {
                // if we're loading the dialog we execute some javascript
                // to make the dialog usable within a WebView
                view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(" +
                        "window.AndroidPrintDialog.getType()," + "window.AndroidPrintDialog.getTitle()," +
                        "window.AndroidPrintDialog.getContent()," + "window.AndroidPrintDialog.getEncoding()))");

                // Setup the postmessage event listener
                view.loadUrl("javascript:window.addEventListener('message',function(evt){" +
                        "window.AndroidPrintDialog.onPostMessage(evt.data)}, false)");
            }
        }
    }

    /**
     * Interface which the Javascript invokes to get the content to print.
     */
    final class PrintDialogJavaScriptInterface
    {

        /**
         * Fetches the content for the print dialog.
         *
         * @return the content as base64 encoded string.
         */
        @JavascriptInterface
        public String getContent()
        {
            // Content is handed out only while the current page is the print dialog.
            if (!printDialogShown)
            {
                return null;
            }
            // Base64.DEFAULT inserts line breaks in the output. The result matches the "base64"
            // value reported by getEncoding.
            return Base64.encodeToString(outputStream.toByteArray(), android.util.Base64.DEFAULT);
        }

        /**
         * Fetches the title for the print dialog.
         *
         * @return the title of the content.
         */
        @JavascriptInterface
        public String getTitle()
        {
            if (!printDialogShown)
            {
                return null;
            }
            return title;
        }

        @JavascriptInterface
        public String getType()
        {
            if (!printDialogShown)
            {
                return null;
            }
            return type;
        }

        /**
         * Returns the encoding of the print document.
         *
         * @return the encoding of the attached print document.
         */
        @JavascriptInterface
        public String getEncoding()
        {
            return CONTENT_TRANSFER_ENCODING;
        }

        /**
         * Invoked from the print dialog web page to send post messages
         * containing events.
         */
        @JavascriptInterface
        public void onPostMessage(String message)
        {
            // Any message that starts with the close-event name ends the activity. The message
            // must not be null.
            if (message.startsWith(CLOSE_POST_MESSAGE_NAME))
            {
                finish();
            }
        }
    }


}

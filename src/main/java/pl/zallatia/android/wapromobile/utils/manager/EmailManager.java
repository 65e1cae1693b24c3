/*
 * Opens the device's mail app with a prepared message: recipients, an optional subject and body,
 * and optional file attachments. Setters fill the fields, and send builds a single
 * ACTION_SEND_MULTIPLE intent from them, turning attachment paths into Uris through getUriList. A
 * missing mail app shows a short toast with NoEmailErrorText, and any other failure goes to
 * ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.utils.Mail.MailExtractor;

public class EmailManager {
    private String _address;
    private String _subject = null;
    private String _text = null;
    private List<String> _attachments = null;
    private static String NoEmailErrorText = "Brak aplikacji do obs\u0142ugi poczty eMail.";
    /**
     * Null when the object is built with the address-only constructor, which makes getUriList fall
     * back to file Uris.
     */
    private Context _context;

    public EmailManager(Context context, String address) {
        this._context = context;
        this._address = address;
    }

    public EmailManager(String address) {
        this._address = address;
    }

    public void setEmailAddress(String address) {
        this._address = address;
    }

    public void setEmailSubject(String subject) {
        this._subject = subject;
    }

    public void setEmailText(String text) {
        this._text = text;
    }

    public void setAttachments(List<String> filePaths) {
        this._attachments = filePaths;
    }

    public void send() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The rfc822 MIME type asks for apps that handle email messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, MailExtractor.extractMails2(this._address));
            if (this._subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, this._subject);
            }

            if (this._text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, this._text);
            }

            if (this._attachments != null) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.getUriList());
                // Lets the receiving mail app read the attached content Uris.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().getApplication().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getInstance().getApplication().getBaseContext(), NoEmailErrorText, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    }

    private ArrayList<Uri> getUriList() {
        ArrayList<Uri> uris = new ArrayList<>();

        for (String item : this._attachments) {
            File attachmentFile = new File(item);
            Uri attachmentUri;
            if (this._context != null) {
                // The authority is the package name plus ".provider", so a FileProvider must be
                // declared under that authority with paths that cover each file. A file outside
                // those paths makes getUriForFile throw, and send reports that through
                // ExceptionHandler.
                attachmentUri = FileProvider.getUriForFile(this._context, this._context.getApplicationContext().getPackageName() + ".provider", attachmentFile);
            } else {
                attachmentUri = Uri.fromFile(attachmentFile);
            }
            uris.add(attachmentUri);
        }

        return uris;
    }
}

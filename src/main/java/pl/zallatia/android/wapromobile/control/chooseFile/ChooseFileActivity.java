/*
 * Lets the user browse external storage and pick a file, then returns that file's absolute path to
 * the calling activity. onCreate fills the screen with a FolderLayout opened at the external
 * storage directory and registers this activity as its IFolderItemListener. A clicked file is
 * stored in the file field and a confirmation dialog is shown. Its confirm button puts the path
 * under the "chooseFile" extra, sets RESULT_OK and finishes. Folders or files that cannot be read
 * produce a short toast instead.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.BaseActivity;

public class ChooseFileActivity extends BaseActivity implements IFolderItemListener {

    private static final String msgReadFile = "Czy napewno wczyta\u0107 ten plik?";
    private static final String msgCannotReadPath = "Ten folder nie mo\u017ce by\u0107 czytany.";
    private static final String msgCannotReadFile = "Ten plik nie mo\u017ce by\u0107 otwarty.";

    private FolderLayout localFolders;
    private File file;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar exists only from API 11, hence this check and the NewApi suppression.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
           ActionBar myActionBar = getActionBar();
           if(myActionBar!=null && myActionBar.isShowing()) {
                myActionBar.hide();
           }
        }
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutLP);
        localFolders = new FolderLayout(this, null);
        localFolders.setIFolderItemListener(this);
        // The FolderLayout constructor has already listed "/", so this call replaces that listing
        // with the external storage directory.
        localFolders.setDir(Environment.getExternalStorageDirectory().getPath());
        relativeLayout.addView(localFolders);
        setContentView(relativeLayout);
    }

    private OnClickListener actionButtonListener = new OnClickListener() {
        // Reads the file field that OnFileClicked stored just before showing the dialog, so the
        // returned path is that of the file the dialog was opened for.
        public boolean onClick(View v) throws Exception {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("chooseFile", file.getAbsolutePath());
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }
    };

    @Override
    public void OnFileClicked(File file) {
        // Stored before the dialog opens because the confirm listener reads it later and has no
        // other way to get the file.
        this.file = file;
        try {
            // The positive button runs actionButtonListener; the negative one has no listener, so
            // declining only closes the dialog and the activity stays open.
            showMessageDialog(file.getName(), msgReadFile,
                    actionButtonListener, "Tak", null, "Nie", R.drawable.xml_file_document);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void OnCannotFileRead(File file) {
        String msgText;
        // The same callback covers unreadable folders and files, so the message depends on which
        // one was hit.
        if (file.isDirectory()) {
            msgText = msgCannotReadPath;
        } else {
            msgText = msgCannotReadFile;
        }
        Toast.makeText(getApplicationContext(), msgText, Toast.LENGTH_SHORT).show();
    }

}

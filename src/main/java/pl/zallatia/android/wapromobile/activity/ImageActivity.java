/*
 * Full-screen viewer that moves through a list of binary files. The list and the starting file
 * come from the application's getImageActivityData, and the title comes from the TitleText extra.
 * If the application is not initialized, the splash screen starts instead. Horizontal swipes move
 * through the list and update a position counter in the title. A file that ImageReview cannot show
 * is passed to a media player or an outside viewer app, and this screen closes.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.BinaryFileTools;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.ImageReview.ImageReview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;

public class ImageActivity extends BaseActivity
{
    /**
     * Extras key for the initial window title.
     */
    public static final String TitleText = "TitleText";
    private static final String _activityNotFound;
    private static final String _fromText;

    static
    {
        _activityNotFound = Dictionary.getInstance().translate("6d217b54-2ba8-4d7c-a162-dff6e2f4b0d1", "Brak aplikacji do wyświetlenia tego pliku." , ContextType.UserMessage);
        _fromText = Dictionary.getInstance().translate("7e1ea425-9f71-4152-95f3-bd1ee94a83c9", "z", ContextType.UserMessage);
    }

    private ArrayList<IBinaryFile> _imageCollection;

    /**
     * Stays -1 until onCreate finds the starting file in the list.
     */
    private int _currentIndex = -1;
    private ImageReview _imageReview;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        WaproMobileApplication app = (WaproMobileApplication) this.getApplication();

        if (app.isInitialized())
        {
            try {

                Bundle bundle = getIntent().getExtras();
                // The data comes from the application object and not the intent, so the caller has
                // to store it there before starting this activity.
                Pair<IBinaryFile, ArrayList<IBinaryFile>> imageData = app.getImageActivityData();
                _imageCollection = imageData.second;
                IBinaryFile file = imageData.first;
                String title = bundle.getString(TitleText);

                _currentIndex = getCurrentIndex(file);

                setWindowTitle(title);

                initializeContentView();
                showImage();


            } catch (Exception ex)
            {
                // Any setup failure, such as missing extras or a missing list, is reported and
                // closes the screen.
                ExceptionHandler.handleException(ex);
                finish();
            }
        }
        else
        {
            // Started from the application context, hence NEW_TASK; this screen closes so the app
            // begins again from its splash screen.
            Intent intent = new Intent(app, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        try
        {        
            switch (item.getItemId())
            { 

            }

            result = super.onOptionsItemSelected(item);
        } 
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }

        return result;
    }
    
    /**
     * A left swipe moves forward: with 3 files, index 1 becomes 2, and at the last index nothing
     * happens.
     */
    public void handleLeftMovement() throws Exception
    {
		int lastIndex = _imageCollection.size() - 1;
		if (_currentIndex < lastIndex)
		{
			_currentIndex++;
			showImage ();

		}
    }
    
    public void handleRightMovement() throws Exception   
    {
    	// A right swipe moves back and stops at index 0.
    	if (_currentIndex > 0)
		{
			_currentIndex--;
			showImage ();

		}
    }

    private int getCurrentIndex(IBinaryFile receivedFile)
    {
        int index = 0;
        // Returns the current value (-1 at creation) when no file matches.
        int tempIndex = _currentIndex;
        String path = receivedFile.getPath();
        int binaryFileId = receivedFile.getBinaryFileId();

        for (IBinaryFile file : _imageCollection)
        {
            // && binds tighter than ||: files with id 0 are matched by path, all others by id, and
            // the first match wins.
            if (binaryFileId == 0 && file.getPath().equals(path) || binaryFileId != 0 && file.getBinaryFileId().equals(binaryFileId))
            {
                tempIndex = index;
                break;
            }

            index++;
        }

        return tempIndex;
    }

    private void initializeContentView()
    {
        _imageReview = new ImageReview(this);
        _imageReview.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        _imageReview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageReview.setOnHorizontalMovement(_horizontalMovement);
        setContentView(_imageReview);
    }

    private void openNonImageFile()
    {
        IBinaryFile imageFile = _imageCollection.get(_currentIndex);

        // Photos and files without a path are not opened here.
        if (imageFile != null && !imageFile.getBinaryFileType().equals(BinaryFileType.Photo) && imageFile.getPath() != null)
        {
            Context context = _imageReview.getContext();
            IApplication app = (IApplication)context.getApplicationContext();


            try
            {
                BinaryFileType binaryFileType = imageFile.getBinaryFileType();

                switch (binaryFileType)
                {
                    case Media:
                        String path = imageFile.getPath();
                        app.showMultimedia(context, path, imageFile.getName());
                        break;
                    case File:
                        Uri uri = BinaryFileTools.extractFile(context, imageFile);
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // The path is URL-encoded with spaces as %20 instead of +, so
                        // getFileExtensionFromUrl can read the extension; it is lower-cased before
                        // the MIME lookup.
                        String ext = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.getPath()).replace("+", "%20")).toLowerCase();
                        String type = mime.getMimeTypeFromExtension(ext);
                        
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, type);
                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }

                // Closes after handing the file on; for any other type it closes without opening
                // anything.
                finish();

            } catch (ActivityNotFoundException ex)
            {
                // No app can handle the type: a toast is shown and this method does not finish,
                // though showImage finishes right after.
                Toast.makeText(context, _activityNotFound, Toast.LENGTH_LONG).show();

            } catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    private void showImage() throws Exception
    {
        IBinaryFile imageFile = _imageCollection.get(_currentIndex);
        showImage(imageFile);
    }

    private void showImage(IBinaryFile file)
    {
        String path = file.getPath();

        // The result is set before the file is shown, so the caller gets the path of the last file
        // reached, even one opened outside.
        if (path != null)
        {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(Activity.RESULT_OK, intent);
        }

        // If the control cannot show the file, it is opened outside and the viewer closes; the
        // title is updated either way.
        if (!_imageReview.showFile(file))
        {
            openNonImageFile();
            finish();
        }

        updateWindowTitle();
    }

    private void updateWindowTitle()
    {
        StringBuilder title = new StringBuilder();
        String imageFileName;

        int numberOfFiles = _imageCollection.size();

        // The counter appears only for more than one file: index 1 of 3 gives "( 2 ", then
        // _fromText, then " 3 ) ", then the file name.
        if (numberOfFiles > 1)
        {
            int currentImageIndex = _currentIndex + 1;

            title.append("( ");
            title.append(currentImageIndex);
            title.append(' ');
            title.append(_fromText);
            title.append(' ');
            title.append(numberOfFiles);
            title.append(" ) ");
        }

        imageFileName = _imageCollection.get(_currentIndex).getName();


        if (imageFileName != null)
        {
            title.append(imageFileName);
        }

        setWindowTitle(title.toString());
    }
    
    private OnHorizontalMovement _horizontalMovement = new OnHorizontalMovement()
    {
		@Override
		public void onMovementLeft() throws Exception 
		{
			handleLeftMovement();
		}

		@Override
		public void onMovementRight() throws Exception
		{
			handleRightMovement();
		}
    };
}

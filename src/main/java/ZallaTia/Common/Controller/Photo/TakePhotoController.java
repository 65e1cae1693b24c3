package ZallaTia.Common.Controller.Photo;

import ZallaTia.Common.IActivity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Zarządza obsługa tworzenia zdjęcia przez aparat. Obsługa następuje po wywolaniu metody <code>takePhoto()</code> i obiektu <code>Intent</code>.
 */
public class TakePhotoController extends PhotoController{
    
    private static final String FileName = "photo.jpg";
	/**
	 * Set in takePhoto before the camera starts; the result handler reads it, so a result without
	 * a prior takePhoto passes null.
	 */
	private Uri _externalContentUri;

    /**
     * Konstruktor.
     * @param activity - obiekt {@link IActivity}, w którym tworzony jest obiekt TakePhotoController
     * @param directory - katalog docelowy, gdzie ma zostać zapisane zdjęcie     
     */
    public TakePhotoController(IActivity activity,File directory) {
        super(activity,directory);
    }

    @Override
	protected void handleCloseActivity(int requestCode, int resultCode, Intent data) throws Exception {
		if (resultCode == PhotoSelect)
			onPhotoSelected(_externalContentUri);
	}

	/**
     * Tworzy wpis w tabeli MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a następnie
     * tworzy obiekt <code>Intent</code> z MediaStore.ACTION_IMAGE_CAPTURE. Gdy wpisu
     * nie da się utworzyć (brak karty pamięci), zgłaszany jest wyjątek IOException.
     */
    @Override
    public void takePhoto() throws IOException{   
   	   ContentValues values = new ContentValues();
   	   values.put(MediaStore.Images.Media.TITLE, FileName); 
   	   // The MediaStore entry is created before the camera runs so the camera writes into it
   	   // through EXTRA_OUTPUT.
   	   _externalContentUri = _activity.getContentResolver().insert(
   	     			        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
   	   if (_externalContentUri != null){
	       Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, _externalContentUri);
	       _activity.startActivityForResult(cameraIntent, 0);
	       }
   	   else {
   		  // A null insert result is reported as a missing memory card.
   		  throw new IOException("Brak karty pamięci.");
   	   }
    }
}

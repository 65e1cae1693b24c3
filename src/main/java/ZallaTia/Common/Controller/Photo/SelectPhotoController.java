package ZallaTia.Common.Controller.Photo;

import ZallaTia.Common.IActivity;

import android.content.Intent;

import java.io.File;

/**
 * Zarządza obsługa wybierania zdjęcia. Obsługa następuje po wywolaniu metody <code>takePhoto()</code> i obiektu <code>Intent</code>.
 */
public class SelectPhotoController extends PhotoController{
    
    /**
     * Konstruktor.
     * @param activity - obiekt {@link IActivity}, w którym tworzony jest obiekt SelectPhotoController
     * @param directory - katalog docelowy, gdzie ma zostać zapisane zdjęcie     
     */
    public SelectPhotoController(IActivity activity, File directory) {
        super(activity, directory);
    }
    
    @Override
    protected void handleCloseActivity(int requestCode, int resultCode, Intent data) throws Exception{
        // The request code is not checked.
        if (resultCode == PhotoSelect) {
            // data.getData() is the content URI chosen by the user; a null data intent would
            // throw.
            onPhotoSelected(data.getData());
        }
    }
    
    /**
     * Implementacja dla wybierania zdjęcia z galerii (lokalnego dysku dostępnych zdjęć). Obsługa następuje po wywolaniu metody <code>onActivityResult()</code> i obiektu <code>Intent</code>.
     */
    @Override
    public void takePhoto() {
        Intent intent = new Intent();
        intent.setType(MIMEType);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 0 is ignored by handleCloseActivity.
        _activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
    }
    
  
}

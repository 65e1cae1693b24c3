package ZallaTia.Common.Controller.Photo;

import ZallaTia.Common.Bitmap.BitmapResizer;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

/**
 * Klasa odpowiedzialna za zarządzanie obsługą wybierania i/lub tworzenia zdjęć.
 */
public abstract class PhotoController {

	/**
	 * Domyślny rozmiar miniatury.
	 */
	public static final int DefaultThumbSize = 120;
	
	public static final int MaximumPhotoSize = 65;
	
	/**
	 * Współczynnik kompresji zdjęcia.
	 * 0 - wysoka kompresja (zła jakość)
	 * 100 - brak kompresji
	 */
	public static final int PhotoCompressionRatio = 66;
	
	private static final String FileType = ".jpg";
	
	private static final String OutOfMemoryErrorMessage = Dictionary.getInstance().translate("779d84d3-0d98-4b28-a8d5-2a3a55454874", "Brak pamięci do załadowania zdjęcia.\nSkontaktuj się z producentem oprogramowania.", ContextType.UserMessage);
	
	/**
	 * Typ fajlu, który ma być wyświetlony przez aktywność pobierającą zdjęcie.
	 */
	protected static final String MIMEType = "image/*";
	
	/**
	 * Używane w metodzie <code>handleCloseActivity</code> do sprawdzenia czy zdjęcie zostało poprawnie pobrane.
	 */
	protected static final int PhotoSelect = Activity.RESULT_OK;
	 
	/**
	 * Przekazuje wybór użytkownika do kontrolera zdjęcia. Wartość <code>_choice</code>
	 * jest przekazywana do metody <code>selectedPhoto</code>
	 * w obiekcie <code>_selectedPhoto</code>.
	 * Domyślnie ustawiona jest wartość równa -1.
	 */
    protected int _choice = -1;
    /**
     * -1 means unset; saveFinalFile then writes JPEG quality 100.
     */
    private int _compressionRatio = -1;
    /**
     * -1 means the full-size bitmap is decoded; otherwise it is passed to BitmapResizer.resize as
     * its size limit.
     */
    private int _photoSize = -1;
    /**
     * Routes every activity result of the hosting activity into handleCloseActivity.
     */
    private final OnActivityResult _activityResult = new OnActivityResult()
	{		
		@Override
		public void closed(int requestCode, int resultCode, Intent data) throws Exception
		{
			handleCloseActivity(requestCode, resultCode, data);
        }
    };

    /**
	 * Obiekt interfejsu <code>OnSelectedPhoto</code>, przez który
	 * przekazywany jest obiekt {@link PhotoFile}.
	 */
    protected OnSelectedPhoto _selectedPhoto;
    
    /**
	 * Obiekt {@link IActivity} w ramach którego ma zostać utworzone zdjęcie.
	 */
	protected final IActivity _activity;
	
	/**
	 * Katalog docelowy gdzie ma zostać zapisane zdjęcie. 
	 */
	private File _directory;

    /**
     * Konstruktor
     * @param activity - obiekt {@link IActivity}, w którym tworzony jest obiekt PhotoController
     * @param directory - katalog docelowy, gdzie ma zostać zapisane zdjęcie
     */
    public PhotoController(IActivity activity, File directory) {
        _activity = activity;
        // Registers the result handler on the activity, so creating a second controller on the
        // same activity replaces the first one's handler.
        _activity.setOnActivityResult(_activityResult);
        _directory = directory;
    }

    /**
	 * W zależności od wybranego kontrolera różnią się implementacje uruchomienia
	 * usług Android (uruchamiana aktywność).
	 * @throws IOException Brak dostępu do miejsca zapisu zdjęcia.
	 * @see TakePhotoController
	 * @see SelectPhotoController
	 */
    public abstract void takePhoto() throws IOException;

    /**
	 * W przypadku poprawnie wykonanej {@link Activity}, jej rezultat zostanie obsłużony tą metodą. Utworzony zostanie obiekt
	 * {@link PhotoFile} i przekazany do metody <code>selectedPhoto</code> w obiekcie interfejsu <code>OnSelectedPhoto</code> - <code>_selectedPhoto</code>
	 * @param requestCode - wartość zdefiniowana przez programistę w <code>startActivityForResult</code> definiująca rodzaj uruchomonej aktywności
	 * @param resultCode - stan zakończenia uruchomionej aktywności: {@link Activity#RESULT_OK}, {@link Activity#RESULT_CANCELED}
	 * @param data - zwrócone dane przez uruchomioną aktywność 
	 * @throws Exception
	 */
    protected abstract void handleCloseActivity(int requestCode, int resultCode, Intent data) throws Exception;

    /**
	 * Zwraca ścieżkę pliku zdjęcia zapisaną w MediaStore dla podanego adresu URI.
     * @param uri - adres URI zdjęcia
     */
	public String getPath(Uri uri)
    {
		// Assumes the activity object is an android Activity; the cast throws otherwise.
		Cursor cursor = ((Activity)_activity).getApplicationContext().getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		// A non-null first column is treated as a document id like "image:756", from which only
		// "756" after the last colon is used.
		String imageId = cursor.getString(0);
		String path = null;

		if (imageId != null) {
			// Identyfikator obrazu w postaci np. "image:756" - pobierz ścieżkę z MediaStore po identyfikatorze
			imageId = imageId.substring(imageId.lastIndexOf(":") + 1);
			cursor.close();

			// Looks the bare id up in external MediaStore images to obtain the DATA file path.
			cursor = ((Activity)_activity).getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{imageId}, null);
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		} else {
			//Jeżeli zwracane URI to jest ścieżka do pliku
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}

        return path;
    }
    
    /**
	 * Zapisuje bitmapę do nowego pliku JPEG w katalogu docelowym.
	 * Nie tworzy i nie modyfikuje bitmapy.
     * @param bitmap - zmienna zawierająca zdjęcie po specjalnych przetworzeniach
     */
    public File saveFinalFile(Bitmap bitmap) throws IOException{
    	
        // Each saved photo gets a new random UUID name without extension inside the target
        // directory.
        File file =  createFilePath();
        
        FileOutputStream os =new FileOutputStream(file);
       
        // Quality 100 when no ratio was set, e.g. 66 if _compressionRatio were 66.
        if (_compressionRatio == -1)
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        else
        	bitmap.compress(Bitmap.CompressFormat.JPEG, _compressionRatio, os);
        os.flush();  
        os.close();
        return file;
    }
    
    /**
    * Dzięki wyborowi użytkownika zostale utworzony obiekt {@link PhotoFile},
    * który jest nastepnie przekazywany do implementacji klasy odpowiedzialnej za zapis danych do bazy danych.
    * Przekazanie następuje przez wywhołanie metody selectedPhoto obiektu _selectedPhoto.
    * @param	uri - adres URI zdjęcia
     */
    protected void onPhotoSelected(Uri uri) throws Exception {
              
        PhotoFile photoFile = null;
        String inFilePath = getPath(uri);
        
    	// The path is a null check and gives the file's date; the bytes are read through the content resolver.
    	if (inFilePath != null) {
    		InputStream inputStream = _activity.getContentResolver().openInputStream(uri);
    		// Always the same cache file name, so each selection overwrites the previous temporary
    		// copy.
    		File tmpFile = new File(_activity.getApplicationContext().getCacheDir(), "temp_photo");
    		copy(inputStream, new FileOutputStream(tmpFile));
    		// The date comes from the chosen file; the temporary copy's modification time is the copy time.
    		Date dateTaken = getOrginalFileDate(inFilePath);
    		inFilePath = tmpFile.getPath();
    		
	        // EXIF orientation is read from the temporary copy.
	        int rotate = findRotate(inFilePath);
	        try {
		    	int mx_size = _photoSize;
		    	Bitmap myBmp = (mx_size == -1 ? BitmapFactory.decodeFile(inFilePath) : BitmapResizer.resize(inFilePath, mx_size));
	        	        	
		        if (myBmp != null) {
		
		            if (rotate > 0) {
		                Matrix matrix = new Matrix();
		                matrix.postRotate(rotate);
		                // Rotation is applied before saving so the stored file and thumbnail are
		                // upright.
		                myBmp = Bitmap.createBitmap(myBmp, 0, 0, myBmp.getWidth(), myBmp.getHeight(), matrix, true);
		            }
		
		            File myPath = saveFinalFile(myBmp);
		
		           // Thumbnail is made from the rotated bitmap before it is recycled; the order
		           // must stay.
		           Bitmap thumb = BitmapResizer.resize(myBmp , DefaultThumbSize); // bitmapa zmniejszona
		
		           myBmp.recycle();
		
		           if (thumb != null)
		               photoFile = createPhoto(thumb, myPath, dateTaken, dateTaken);
		        }
	        } catch(OutOfMemoryError ex) {
	    		String user_message = OutOfMemoryErrorMessage;
	            ExceptionHandler.logException(ex, "Brak pamięci dla operacji na bitmapach.");
	            _activity.showToast(user_message);
	        }
        }
        
        // The listener is called even when no photo was produced.
        if (_selectedPhoto != null)
            _selectedPhoto.selectedPhoto(photoFile, _choice);
        
    }

	/** 
	 * Metoda kopiuje z wejściowego strumienia (wybieranie zdjęcia przez użytkownika - aplikacje zewnętrzne)
     * wszystkie bajty do strumienia wyjściowego, a następnie zamyka oba strumienie.
     * @param from the input stream to read from
     * @param to the output stream to write to
     * @throws IOException In case of an I/O problem
     */
    public static void copy(InputStream from, OutputStream to)
            throws IOException {
        try {
            byte[] buf = new byte[1024];
            int len;
            // Stops at the first read that returns 0 or -1.
            while ((len = from.read(buf)) > 0) {
                to.write(buf, 0, len);
            }
        } finally {
            // Nested finally blocks close the input even if closing the output throws.
            try {
                to.close();
            }
            finally {
                from.close();
            }
        }

    }
    
    private File createFilePath(){
    	// No extension is added, though PhotoFile is given ".jpg" as its type.
    	File file = new File(_directory, UUID.randomUUID().toString());
    	return file;
    }
    
   
    /**
     * The same date is passed for modification and creation by onPhotoSelected.
     */
    private PhotoFile createPhoto(Bitmap bitmap, File myPath,Date fileLastModification, Date takenDate){
    	 PhotoFile photoFile = new PhotoFile(
                 myPath.getAbsolutePath(),
                 bitmap,
                 myPath.getName(),
                 myPath.length(),
                 FileType,
                 fileLastModification, takenDate);
    	 return photoFile; 	 
    }
    
    /**
     * Odczytuje z danych EXIF obrót zdjęcia w stopniach.
     * @param filePath - pełna ścieżka do pliku
     * @return kąt obrotu: 0, 90, 180 lub 270
     * @throws IOException
     */
    private int findRotate(String filePath)throws IOException
    {
    	ExifInterface ei = new ExifInterface(filePath);
        String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        int rotate = 0;
        if (orientString != null)
        {
        	// A non-numeric orientation tag throws NumberFormatException.
        	int orientation = Integer.valueOf(orientString);

	        // Mirrored and other orientations give 0, so no rotation is applied.
	        if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
	            rotate = 90;
	        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
	            rotate = 180;
	        else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
	            rotate = 270;        
         }
           
         return rotate;         
   } 

    
   /**
    * Pobiera tylko informację o dacie z obiektu {@link File}
    * @param filePath - pełna ścieżka do pliku
    * @return data ostatniej modyfikacji pliku lub bieżąca data, gdy plik nie istnieje
    */
    protected Date getOrginalFileDate(String filePath) //takenDate
    {
    	// Falls back to the current time when the file does not exist.
    	Date dateTaken = new Date();     	
    	File takenFile = new File(filePath);
    	if (takenFile.exists())
    		dateTaken.setTime(takenFile.lastModified());
    	return dateTaken;
    } 
 
    public void setDialogChoice(int choice){
    	_choice = choice;
    }
    
     public void setOnSelectedPhoto(OnSelectedPhoto onSelectedPhoto){
    	 _selectedPhoto = onSelectedPhoto;
     }
}

package ZallaTia.Common.Controller.Photo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Obiekt PhotoFile bedzie nadawany, przez dialog wyboru i/lub tworzenia zdjecia.
 * 
 * @see ZallaTia.Common.Controller.Photo.PhotoController PhotoController
 */
public class PhotoFile {
	
	// Static attributes	
	private static List<String> PhotoFileTypes = new ArrayList<String>();
	static {
		// Extensions are compared exactly, so ".JPG" or "jpg" is not recognised.
		PhotoFileTypes.add(".jpeg");
		PhotoFileTypes.add(".jpg");
		PhotoFileTypes.add(".png");
		PhotoFileTypes.add(".bmp");
	}
	
	// Instance attributes
	protected final String _path;
    protected final Bitmap _thumbnail;
    
    protected final String _fileName;
    protected final long _fileSize;
    protected final String _fileType;
    protected final Date _fileLastModifiedDate;
    
    /**
     * JPEG unless changed; the saved file itself is always JPEG from PhotoController.
     */
    protected Bitmap.CompressFormat _compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Only set by callers; nothing here persists the file.
     */
    protected boolean _isPresisted;
    protected Object _tag;
    private final Date _createDate;
    
    /**
     * Konstruktor 
     * @param path ścieżka do pliku zdjęcia
     * @param thumbnail miniaturka zdjęcia
     * @param fileName nazwa pliku
     * @param fileSize rozmiar pliku
     * @param fileType rozszerzenie
     * @param fileLastModifiedDate data ostatnij modyfikacji
     * @param createDate data utworzenia
     */
    public PhotoFile(String path, Bitmap thumbnail,
                        String fileName, long fileSize,
                        String fileType,
                        Date fileLastModifiedDate, Date createDate) {
    	_path = path;
    	_thumbnail = thumbnail;
    	
    	_fileName = fileName;
    	_fileSize = fileSize;
    	_fileType = fileType;
    	_fileLastModifiedDate = fileLastModifiedDate;
    	_createDate = createDate;
    }
    
    public Bitmap.CompressFormat getCompressFormat() {
		return _compressFormat;
	}
    
    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
    	_compressFormat = compressFormat;
    }
    
	public Date getCreateDate() {
		return _createDate;
	}

	public String getFileName() {
		return _fileName;
	}
	
	public long getFileSize() {
		return _fileSize;
	}
	
	public String getFileType() {
		return _fileType;
	}
	
	public Date getLastModificationDate() {
		return _fileLastModifiedDate;
	}
	
	public String getPath() {
		return _path;
	}
	public Object getTag() {
		return _tag;
	}
	public void setTag(Object tag) {
		_tag = tag;
	}
	
	public Bitmap getThumbnail() {
		return _thumbnail;
	}
	
	/**
	 * Sprawdź czy zdjęcie ma jeden z podanych typów.
     * <li>.jpeg 
     * <li>.jpg
     * <li>.png
     * <li>.bmp
	 * @return flaga czy obiekt {@link PhotoFile} reprezentuje zdjęcie
	 */
	public boolean isPhotoFile()
	{
		// Returns false for a null file type.
		return PhotoFileTypes.contains(_fileType);
	}
	
	public boolean isPresisted()
	{
		return _isPresisted;
	}
	
	public void setPresisted(boolean isPresisted)
	{
		_isPresisted = isPresisted;
	}
}

/*
 * Holds the metadata of one stored binary file and works out its path and presence when first
 * asked. When no path was given, getPath asks BinaryFileTools.lookupBinaryFilePath and caches the
 * result. hasValue builds on getPath and caches whether a path was found. Two files are equal by
 * id (and type id, when both have one), or by path when neither has an id; hashCode uses only the
 * id, so it agrees with equals.
 */
package ZallaTia.Common.Files;

import ZallaTia.Common.Bitmap.BitmapManager;

import android.graphics.Bitmap;

import java.util.Date;

public class BinaryFile implements IBinaryFile{
    private String _name;
    private Integer _id;
    private Integer _typeId;
    private BinaryFileType _binaryFileType;
    private String _path;
    private String _extension;
    private String _binaryFileExtraInfo;
    private Date _creationDate;
    /**
     * Null means hasValue has not yet worked it out; setHasValue can override it, including back
     * to null.
     */
    private Boolean _hasValue;
    private Bitmap _thumbnail;
    private String _description;
    private boolean _isExternalFile;
    /**
     * 0 when the object is built with the shorter constructor.
     */
    private int _size;


    /**
     * The thumbnail and hasValue are not set here; hasValue is worked out on demand.
     */
    public BinaryFile(Integer binaryFileId, Integer typeId, String name, BinaryFileType binaryType, String path, int size, String extension, String description, boolean isExternalFile, String binaryFileExtraInfo, Date creationDate )
    {
        this._id = binaryFileId;
        this._typeId = typeId;
        this._name = name;
        this._binaryFileType = binaryType;
        this._path = path;
        this._size = size;
        this._extension = extension;
        this._isExternalFile = isExternalFile;
        this._binaryFileExtraInfo = binaryFileExtraInfo;
        this._creationDate = creationDate;
        this._description = description;
    }

    public BinaryFile(Integer binaryFileId, Integer typeId, String name, BinaryFileType binaryType, String path, String extension, String description, String binaryFileExtraInfo, Date creationDate )
    {
        // Delegates with size 0 and isExternalFile false, so BinaryFileTools.getDirectory looks
        // for such files in the regular directory, not the external cache.
        this(binaryFileId, typeId, name, binaryType, path, 0, extension, description, false, binaryFileExtraInfo, creationDate );
    }

    public String getBinaryFileExtraInfo() {
        return this._binaryFileExtraInfo;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public Integer getSequence() {
        return null;
    }

    @Override
    public void setFileName(String fileName) {

    }

    @Override
    public void setSequence(Integer sequence) throws Exception {

    }

    public Integer getBinaryFileId() {
        return this._id;
    }
    
    public BinaryFileType getBinaryFileType() {
        return this._binaryFileType;
    }

    /**
     * Reads only the stored path and never triggers the lookup, so it returns null until the
     * constructor, setPath or an earlier getPath call has set a path.
     */
    public Bitmap getBitmap() {
        if (_path == null)
        {
            return null;
        }
        return BitmapManager.getInstance().loadBitmap(_path);
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public void setIsDeleted(boolean value) {

    }

    public Date getCreationDate() {
        return this._creationDate;
    }

    public String getDescription() {
        return this._description;
    }

    public String getExtension() {
        return this._extension;
    }

    /**
     * Returns the extension; BinaryFileTools.extractFile drops everything up to the first dot of
     * this value.
     */
    public String getFileType() {
        return this._extension;
    }

    /**
     * Joins without a separator, so the extension must carry its dot: "report" and ".pdf" give
     * "report.pdf".
     */
    public String getFullName() {
        return this._name + this._extension;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String value) {
        this._name = value;
    }

    public String getPath() {
        // The lookup result is stored even when it is null, and since the test is for null, a
        // missing file is looked up again on the next call.
        if(_path == null)
        {
            _path = BinaryFileTools.lookupBinaryFilePath(this);
        }
        return _path;
    }

    public void setPath(String path)
    {
        _path = path;
    }

    public Integer getSize()
    {
        return _size;
    }

    public Bitmap getThumbnail() {
        return _thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        _thumbnail = thumbnail;
    }

    public Integer getTypeId() {
        return this._typeId;
    }

    public boolean hasValue() {
        if(_hasValue == null){
            // Cached after the first call, so a file that appears on disk later still reports
            // false until setHasValue changes the cache.
            _hasValue = getPath() != null;
        }
        return this._hasValue;
    }

    public boolean isExternalFile()
    {
        return this._isExternalFile;
    }

    public void setHasValue(Boolean value) {
        this._hasValue = value;
    }

    @Override
    public boolean equals(Object other) {
        //Sprawdzenie czy nie jest to null
        if(other == null) {
            return false;
        }

        //Sprawdzenie czy nie jest to ten sam obiekt
        if(this == other) {
            return true;
        }
        else {
            //Sprawdzenie jakiej klasy jest obiekty
            if(this.getClass() != other.getClass()) {
                return false;
            }
            else {
                BinaryFile otherFile = (BinaryFile)other;

                boolean result;
                // Ids are compared when both are set; type ids are compared only when both are
                // also set. When neither has an id the paths are compared, and a null path never
                // matches.
                if(otherFile._id != null && this._id != null) {
                    result = otherFile._id.equals(this._id);
                    if(result && otherFile._typeId != null && this._typeId != null) {
                        result = otherFile._typeId.equals(this._typeId);
                    }
                }
                else {
                    // For example, two files that both have no id and both have the path "/a/b"
                    // are equal; if only one of them has an id, they are never equal.
                    result = otherFile._id == null && this._id == null
                            && otherFile._path != null && otherFile._path.equals(this._path);
                }

                return result;
            }
        }
    }

    @Override
    public int hashCode() {
        // Equal objects hash alike: files equal by id share that id, and files equal by path both
        // have a null id and hash to 0.
        return this._id == null?0:this._id.intValue();
    }




}

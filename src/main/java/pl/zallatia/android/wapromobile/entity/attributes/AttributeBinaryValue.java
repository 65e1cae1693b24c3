/*
 * Binary attribute value, such as a photo, that also serves as its own single-item photo
 * collection for the photo editing controls. createNewPhotoFile fills it from a PhotoFile, sets
 * the value and copy flags, and notifies an optional listener; the delete calls mark it Deleted.
 * The id, name, file type and thumbnail setters raise a property change and then call modified(),
 * while the path, file name, size and format setters only assign.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Controller.Photo.PhotoFile;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Files.BinaryFileTools;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Controls.PhotoEdit.IPhotoFileCollection;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class AttributeBinaryValue extends BasePersistanceEntityElement implements IBinaryFile, IPhotoFileCollection {

	/**
	 * Shared entity of type BinaryAttributeValue for all instances built by the field constructor.
	 */
	private static final Entity _entity = new Entity(EntityType.BinaryAttributeValue.getValue());

	private Integer _attributeBinaryValueId; 
	private String _description; 
	private String _fileType; 
	private Integer _size; 
	private String _name; 
	private Bitmap _thumbnail;
	/**
	 * True when built with a value or after createNewPhotoFile; getCollection then counts this
	 * item as content even without an id.
	 */
	private boolean _hasValue;
	private Date _createDate;
	private int _sequence;
	private String _path;
	private String _fileName;
    private Bitmap.CompressFormat _compressFormat;
    private OnAttributeValueChanged _onValueChanged;

    /**
     * Set to true by createNewPhotoFile and readable through isDoCopy.
     */
    private boolean _doCopy;
	
	public AttributeBinaryValue (Entity entity) {
		super(entity);
	}
	
	/**
	 * Starts in the New state from the base class; the identity is left unset and the fields are
	 * taken as given.
	 */
	public AttributeBinaryValue (
		Integer attributeBinaryValueId, 
		String description, 
		String fileType, 
		Integer size,
		String name, 
		Bitmap thumbnail,
		boolean hasValue,
		Date createDate,
		int sequence) {
		this(_entity);
		_attributeBinaryValueId = attributeBinaryValueId;
		_description = description;
		_fileType = fileType;
		_size = size;
		_name = name;
		_thumbnail = thumbnail;
		_hasValue = hasValue;
		_createDate = createDate;
		_sequence = sequence;
				
	}

	public Integer getAttributeBinaryValueId() {
		return _attributeBinaryValueId;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setAttributeValueBinaryId(Integer xrefId) throws Exception {
		_attributeBinaryValueId = xrefId;
		// Collection is announced too, because an id change can add this item to getCollection or
		// drop it.
		onPropertyChange("AttributeValueBinaryId", xrefId);
		onPropertyChange("Collection", getCollection());
		modified();
	}

	/**
	 * Holds this item when it has a value or a non-null, non-zero id.
	 */
	@Override
	public List<? extends IBinaryFile> getCollection() {
		List<IBinaryFile> collection = new ArrayList<IBinaryFile>(1);
		if(hasValue() || (_attributeBinaryValueId != null && _attributeBinaryValueId != 0))
			collection.add(this);
		return collection;
	}

	public boolean hasValue() {
        return _hasValue;
    }

	@Override
	public boolean isMultiPhoto() {
		return false;
	}

	@Override
	public boolean isReadOnly() throws Exception {
		return false;
	}

	@Override
	public boolean isRequired() throws Exception {
		return false;
	}

	/**
	 * Fills this object from the photo. A Deleted entry is revived as New when its id is null or 0 and as
	 * Changed otherwise, before modified() runs.
	 */
	@Override
	public IBinaryFile createNewPhotoFile(PhotoFile photoFile, String name, String description, Integer sequence) throws Exception {
		// These setters call modified() while the state may still be Deleted, where modified()
		// changes nothing; the state is settled below, before the final modified().
		setName(name);	
		setFileType(photoFile.getFileType());
		setSequence(sequence);
		setThumbnail(photoFile.getThumbnail());
        setSize((int)photoFile.getFileSize());
        setPath(photoFile.getPath());
        setFileName(photoFile.getFileName());
        setCompressFormat(photoFile.getCompressFormat());
        // Marking a value makes getCollection include this item even before it has an id.
        setHasValue(true);
        setDoCopy(true);
        if(getState() == EntityState.Deleted) {
        	if(getAttributeBinaryValueId() == null || getAttributeBinaryValueId() == 0) 
                setState(EntityState.New);
        	else
                setState(EntityState.Changed);        		
        }
		modified();
		// The listener is called with null, so it has to read the new value from this object.
		notifyValueChanged();
		return this;
	}

	public void notifyValueChanged() throws Exception {
		if(_onValueChanged != null)
			_onValueChanged.valueChanged(null);		
	}
	
	/**
	 * A null argument is ignored, so an existing listener stays in place.
	 */
	public void setOnValueChanged(OnAttributeValueChanged onValueChanged) {
		if(onValueChanged != null)
			_onValueChanged = onValueChanged;
	}

	public boolean isDoCopy() {
		return _doCopy;
	}

	public void setDoCopy(boolean doCopy) {
		_doCopy = doCopy;
	}
	
	private void setHasValue(boolean hasValue) {
		_hasValue = hasValue;		
	}

	private void setFileType(String fileType) throws Exception {
		_fileType = fileType;
		onPropertyChange("FileType", fileType);
		modified();
	}

	private void setName(String name) throws Exception {
		_name = name;
		onPropertyChange("Name", name);
		modified();
	}

	@Override
	public void deletePhotoFile(IBinaryFile binaryFile) throws Exception {
        // The argument is not consulted; this object itself is marked, and modified() then leaves
        // Deleted as it is.
        setState(EntityState.Deleted);
        modified();
	}

	@Override
	public void updateDeletedMarker() throws Exception {
        setState(EntityState.Deleted);
        modified();
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public Integer getSize() {
        return _size;
	}

	@Override
	public Bitmap getThumbnail() {
		return _thumbnail;
	}

	@Override
	public String getFileType() {
		return _fileType;
	}

	@Override
	public boolean isDeleted() {
		// Derived from the entity state alone, so a photo revived by createNewPhotoFile stops
		// counting as deleted.
		return getState() == EntityState.Deleted;
	}

	@Override
	public void setIsDeleted(boolean isDeleted) {
        setState(EntityState.Deleted);
	}


	@Override
	public String getPath() {
		return _path;
	}

	@Override
	public void setPath(String path) {
        _path = path;
	}

	@Override
	public String getFileName() {
		return _fileName;
	}

	@Override
	public void setFileName(String fileName) {
        _fileName = fileName;
	}

	@Override
	public Integer getSequence() {
        return _sequence;
    }

	@Override
	public void setSequence(Integer sequence) throws Exception {
	}
	
	public Bitmap.CompressFormat getCompressFormat(){
		return _compressFormat;
	}

	private void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        _compressFormat = compressFormat;
	}

	public void setThumbnail(Bitmap thumbnail) throws Exception {
		_thumbnail = thumbnail;
		onPropertyChange("Thumbnail", thumbnail);
		modified();
	}

	protected void setSize(int size) {
        _size = size;
	}

	@Override
	public Integer getBinaryFileId() {
		return getAttributeBinaryValueId();
	}

	@Override
	public BinaryFileType getBinaryFileType() {
		// Worked out from the stored file type string on each call.
		return BinaryFileTools.getBinaryFileType(getFileType());
	}

	@Override
	public String getBinaryFileExtraInfo() {
		return null;
	}

	@Override
	public boolean isExternalFile() {
		return false;
	}

	@Override
	public Date getCreationDate() {
        return _createDate;
	}

	@Override
	public Integer getTypeId() {
		// Always EntityType.BinaryAttributeValue, code 64, whatever entity the instance holds.
		return EntityType.BinaryAttributeValue.getValue();
	}
}

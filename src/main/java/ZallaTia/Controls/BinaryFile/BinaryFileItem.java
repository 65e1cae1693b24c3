/*
 * A binary file entry that keeps its own type, description, size, creation date and value flag,
 * and returns these through its overrides in place of the base class's state. The name, id, path
 * and thumbnail go to BinaryFile. The remaining four base arguments are passed as null.
 */
package ZallaTia.Controls.BinaryFile;

import ZallaTia.Common.Files.BinaryFile;
import ZallaTia.Common.Files.BinaryFileType;

import android.graphics.Bitmap;

import java.util.Date;

public class BinaryFileItem extends BinaryFile{


    private final String _fileType;
    private final String _description;
    private final int _size;
    private final Date _createDate;
    private final BinaryFileType _binaryFileType;
    private final boolean _hasValue;

    public BinaryFileItem(int documentId, String documentName,String fileType, String description, int documentSize, Bitmap thumbnail, Date createDate, boolean hasValue, BinaryFileType binaryFileType, String pathToTemp, Integer idReportRowConfiguration)
    {
        // The type is passed to the base as well, but getBinaryFileType returns this object's own
        // field.
        super(documentId, idReportRowConfiguration,documentName,binaryFileType, pathToTemp,null,null,null,null);
        // The thumbnail is set through the base setter after construction, not through the
        // constructor.
        super.setThumbnail(thumbnail);

       _fileType = fileType;
        _description = description;
        _size = documentSize;
        _createDate = createDate;
        _binaryFileType = binaryFileType;
        _hasValue = hasValue;
    }

    @Override
    public BinaryFileType getBinaryFileType() {
        return _binaryFileType;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public String getFileType() {
        return _fileType;
    }

    @Override
    public Integer getSize() {
        // The int is boxed, so this never returns null.
        return _size;
    }

    @Override
    public boolean hasValue()
    {
        // Tells BinaryFileView whether an embedded file exists. Without one it shows the image
        // viewer rather than opening the file or media.
        return _hasValue;
    }
}

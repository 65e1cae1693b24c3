/*
 * Contract for a stored binary file: ids and type, description, dates, thumbnail, name and
 * location, plus a settable path, name, sequence and deletion flag; setSequence may throw. It
 * extends the empty IContentItem interface.
 */
package ZallaTia.Common.Files;

import android.graphics.Bitmap;

import java.util.Date;

public interface IBinaryFile extends IContentItem {
    
    Integer getTypeId();
    
    Integer getBinaryFileId();
    
    String getDescription();
    
    Date getCreationDate();
    
    Integer getSequence();
    
    BinaryFileType getBinaryFileType();
    
    Bitmap getThumbnail();
    
    String getFileName();
    
    String getFileType();
    
    String getName();
    
    String getPath();
    
    Integer getSize();

    boolean isDeleted();

    void setIsDeleted(boolean value);

    void setPath(String path);
    
    void setFileName(String value);
    
    void setSequence(Integer value) throws Exception;
    
    String getBinaryFileExtraInfo();
    
    public boolean isExternalFile();
    
    @Override 
    boolean equals(Object otherObject);
}

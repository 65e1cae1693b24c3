/*
 * A contract for an owner of photo files: it exposes the files and the multi-photo, required and
 * read-only flags, deletes a file, creates a stored entry from a picked photo and refreshes
 * deletion markers.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Controller.Photo.PhotoFile;
import ZallaTia.Common.Files.IBinaryFile;

import java.util.List;

public interface IPhotoFileCollection
{
	List<? extends IBinaryFile> getCollection();
	boolean isMultiPhoto();
	void deletePhotoFile(IBinaryFile photoFile) throws Exception;
	boolean isRequired() throws Exception;
	boolean isReadOnly() throws Exception;
	/**
	 * Builds a stored photo entry from the selected picture.
	 */
	IBinaryFile createNewPhotoFile(PhotoFile photoFile, String name, String description,Integer sequence) throws Exception;
	void updateDeletedMarker() throws Exception;
}

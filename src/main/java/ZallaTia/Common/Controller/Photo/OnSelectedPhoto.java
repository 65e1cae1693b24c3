package ZallaTia.Common.Controller.Photo;

/**
 * Interfejs służy do zwrócenia utworzonego (zapisanego na dysku) zdjęcia do implementacji odpowiedzielnej za zapis
 * danych do bazy danych.
 * @see TakePhotoController
 * @see SelectPhotoController
 */
public interface OnSelectedPhoto{
	/**
	 * photoFile is null when the image could not be read, decoded, or ran out of memory; choice is
	 * the value from setDialogChoice, -1 by default.
	 */
	public void selectedPhoto(PhotoFile photoFile, int choice) throws Exception;
}

/*
 * An image control that opens a photo-source chooser when tapped. In single-photo mode, if the
 * photo count is already above zero, it shows a short toast instead. The chooser dialog is built
 * in the constructor from the directory passed in, and the setters forward the directory, the
 * photo callback and the hide-gallery flag to it. Callers must keep the count current through
 * setPhotoCollectionSize. The validation contract reports no rules, and onError reopens the
 * chooser.
 */
package ZallaTia.Controls.PhotoChoice;

import ZallaTia.Common.Controller.Photo.OnSelectedPhoto;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Controls.ImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoChoiceButton extends ImageView implements IValidationInfoSupport
{
	private PhotoSourceChoiceDialog _dialog;

	private boolean _singlePhoto;

	private final static String _cantAddPhotoMessage = Dictionary.getInstance().translate("e6533008-303e-48a0-9374-786b97cd92e5", "Nie można dodać więcej zdjęć do tego pytania.", ContextType.UserMessage);

	/**
	 * Any exception from handleClick goes to ExceptionHandler, so none is thrown out of the click
	 * callback.
	 */
	private OnClickListener _clickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			try
			{
				handleClick();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	/**
	 * Starts at 0, so the first tap in single-photo mode is allowed until the caller reports a
	 * count.
	 */
	private int _photoCollectionSize = 0;

	private File _directory;

	public PhotoChoiceButton(Context context, File directory)
	{
		this(context, null, directory);
	}

	public PhotoChoiceButton(Context context, AttributeSet attrs, File directory)
	{
		this(context, attrs, 0, directory);
	}

	public PhotoChoiceButton(Context context, AttributeSet attrs, int defStyle, File directory)
	{
		super(context, attrs, defStyle);

		_directory = directory;
		// Runs after _directory is assigned because the dialog is constructed with it.
		initialize(context);
	}

	protected void handleClick() throws Exception
	{
		// && binds tighter than ||, so adding is allowed when not single, or when single with no
		// photos yet. Example: single with size 1 gives false and shows the toast.
		boolean canAddPhoto = !_singlePhoto || _singlePhoto && _photoCollectionSize == 0;
		if (canAddPhoto)
		{
			_dialog.showList();
			// Asks the parent to give focus to this control as the chooser opens.
			getParent().requestChildFocus(PhotoChoiceButton.this, PhotoChoiceButton.this);
		}
		else
			Toast.makeText(getContext().getApplicationContext(), _cantAddPhotoMessage, Toast.LENGTH_SHORT).show();
	}

	private void initialize(Context context)
	{
		_dialog = new PhotoSourceChoiceDialog(context, _directory);
		setClickable(true);
		setOnClickListener(_clickListener);
	}

	public void setOnSelectedPhoto(OnSelectedPhoto onSelectedPhoto)
	{
		_dialog.onSelectedPhoto(onSelectedPhoto);
	}

	public void setSinglePhoto(boolean isSingle)
	{
		_singlePhoto = isSingle;
	}

	public void setPhotoCollectionSize(int photoCollectionSize)
	{
		_photoCollectionSize = photoCollectionSize;

	}

	/**
	 * A new empty list on each call, so this control adds no validation rules.
	 */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		List<PropertyValidation> validationList = new ArrayList<PropertyValidation>();
		return validationList;
	}

	@Override
	public void setEnableValidation(boolean enableValidation)
	{

	}

	@Override
	public void setOnControlValidation(OnControlValidation invoker)
	{

	}

	@Override
	public void onError() throws Exception
	{
		requestFocus();
		// Goes through the same single-photo check as a tap.
		handleClick();
	}

	public void setDirectory(File directory)
	{
		// Stored here and also pushed to the dialog, which builds its photo controllers from its
		// own copy.
		_directory = directory;
		if(_dialog != null)
		    _dialog.setDirectory(_directory);
	}

	public void setHideSelectPhoto(boolean hideSelectPhoto)
	{
		if(_dialog != null)
		    _dialog.setHideSelectPhoto(hideSelectPhoto);
	}
}

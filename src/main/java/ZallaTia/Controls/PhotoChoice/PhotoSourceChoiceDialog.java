/*
 * Shows a dialog listing photo sources, normally "take photo" and "add from gallery". Tapping a
 * row dismisses the dialog and starts the camera or gallery controller with the stored directory
 * and OnSelectedPhoto callback. The list view is created in the constructor, while its adapter and
 * the dialog are built on the first showList and reused later. If the needed permission is
 * missing, it is requested through the context cast to Activity and the action stops there, so the
 * user must tap again. setHideSelectPhoto rebuilds the row list.
 */
package ZallaTia.Controls.PhotoChoice;

import ZallaTia.Common.Controller.Photo.OnSelectedPhoto;
import ZallaTia.Common.Controller.Photo.SelectPhotoController;
import ZallaTia.Common.Controller.Photo.TakePhotoController;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ChoiceList.ChoiceListCollectionAdapter;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Drawable.DividerDrawable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoSourceChoiceDialog
{
	private Dialog _dialog;

	private ChoiceList _listView;

	private final Context _context;

	private ChoiceListRow _selectedItem;
	
	private OnSelectedPhoto _selectedPhoto;

	private static final int TakePhotoId = 0;

	private static final int SelectPhotoId = 1;

	private static final String PhotoChoiceTitleText = Dictionary.getInstance().translate("025ea9e3-23a7-40ab-b395-9e329edebc77", "Wybierz zdjęcie", ContextType.UserMessage);
	
	private static final String ErrorMessage = Dictionary.getInstance().translate("5858940d-1191-40a8-8f0e-ee8bf9c5f929", "Karta pamięci jest wymagana do zrobienia zdjęcia.", ContextType.UserMessage);

	private final DividerDrawable _dividerDrawable = new DividerDrawable();
	
	/**
	 * Held per dialog instance; setHideSelectPhoto changes it only for this dialog.
	 */
	private final List<ChoiceListRow> PhotoTypeDataSource = new ArrayList<ChoiceListRow>();
	
	private static final String TakePhotoText = Dictionary.getInstance().translate("0cad8243-3453-435d-b9fc-a6a206840497", "Zrób zdjęcie", ContextType.UserMessage);
	
	private static final String SelectPhotoText = Dictionary.getInstance().translate("8eab319c-177e-4c81-a790-6f6d894eced6", "Dodaj z galerii", ContextType.UserMessage);
	
	private File _directory;
	
	{
		// The instance initializer runs before the constructor body, so both rows exist before
		// initialize.
		ChoiceListRow takePhoto = new ChoiceListRow(TakePhotoId, TakePhotoText);
		ChoiceListRow selectPhoto = new ChoiceListRow(SelectPhotoId, SelectPhotoText);
		
		PhotoTypeDataSource.add(takePhoto);
		PhotoTypeDataSource.add(selectPhoto);
	}

	public PhotoSourceChoiceDialog(Context context, File directory)
	{
		_context = context;
		_directory = directory;
		initialize(context);
	}

	private AdapterView.OnItemClickListener _singleChoiceListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row id is used as an index into PhotoTypeDataSource. With the default rows,
			// TakePhotoId 0 and SelectPhotoId 1 sit at indexes 0 and 1.
			handleSingleChoice((int)id);
		}
	};

	protected void handleSingleChoice(int position)
	{
		_selectedItem = PhotoTypeDataSource.get(position);
		_dialog.dismiss();
		
		// An id matching neither case only dismisses the dialog.
		switch (_selectedItem.getId())
        {
            case TakePhotoId:
            	takePhoto();
                break;
            case SelectPhotoId:
            	selectPhoto();
                break;
        }
	}
	
	/**
	 * Returns true when the context or the array is null, or when no permissions are given.
	 * Otherwise it returns false at the first permission not granted.
	 */
	private boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				int permissionState = ActivityCompat.checkSelfPermission(context, permission);
				if (permissionState != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private void selectPhoto()
	{
		if (!hasPermissions(_context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// The context must be an Activity. The grant result goes to that activity's
			// onRequestPermissionsResult, and nothing here resumes the selection.
			ActivityCompat.requestPermissions((Activity)_context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE}, 10061);
		} else {
			// The context must also implement IActivity for the controller.
			SelectPhotoController photoController = new SelectPhotoController((IActivity) _context,
					_directory);
			photoController.setOnSelectedPhoto(_selectedPhoto);
			photoController.takePhoto();
		}
	}

	private void takePhoto()
	{
		// Without camera permission, it requests it and returns without starting the camera.
		if (!hasPermissions(_context, Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions((Activity)_context, new String[]{Manifest.permission.CAMERA}, 10011);
		} else {
			try {
				TakePhotoController photoController = new TakePhotoController((IActivity) _context,
						_directory);
				photoController.setOnSelectedPhoto(_selectedPhoto);
				photoController.takePhoto();
			} catch (IOException io) {
				Toast.makeText(_context.getApplicationContext(), ErrorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showList() throws Exception
	{
		// Lazy build on the first call. appendAdapter must run before createDialog because
		// initializeSingleChoiceList reads the adapter it set.
		if (_dialog == null)
		{
			appendAdapter();
			createDialog();
		}

		_dialog.show();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void appendAdapter()
	{
		ChoiceListCollectionAdapter adapter = new ChoiceListCollectionAdapter(_context, PhotoTypeDataSource, ChoiceList.CHOICE_MODE_SINGLE);
		_listView.setAdapter(adapter);

		StateListDrawable selector = new StateListDrawable();
		// An empty state set matches every state, so the selector is always transparent and tapped
		// rows show no highlight.
		selector.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		_listView.setSelector(selector);
	}

	private void createDialog() throws Exception
	{
		Dialog.Builder dialogBuilder = new Dialog.Builder(_context);
		
		LinearLayout contentLayout = new LinearLayout(_context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout.addView(_listView);

		dialogBuilder.setContentView(contentLayout);
		dialogBuilder.setTitle(PhotoChoiceTitleText);

		initializeSingleChoiceList(dialogBuilder);
		_dialog = dialogBuilder.create();
	}

	private void initializeSingleChoiceList(Dialog.Builder dialogBuilder)
	{
		// The cast relies on appendAdapter having set a ChoiceListCollectionAdapter on the list
		// view.
		ChoiceListCollectionAdapter adapter = (ChoiceListCollectionAdapter)_listView.getCustomAdapter();
		adapter.setOnItemClickListener(_singleChoiceListener);
	}

	private void initialize(Context context)
	{
		createList(context);
	}
	
	private void createList(Context context)
	{
		_listView = new ChoiceList(context);
		_listView.setCacheColorHint(Color.TRANSPARENT);
		_listView.setDivider(_dividerDrawable);
		// The divider height comes from the drawable so the list reserves room for it.
		_listView.setDividerHeight(_dividerDrawable.getHeight());
	}

	public ChoiceListRow getSelectedItem() throws LibraryException
	{
		// The row from the last tap, or null before any tap.
		return _selectedItem;
	}

	public void onSelectedPhoto(OnSelectedPhoto onSelectedPhoto)
	{
		// Handed to each controller created on a later tap, so it must be set before the user
		// picks a row.
		_selectedPhoto = onSelectedPhoto;
	}

	public void setDirectory(File directory)
	{
		// Affects only controllers created after this call.
		_directory = directory;
		
	}

	/**
	 * Passing false brings back the gallery row. The list belongs to this dialog only.
	 */
	public void setHideSelectPhoto(boolean hideSelectPhoto)
	{
		PhotoTypeDataSource.clear();
		// The take-photo row is always first. With hideSelectPhoto true, the list holds only that
		// row, at index 0.
		PhotoTypeDataSource.add(new ChoiceListRow(TakePhotoId, TakePhotoText));
		if(!hideSelectPhoto)
		{
			PhotoTypeDataSource.add(new ChoiceListRow(SelectPhotoId, SelectPhotoText));
		}
		
	}
}

/*
 * Control that lists binary file items in a view chosen by a footer mode switch and opens them.
 * Mode changes fetch an IDisplayView from ViewFactory and rebuild the inner layout with that view,
 * a shared empty view and the current data. Tapping an item opens a reused DetailsView dialog.
 * Reviewing a file sends photos and media to the IApplication, or copies the file to the external
 * cache and starts an ACTION_VIEW intent. It also keeps IControl enabled and visible state, which
 * "hard" setters can lock.
 */
package ZallaTia.Controls.BinaryFile;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.BinaryFile.Listeners.OnViewModeChanged;
import ZallaTia.Controls.BinaryFile.Views.DetailsView;
import ZallaTia.Controls.BinaryFile.Views.Footer;
import ZallaTia.Controls.BinaryFile.Views.IDisplayView;
import ZallaTia.Controls.BinaryFile.Views.ViewMode;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinaryFileView extends LinearLayout implements IControl, IMenuSupport, IControlContainer{

	/**
	 * Translated once, when the class loads, and shown when no activity can open the chosen file.
	 */
	private static final String NoAppError = Dictionary.getInstance().translate("1fa5ec4c-d66b-46b7-a564-6b66693e21ca","Brak aplikacji do podglądu wybranego pliku.",ContextType.UserMessage);
	/**
	 * The application context cast in initialize, so the app's Application class must implement
	 * IApplication.
	 */
	private IApplication _application;
	private View _emptyView;
	private Footer _footer;
	private IDisplayView _view;
	private ViewFactory _viewFactory;
	/**
	 * Holds the current display view plus the empty view and sits above the footer.
	 */
	private LinearLayout _viewLayout;

	/**
	 * One listener only; each call replaces the previous one.
	 */
	public void setOnVisibleChanged(OnVisibleChanged listener) {
        this._visibleChanged = listener;
    }


	public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    private OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;

    public void setOnEnabledChanged(OnEnabledChanged listener) {
        this._enabledChanged = listener;
    }

    private OnEnabledChanged _enabledChanged = null;

    /**
     * BinaryFileView constructor.
     */
    public BinaryFileView(Context context) throws Exception {
        super(context);
        initialize(context);
    }

    public BinaryFileView(Context context, AttributeSet attrs) throws Exception{
        super(context, attrs);
        initialize(context);
    }

	/**
	 * Given to ViewFactory so that selecting an item opens the details dialog.
	 */
	private final OnSelectedBinaryFile _onSelectedBinaryFile = new OnSelectedBinaryFile() {
        @Override
        public void selectedFile(BinaryFileItem file) throws Exception {
            selectedBinaryFile(file);
        }
    };
    private DetailsView _detailsView = null;
    /**
     * The same list object is passed to each new display view; setDataSource refills it in place.
     */
    private List<BinaryFileItem> _dataSource = new ArrayList<BinaryFileItem>();

    /**
     * Shared by the views from ViewFactory and by DetailsView, so both routes open files in the
     * same way.
     */
    private OnSelectedBinaryFile _onReviewClicked = new OnSelectedBinaryFile() {
        @Override
        public void selectedFile(BinaryFileItem file) throws Exception {
            handleSelectedFile(file);
        }
    };

    /**
     * Only ActivityNotFoundException becomes a toast; other exceptions go to the caller.
     */
    private void handleSelectedFile(BinaryFileItem file) throws Exception {
        try {
            reviewBinaryFile(file);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getContext(), NoAppError, Toast.LENGTH_LONG).show();
        }
    }

    protected void reviewBinaryFile(BinaryFileItem file) throws Exception {

        BinaryFileType type = file.getBinaryFileType();
        // A type that matches none of the three cases does nothing.
        switch (type) {
            case File:
                showFile(file);
            break;
            case Photo:
                showImage(file);
            break;
            case Media:
                showMedia(file);
            break;
        }
    }

    private boolean showMedia(BinaryFileItem file) throws Exception {

        // dla multimediów musi byc wbudowany plik,
        // jeśli nie jest, dalej czytam zdjęcie
        boolean hasValue = file.hasValue();
        // Media needs an embedded file to play; otherwise the image viewer is shown.
        if (hasValue) {
            String title = file.getName();
            String path = file.getPath();
            _application.showMultimedia(getContext(), path, title);
        }
        else {
            showImage(file);
        }
        // Returns false on both branches.
        return false;
    }

    private boolean showImage(BinaryFileItem file) {
        // A one-element list, with the same item also passed as the one to show.
        ArrayList<IBinaryFile> fileList = new ArrayList<IBinaryFile>(1);
        fileList.add(file);
        _application.showImage(getContext(), fileList, file, file.getName(), null);
        return true;
    }

    /**
     * Example: name "my report" and type ".pdf" give title "my_report" and extension "pdf", and
     * the file is copied to the external cache as my_report.pdf. A type with no dot gives indexOf
     * -1, so the whole string becomes the extension.
     */
    private Uri extractFile(BinaryFileItem file) throws Exception {

        String title = file.getName();
        // spacje w nazwie zamieniane są na podkreślenia
        title = title.replace(' ', '_');
        // ścieżka do pliku źródłowego
        String relativePath = file.getPath();
        String fileName = relativePath;

        String fileType = file.getFileType();
        // typ pliku przechowywany jest z kropką, która tu nie jest potrzebna
        int dotIdx = fileType.indexOf('.');

        File tmp;
        String fileExtenstion = fileType.substring(dotIdx + 1);
        tmp = createCacheFile(new File(fileName), title, fileExtenstion);

        Uri result = null;
        // Null when the cache copy failed; showFile then shows nothing.
        if (tmp != null) {
            result = Uri.fromFile(tmp);
        }
        return result;
    }
	
	private boolean showFile(BinaryFileItem file) throws Exception {

        // True only once the viewing intent has been started; the image fallback also returns
        // false.
        boolean shown = false;
        boolean hasValue = file.hasValue();
        // dla plików muszą byc wbudowane, jeśli nie jest
        // dalej czytam zdjęcie
        if (hasValue) {
            Uri data = extractFile(file);
            if (data != null) {
                final MimeTypeMap mtm = MimeTypeMap.getSingleton();
                // The extension comes from the cache file's path, so it follows the stored file
                // type. MimeTypeMap gives null for an unknown extension, which leaves the intent's
                // type null.
                final String extension = MimeTypeMap.getFileExtensionFromUrl(data.getPath());
                final String mime = mtm.getMimeTypeFromExtension(extension);

                // Starting the intent needs the view's context to be an Activity.
                Intent dataIntent = new Intent(Intent.ACTION_VIEW);
                dataIntent.setDataAndType(data, mime);
                dataIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ((Activity) getContext()).startActivity(dataIntent);

                shown = true;
            }
        }
        else {
            showImage(file);
        }

        return shown;
	}
	
	/**
	 * Copies the source in one FileChannel transfer and marks the copy for deletion when the VM
	 * exits. An existing cache file of the same name is overwritten.
	 */
	private File createCacheFile(File sourceFile, String fileName, String fileExtension) throws IOException {
		File tmpFile = null;
		File result = null;
		try {
			String path = createFilePath(fileName, fileExtension);
			if (path != null) {
				tmpFile = new File(path);
                FileOutputStream fos = new FileOutputStream(tmpFile);
				FileInputStream fis = new FileInputStream(sourceFile);
				FileChannel outputChannel = fos.getChannel();
				FileChannel inputChannel = fis.getChannel();
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
				outputChannel.close();
				inputChannel.close();
				fos.close();
				fis.close();
				tmpFile.deleteOnExit();
				result = tmpFile;
			}
		} catch (Exception e) {
			// A failed copy removes the partial file and reports the error instead of throwing it.
			if (tmpFile != null) {
                //noinspection ResultOfMethodCallIgnored
                tmpFile.delete();
            }
			ExceptionHandler.handleException(e);
		}
		// The toast appears both after a failed copy and when there is no external cache
		// directory.
		if (result == null) {
            Toast.makeText(getContext().getApplicationContext(), "Nie udało się zapisać tymczasowego pliku.", Toast.LENGTH_SHORT).show();
        }
		return result;
	}
			
	private String createFilePath(String fileName, String fileExtension){
		String path = null;
		// getExternalCacheDir returns null when external storage is unavailable, and then no path
		// is built.
		File tmpDir = getContext().getExternalCacheDir();
		if(tmpDir != null){
			path = tmpDir.getAbsolutePath() + "/" + fileName + "." + fileExtension;
		}
		return path;
	}

    private MenuItem createMenuItem(String name, OnClickListener onClickCallback) {
       MenuItem ret = new MenuItem();
       ret.setName(name);
       ret.setOnClickListener(onClickCallback);
       return ret;
    }
    /**
     * Random per instance and returned by getObjectId as the control's identity.
     */
    private final UUID _guid = UUID.randomUUID();

    /**
     * Get height of control inside container.
     * @return Returns height of control inside container
     */
    public Unit getControlHeight() {
        // Based on the last measure pass, so it is 0 before the view has been measured.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
    }

    /**
     * Get parent control.
     */
    public IControl getControlParent() {
        // Null when the parent view is not an IControl.
        ViewParent result = this.getParent();
        if (result instanceof IControl) {
            return (IControl)result;
        }
        return null;
    }

    /**
     * Get width of control inside container.
     */
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
    }

    private MenuItem _newEvent = null;
    private MenuItem _findItem = null;
    private MenuItem _gotoItem = null;
    private MenuItem _copyMoveItem = null;
    /**
     * Applied in initialize, so a list view is shown before any footer choice.
     */
    private ViewMode _viewMode = ViewMode.ListView;
    private final OnViewModeChanged _onViewModeChanged = new OnViewModeChanged() {
        @Override
        public void viewModeChanged(ViewMode mode)throws Exception {
            setViewMode(mode);
        }
    };

    /**
     * Callers get this live list, not a copy.
     */
    private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();

	
	/**
	 * Lista MenuItem-ów do aktualnego widoku
	 */
	public List<MenuItem> getMenuItems() {
		return _menuItems;
	}
    /**
     * Get control unique identifier.
     */
    public UUID getObjectId() {
        return _guid;
    }

    /**
     * Order matters: the factory, footer and view layout must exist before setViewMode, because
     * updateViews uses all three.
     */
    private void initialize(Context context) throws Exception {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _viewFactory = new ViewFactory(_onSelectedBinaryFile,_onReviewClicked);
        this.setWillNotDraw(false);
        this.setOrientation(VERTICAL);

        _footer = new Footer(context);
        _footer.setOnViewModeChanged(_onViewModeChanged);

        _viewLayout = new LinearLayout(context);
        // Weight 1 makes the view area fill the space the footer leaves.
        _viewLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        // Added first, so the view area sits above the footer in the vertical layout.
        this.addView(_viewLayout);
        this.addView(_footer);

        setViewMode(_viewMode);
        _application = (IApplication)context.getApplicationContext();
    }

    /**
     * Get control visibility.
     */
    public boolean isVisible() {
        // INVISIBLE and GONE both count as not visible.
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * The dialog is made once, on first selection, then rebound to each new file.
     */
    protected void selectedBinaryFile(BinaryFileItem file) throws Exception {
        if (_detailsView == null) {
            Context context = this.getContext();
            _detailsView = new DetailsView(context, _onReviewClicked);
        }
        _detailsView.setBinaryFileItem(file);
        _detailsView.showDialog();
    }

    /**
     * Add control to container.
     * @param control Control to be added.
     * @param layoutInfo Layout info.
     */
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException{
    }

    /**
     * Clear control container if possible.
     */
    public void clear() {
    }

    public void removeControl(IControl control) {
    }

    /**
     * Copies the caller's items into the owned list, then rebuilds the views with them.
     */
    public void setDataSource(List<BinaryFileItem> dataSource) throws Exception {
        _dataSource.clear();
        _dataSource.addAll(dataSource);
        updateViews();
    }

    /**
     * Set control visibility.
     * @param visible true - control is visible, false otherwise.
     */
    public void setVisible(boolean visible) {
        // Ignored once a hard visibility has been set.
        if (!(_hardVisible != null)) {
            try {
                if (visible) {
                    this.setVisibility(View.VISIBLE);
                }
                else {
                    // GONE, not INVISIBLE, so a hidden control takes no layout space.
                    this.setVisibility(View.GONE);
                }
                // The listener is read into a local before the call; its errors are reported, not
                // thrown.
                OnVisibleChanged temp = _visibleChanged;
                if (temp != null) {
                    temp.visibleChanged(visible);
                }

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * _enabled keeps the last requested state even while _canBeEnabled blocks it, so it can be
     * restored later.
     */
    private boolean _enabled = true;
    private boolean _canBeEnabled = true;

    /**
     * Set control enabled property value.
     */
    public void setEnabled(boolean enabled) {
        // Ignored once a hard enabled state has been set; otherwise the request is stored even
        // when it cannot be applied yet.
        if (!(_hardEnabled != null)) {
            _enabled = enabled;
            if (_canBeEnabled) {
                enable(enabled);
            }
        }
    }

    /**
     * These setters do nothing until the matching menu item exists; the fields start as null.
     */
    public void setIconAdd(Bitmap iconAdd) {
        if (_newEvent != null) _newEvent.setImage(iconAdd);
    }
    public void setIconGoto(Bitmap iconGoto) {
        if (_gotoItem != null) _gotoItem.setImage(iconGoto);
    }
    public void setIconSearch(Bitmap iconSearch) {
        if (_findItem != null) _findItem.setImage(iconSearch);
    }
    public void setIconCopyMove(Bitmap iconCopyMove) {
        if (_copyMoveItem != null) _copyMoveItem.setImage(iconCopyMove);
    }
    
    public void setMinHeight(Unit min) {
        _minHeight = min;
        // The Unit length is converted to pixels by DisplayMeasure before it becomes the minimum
        // size.
        this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    public void setMinWidth(Unit min) {
        _minWidth = min;
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    /**
     * Get control value.
     */
    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    /**
     * Each mode change takes a view from the factory and rebuilds the whole layout.
     */
    public void setViewMode(ViewMode viewMode)throws Exception {
        _viewMode = viewMode;

        _view = _viewFactory.getView(getContext(), _viewMode);

        updateViews();
    }

	private void updateViews() throws Exception {

        _footer.setSelectedView(_viewMode);
        // The outgoing view is hidden before removal; removeAllViews also drops the empty view,
        // which is why it is added again below.
        View oldView = _viewLayout.getChildAt(0);
        if(oldView != null){
        	oldView.setVisibility(View.INVISIBLE);
        }
        _viewLayout.removeAllViews();

        View newView = (View)_view;
        newView.setVisibility(View.VISIBLE);
        _viewLayout.addView(newView);

        initializeEmptyView();
        _viewLayout.addView(_emptyView);
        // The same EmptyView instance is reused across modes and attached to each new display
        // view.
        _view.setEmptyView(_emptyView);

        if (_dataSource != null) _view.setDataSource(_dataSource);

	}

	private void initializeEmptyView(){

		// Created once, hidden at first, and shared by every display view.
		if(_emptyView == null){

            _emptyView = new EmptyView(getContext());
			_emptyView.setVisibility(View.GONE);
		}
	}

    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    public void setHardEnabled(Boolean hardEnabled) {
        // Applied before the field is stored, because setEnabled returns early once _hardEnabled
        // is non-null. After that, plain setEnabled calls have no effect.
        setEnabled(hardEnabled);
        this._hardEnabled = hardEnabled;
    }

    public void setHardVisible(Boolean hardVisible) {
        // Same order as setHardEnabled: applied first, then locked against setVisible.
        setVisible(hardVisible);
        this._hardVisible = hardVisible;
    }

	public void setEmptyInfoText(String text) {

		// Ensures the empty view exists, so the text can be set before any mode change. The cast
		// needs EmptyView to be a TextView.
		initializeEmptyView();
		TextView emptyInfoView = (TextView)_emptyView;
		emptyInfoView.setText(text);
		
	}

    /**
     * Set whether control can be enabled. When it can, the last requested enabled state is restored.
     */
    public void setCanBeEnabled(boolean canBeEnabled) {
        _canBeEnabled = canBeEnabled;
        // Turning this off forces the control disabled without losing _enabled; turning it back on
        // restores it.
        if (_canBeEnabled) {
            enable(_enabled);
        }
        else {
            enable(false);
        }
    }

    private void enable(boolean enabled) {
        // Calls the superclass directly, so the hard and can-be-enabled checks in setEnabled are
        // bypassed.
        super.setEnabled(enabled);
        try {
            OnEnabledChanged temp = _enabledChanged;
            if (temp != null) {
                temp.enabledChanged(enabled);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public OnActivityStateChanged getOnActivityStateChanged() {
        // The control offers no activity-state handler.
        return null;
    }

	/**
	 * Picks an icon by exact, case-sensitive match on the dotted type. Example: ".pdf" gets the
	 * PDF icon, while ".PDF", ".docx", ".xlsx" or null get the generic one; only PowerPoint
	 * accepts both ".ppt" and ".pptx".
	 */
	public static Bitmap getThumbnailByFileType(IBinaryFile file, boolean imageHorizontal) {
		
		int ret;
		String type = file.getFileType();
		
		if(type == null){
			
			ret = R.drawable.ico_file;
		}
		else{
			
			if(type.equals(".doc")){
			
				ret = R.drawable.ico_file_doc;
			}
			else if(type.equals(".pdf")){
				
				ret = R.drawable.ico_file_pdf;
			}
			else if(type.equals(".ppt") || type.equals(".pptx")){
				
				ret = R.drawable.ico_file_ppt;
			}
			else if(type.equals(".xls")){
				
				ret = R.drawable.ico_file_xls;
			}
			else{
				
				ret = R.drawable.ico_file;
			}
		}
        // The flag chooses BitmapManager's merge variant of the same resource.
        if (imageHorizontal) {
            return BitmapManager.getInstance().getResourceBitmapForMerge(ret);
        }
        else {
            return BitmapManager.getInstance().getResourceBitmap(ret);
        }
	}

}

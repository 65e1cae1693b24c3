/*
 * Horizontally scrolling strip of square thumbnails built from a list of IBinaryFile; each
 * thumbnail carries its file as a tag, and tapping one asks the IApplication to show that image
 * with the whole list. Every change to the list or to the thumbnail size goes through
 * prepareImages, which rebuilds all children of an inner LinearLayout or shows a placeholder when
 * the list is empty. A hard lock makes setEnabled and setVisible ignore callers, and
 * setCanBeEnabled can force the control disabled while remembering the requested state.
 */
package ZallaTia.Controls.Gallery;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class GalleryView extends HorizontalScrollView implements IControl {
    private final UUID _guid = UUID.randomUUID();

    private IControl.OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private IControl.OnEnabledChanged _enabledChanged = null;

    /**
     * Side length in pixels of every thumbnail; it starts as DisplayMeasure's scaling of 100 and
     * setItemHeight replaces it unscaled.
     */
    private int _imageSize = DisplayMeasure.getInstance().scalePixelLength(100);

    private Integer _binarySourceTypeId;

    /**
     * Single inner row holding the thumbnails or the placeholder, since a HorizontalScrollView
     * takes only one direct child.
     */
    private LinearLayout _content;
    private IApplication _application;
    private View _emptyView;

    /**
     * Shared by every thumbnail; once setOnImageClicked replaces it, handleImageClicked no longer
     * runs.
     */
    private OnClickListener _imageClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleImageClicked((ImageView) v);
        }
    };

    /**
     * Files in display order; getImageCollection returns this same list, so outside edits appear
     * only after the next prepareImages.
     */
    private final ArrayList<IBinaryFile> _imageCollection = new ArrayList<IBinaryFile>();

    /**
     * A non-null value pins the state; setEnabled or setVisible then ignore callers until the
     * matching setHard call receives null.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    /**
     * Read only in prepareImages, so hideEmptyMessage takes effect on the next rebuild.
     */
    private boolean _hideEmptyMessage = false;

    /**
     * _enabled keeps the last requested state; _canBeEnabled false overrides it with disabled
     * without losing it.
     */
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;

    public GalleryView(Context context) {
        super(context);
        initialize(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public Integer getBinarySourceTypeId() {
        return _binarySourceTypeId;
    }

    public void setBinarySourceTypeId(Integer binarySourceTypeId) {
        _binarySourceTypeId = binarySourceTypeId;
    }

    /**
     * Builds one thumbnail with width and height both _imageSize, centre-cropped, showing the
     * file's thumbnail bitmap and tagged with the file so the click handler can get it back.
     */
    private ImageView createImage(Context context, IBinaryFile file) {
        ImageView view = new ImageView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_imageSize, _imageSize);
        view.setLayoutParams(layoutParams);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        view.setImageBitmap(file.getThumbnail());
        view.setTag(file);

        view.setClickable(true);
        view.setOnClickListener(_imageClicked);

        return view;
    }

    @Override
    public Unit getControlHeight() {
        // Measured pixel height converted by scaleDipLength; it is 0 until the view has been
        // measured.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        ViewParent parent = getParent();

        if (parent instanceof IControl)
            return (IControl) parent;

        return null;
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    public ArrayList<IBinaryFile> getImageCollection() {
        return _imageCollection;
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    @Override
    public UUID getObjectId() {
        return _guid;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    protected void handleImageClicked(ImageView v) {
        // The tag set in createImage identifies the file, which is passed to showImage together
        // with the full list and the file's name.
        IBinaryFile source = (IBinaryFile) v.getTag();
        _application.showImage(getContext(), _imageCollection, source, source.getName(), null);
    }

    private void initialize(Context context) {
        // The application context must implement IApplication, or this cast throws
        // ClassCastException.
        _application = (IApplication) context.getApplicationContext();

        initializeContent(context);
        // At construction the list is empty and _hideEmptyMessage is still false, so the
        // placeholder is shown.
        prepareImages();
    }

    private void initializeContent(Context context) {
        _content = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(_content, layoutParams);
    }

    @Override
    public boolean isVisible() {
        int visibility = this.getVisibility();
        return (visibility == View.VISIBLE);
    }

    private void prepareImages() {
        // Clearing first stops repeated rebuilds from duplicating thumbnails and detaches the
        // reused placeholder so it can be added again.
        _content.removeAllViews();

        // With hideEmptyMessage set and an empty list, the else branch adds nothing and the strip
        // is blank.
        if (!_hideEmptyMessage && _imageCollection.size() == 0) {
            initializeEmptyView();
            _content.addView(_emptyView);

            // Lets the placeholder stretch to fill the viewport.
            this.setFillViewport(true);
        }
        else {
            Context context = this.getContext();

            for (IBinaryFile imageFile : _imageCollection) {
                ImageView view = createImage(context, imageFile);
                _content.addView(view);
            }

            this.setFillViewport(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Requests made while a hard lock is set are dropped, not stored in _enabled.
        if (_hardEnabled == null) {
            _enabled = enabled;
            // While canBeEnabled is false only _enabled changes; setCanBeEnabled(true) applies it
            // later.
            if (_canBeEnabled) {
                enable(enabled);
            }
        }
    }

    public void setImageData(BinaryFileCollection collection) {
        // The elements are copied into the gallery's own list; a null collection just empties it.
        _imageCollection.clear();
        if (collection != null) {
            _imageCollection.addAll(collection.getCollection());
        }

        prepareImages();
    }

    public void setItemHeight(int value) {
        // Used as both width and height in pixels, without the scaling applied to the default; all
        // thumbnails are rebuilt.
        _imageSize = value;
        prepareImages();
    }

    @Override
    public void setMinHeight(Unit minHeight) {
        _minHeight = minHeight;
        // minHeight must not be null; its length is converted to pixels through scalePixelLength.
        int scaledMinHeight = DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength());
        this.setMinimumHeight(scaledMinHeight);
    }

    @Override
    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        // Same conversion as setMinHeight; a null argument throws here.
        int scaledMinWidth = DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength());
        this.setMinimumWidth(scaledMinWidth);
    }

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    public void setOnImageClicked(OnClickListener imageClicked) {
        _imageClicked = imageClicked;

        // Rewires thumbnails already shown, while thumbnails built later get the new listener from
        // createImage; the placeholder is skipped so the cast applies only to thumbnails.
        int count = _content.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = _content.getChildAt(i);
            if (child != _emptyView) {
                ImageView image = (ImageView)child;
                image.setOnClickListener(_imageClicked);
            }
        }
    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible) {
        // Ignored while visibility is hard-locked; GONE takes the strip out of layout, and the
        // listener is called even when the state did not change.
        if (_hardVisible == null) {
            try {
                if (visible)
                    this.setVisibility(View.VISIBLE);
                else
                    this.setVisibility(View.GONE);

                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);
            } catch (Exception ex) {
                // Listener failures are reported through ExceptionHandler, not rethrown.
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void setHardEnabled(Boolean enabled) {
        // The field is cleared before setEnabled runs, otherwise the null check would make the call
        // a no-op; a null argument only releases the lock.
        _hardEnabled = null;
        if (enabled != null)
            setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        // setVisible is applied before pinning for the same reason; passing null only unpins.
        _hardVisible = null;
        if (visible != null)
            this.setVisible(visible);
        _hardVisible = visible;
    }

    public void hideEmptyMessage() {
        // Only sets the flag; a placeholder already shown stays until the next setImageData or
        // setItemHeight.
        _hideEmptyMessage = true;
    }

    public void setEmptyInfoText(String text) {
        // The placeholder is created if needed, so its text can be set before the list is ever
        // empty; the cast requires EmptyView to be a TextView.
        initializeEmptyView();
        TextView textView = (TextView)_emptyView;
        textView.setText(text);
    }

    private void initializeEmptyView() {
        // Created once and reused by every rebuild.
        if (_emptyView == null) {
            Context context = this.getContext();
            _emptyView = new EmptyView(context);
            _emptyView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setCanBeEnabled(boolean value) {
        // The hard lock is not checked here. Example: setEnabled(true) while this is false leaves
        // the view disabled with _enabled true, and setCanBeEnabled(true) then enables it.
        _canBeEnabled = value;
        if (_canBeEnabled) {
            enable(_enabled);
        }
        else {
            enable(false);
        }
    }

    private void enable(boolean enabled) {
        // super.setEnabled avoids re-entering the overridden setEnabled; the listener is told the
        // effective state on every call, changed or not.
        super.setEnabled(enabled);
        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
}

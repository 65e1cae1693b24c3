/*
 * Shows one binary file as a zoomable picture under an optional info bar with a caption and a
 * date, and offers a share menu item for the file on screen. Both constructors run initialize,
 * which builds the info bar, the TouchImageView and the menu. showFile then refreshes the bar and
 * passes the file to showImage, which loads a stored thumbnail or decodes the file scaled down to
 * the display, and enables sharing only when a bitmap came back. The file last passed to showFile
 * is the one the share click uses, and touch events go first to a SweepController once
 * setOnHorizontalMovement has created one.
 */
package ZallaTia.Controls.ImageReview;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.CustomColor;
import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.BinaryFileTools;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.BottomBar;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.TouchImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ImageReview extends Panel {
    /**
     * Translated once, when the class loads, so the label keeps the language active at that
     * moment.
     */
    private static final String MenuItemShareText = Dictionary.getInstance().translate("95d3924a-2ca9-424a-a26e-3c7b334f6fcf", "Udostępnij", ContextType.UserMessage);

    private Label _clientNameLabel;
    private IBinaryFile _currentFile;
    private IControl.OnEnabledChanged _enabledChanged;
    private TouchImageView _imageView;
    private BottomBar _infoBar;
    private Unit _minHeight;
    private Unit _minWidth;
    private Label _photoDateLabel;
    private MenuItem _shareMenuItem;
    private SweepController _sweepController;
    /**
     * Held only for getValue and setValue; nothing in this class reads it to decide what is shown.
     */
    private Object _value;
    private IControl.OnVisibleChanged _visibleChanged;

    private final UUID _guid;

    private final List<MenuItem> _menuItems;

    {
        // Runs before either constructor body, so the id and the menu list already exist when
        // initialize adds the share item.
        _guid = UUID.randomUUID();
        _menuItems = new ArrayList<>();
    }

    public ImageReview(Context context) {
        super(context);

        initialize(context);
    }

    public ImageReview(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    @Override
    public Unit getControlHeight() {
        // getMeasuredHeight is in pixels and stays 0 until the view has been measured;
        // scaleDipLength turns it into a density-independent length for the Unit.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        ViewParent parent = getParent();
        // Only IControl parents are returned; a plain Android view parent yields null.
        return parent instanceof IControl ? (IControl) parent : null;
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }


    @Override
    public List<MenuItem> getMenuItems() {
        return _menuItems;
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

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean value) {
        try {
            // true maps to VISIBLE and false to GONE, which also frees the layout space; the
            // handler is called after the change even when the value did not change.
            if (value) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }

            if (_visibleChanged != null) {
                _visibleChanged.visibleChanged(value);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        // The base state changes first, so the handler sees the new value; a handler exception
        // goes to ExceptionHandler instead of propagating.
        super.setEnabled(value);

        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(value);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void setMinHeight(Unit value) {
        // value must not be null because getLength is called at once; the Unit is kept as given
        // while the view minimum gets the pixel length from scalePixelLength.
        _minHeight = value;
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit value) {
        _minWidth = value;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged handler) {
        this._enabledChanged = handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The sweep controller sees the event first, and the base handling is skipped only when it
        // reports the event consumed; with no controller, or when it throws, the event goes to
        // super.onTouchEvent.
        boolean consumed = false;
        try {
            if (_sweepController != null) {
                consumed = _sweepController.handleSimpleTouchEvent(ev);
            }
            if (consumed == true) {
                return consumed;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return super.onTouchEvent(ev);
    }

    public void setOnHorizontalMovement(OnHorizontalMovement event) {
        // Needs initialize to have created the image view; the same listener goes to the image
        // view and to a lazily created SweepController, so swipes are noticed on both the image
        // and this panel, and repeated calls reuse the same controller.
        _imageView.setOnHorizontalMovement(event);
        if (_sweepController == null) {
            _sweepController = new SweepController();
        }
        this._sweepController.setOnHorizontalMovement(event);

    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged handler) {
        this._visibleChanged = handler;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this._imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public boolean showFile(IBinaryFile file) {
        // Stored first, so the share action always targets the latest file even when it is not
        // shown as an image. file must not be null.
        _currentFile = file;
        String filePath = file.getPath();
        boolean result = false;

        // The info bar is refreshed for every file, photo or not.
        refreshExtraInfoBar(file);

        // A file without a path is treated as an in-memory image and always shown; a file with a
        // path is shown only when its type is Photo. The result reports which branch ran, not
        // whether a bitmap was decoded.
        if (filePath == null) {
            showImage(file);
            _imageView.setVisible(true);
            result = true;
        } else {
            if (!file.getBinaryFileType().equals(BinaryFileType.Photo)) {
                _imageView.setVisible(false);
            } else {
                showImage(file);
                _imageView.setVisible(true);
                result = true;
            }
        }

        return result;
    }


    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
     * the second decodes with a power-of-two inSampleSize so the longer side lands near the larger
     * display side. Example: a 1080x1920 display gives maxSize 1920; a 4000x3000 photo gives ratio
     * 0.48, log(0.48)/log(0.5) ≈ 1.06, rounded to 1, so inSampleSize 2 and a 2000x1500 bitmap.
     * Images no larger than maxSize keep sample size 1.
     */
    private Bitmap decodeBitmapFile(Uri path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;  //options is out parameter
        BitmapFactory.decodeFile(path.getPath(), options);

        int targetSize = 1;
        //bitmap factory returns bitmap with good size for screen
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int maxSize = Math.max(display.getHeight(), display.getWidth());

        if ((options.outHeight > maxSize) || (options.outWidth > maxSize)) {
            double ratio = (double) maxSize / Math.max(options.outHeight, options.outWidth);
            // Rounding to the nearest power means the result can stay above maxSize, as in the
            // example, or fall below it: ratio 0.3 gives 1.74, rounded to 2, so sample size 4.
            int power = (int) Math.round(Math.log(ratio) / Math.log(0.5));
            targetSize = (int) Math.pow(2, power);
        }

        // Fresh options leave inJustDecodeBounds false, so this call returns pixels instead of
        // only bounds.
        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        scaleOptions.inSampleSize = targetSize;

        Bitmap resultBitmap = BitmapFactory.decodeFile(path.getPath(), scaleOptions);
        return resultBitmap;
    }

    /**
     * Order matters: the info bar must be built before addView, it is added first so it sits above
     * the image in the vertical layout, and the image's weight of 1 fills the rest. initializeMenu
     * must run before any showImage, which uses _shareMenuItem.
     */
    private void initialize(Context context) {
        this.setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        _imageView = new TouchImageView(context);
        _imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        _imageView.setScaleType(ImageView.ScaleType.MATRIX);

        initializeClientContextBar(context);

        addView(_infoBar);
        addView(_imageView);

        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);

        initializeMenu(context);


    }

    private void initializeClientContextBar(Context context) {
        _infoBar = new BottomBar(context, DividerStyle.WarningBottomBar);
        _infoBar.setBackgroundColor(CustomColor.WarningBottomBarBackground);
        _infoBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentLayuout = new LinearLayout(context);
        // Padding here is in raw pixels, not scaled through DisplayMeasure.
        contentLayuout.setPadding(10, 0, 10, 0);
        contentLayuout.setOrientation(VERTICAL);

        _clientNameLabel = new Label(context);
        _photoDateLabel = new Label(context);

        _clientNameLabel.setTypeface(Typeface.BOLD);

        contentLayuout.addView(_clientNameLabel);
        contentLayuout.addView(_photoDateLabel);

        _infoBar.addContentView(contentLayuout);
    }

    private OnClickListener _shareActionMenuItemClicked = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shares whatever showFile last stored; a failure is only logged, not reported on
            // screen.
            try {
                BinaryFileTools.shareFile(getContext(), _currentFile);
            } catch (Exception ex) {
                ExceptionHandler.logException(ex);
            }
        }
    };

    private void initializeMenu(Context context) {
        Drawable shareImage = BitmapManager.getInstance().getResourceDrawable(R.drawable.ico_share);

        _shareMenuItem = new MenuItem();
        _shareMenuItem.setImage(shareImage);
        _shareMenuItem.setName(MenuItemShareText);
        // Stays disabled until showImage gets a non-null bitmap.
        _shareMenuItem.setEnabled(false);
        _shareMenuItem.setOnClickListener(_shareActionMenuItemClicked);

        _menuItems.add(_shareMenuItem);
    }

    /**
     * Returns null when parsing fails; a LibraryException is logged while any other exception is
     * dropped silently. The text comes from SqlDateFormatter in refreshExtraInfoBar, so
     * DateFormatter must accept that format.
     */
    private String parseDate(String text) {
        String result = null;
        Date date;

        try {
            DateFormatter dateFormatter = DateFormatter.getInstance();
            date = dateFormatter.parseDateTime(text);
            result = dateFormatter.formatDate(date);
        } catch (LibraryException ex) {
            ExceptionHandler.logException(ex);
        } catch (Exception ex) {

        }

        return result;
    }

    private void refreshExtraInfoBar(IBinaryFile file) {
        String fileExtraInfo = file.getBinaryFileExtraInfo();
        String creationDateAsString = null;
        Date creationDate = file.getCreationDate();

        // Null or empty extra info hides the bar; otherwise the text becomes the bold caption.
        if (fileExtraInfo == null || fileExtraInfo.isEmpty()) {
            _infoBar.setVisibility(GONE);
        } else {
            _infoBar.setVisibility(VISIBLE);
            _clientNameLabel.setText(fileExtraInfo);
        }

        // The date label is set only when the file has a creation date, so otherwise it keeps the
        // previous file's text; a failed parse sets it to null.
        if (creationDate != null) {
            creationDateAsString = SqlDateFormatter.format(creationDate);
        }

        if (creationDateAsString != null) {
            String parsedDate = parseDate(creationDateAsString);
            _photoDateLabel.setText(parsedDate);
        }

    }

    private boolean showImage(IBinaryFile file) {
        String path = file.getPath();

        Bitmap thumbNail;

        // Without a path the file's own thumbnail is used; otherwise the file is decoded from disk
        // scaled down. A null bitmap clears the image view and disables sharing, and the method
        // returns true only for a non-null bitmap.
        if (path == null) {
            thumbNail = file.getThumbnail();
        } else {
            Uri uri = Uri.fromFile(new File(path));
            thumbNail = decodeBitmapFile(uri);
        }

        _imageView.setImageBitmap(thumbNail);
        _shareMenuItem.setEnabled(thumbNail != null);

        return thumbNail == null ? false : true;
    }

}

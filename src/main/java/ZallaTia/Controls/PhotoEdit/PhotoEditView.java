/*
 * Builds a vertical photo-editing panel: a title label, then a white main panel holding a
 * clickable header with a camera choice button, a divider, an empty-list placeholder and a content
 * view listing photos. Data comes from an IPhotoFileCollection given to setDataSource, which must
 * run before any photo is added, deleted, counted or validated, since those paths read
 * _collection. A picked photo travels from the choice button through _photoSelectedValue to a date
 * check, then into the collection with a generated name and the next sequence. Deleting flags
 * items, renumbers the survivors and rebuilds the content view. Enabled and required state go to
 * ControlExtension unless pinned by the hard setters.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Controller.Photo.OnSelectedPhoto;
import ZallaTia.Common.Controller.Photo.PhotoFile;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.Files.IContentItem;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.PhotoChoice.PhotoChoiceButton;
import ZallaTia.Controls.R;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoEditView extends Panel implements IValidationInfoSupport, IControlExtensionSupport {

    /**
     * These texts come from Dictionary once, when the class loads, so later dictionary changes do
     * not reach them.
     */
    private static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("cf363132-1b6e-4481-a0d6-eccbabf7ea4a",
            "Wymagane jest dodanie przynajmniej jednego zdjęcia.", ContextType.UserMessage);
    private static final String ControlValidationName = Dictionary.getInstance().translate("17b8da57-71db-4568-a1c8-050a8d219eac", "Zdjęcie",
            ContextType.UserMessage);

    private static final String HeaderText = Dictionary.getInstance().translate("5e0cfb28-ade5-407d-8d54-e9e5060589fb", "Dodaj zdjęcie", ContextType.UserMessage);
    private static final int HeaderTextColor = Color.rgb(0x00, 0x00, 0x00);
    /**
     * Paddings are scaled through DisplayMeasure once at class load, not per view.
     */
    private static final int HeaderHPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int HeaderVPadding = DisplayMeasure.getInstance().scalePixelLength(15);

    /**
     * Prefix placed before the date and time digits in names built by getFileName.
     */
    private final static String FilenamePattern = Dictionary.getInstance().translate("d51b52a6-770a-4b65-b85a-a254b2e871f4", "IMG_", ContextType.Bussiness);

    /**
     * Null until setDataSource is called; refresh, add, delete and count paths dereference it.
     */
    private IPhotoFileCollection _collection;

    private LinearLayout _mainPanel;
    private LinearLayout _header;
    private ContentView _contentPanel;
    private EmptyView _emptyList;
    private PhotoChoiceButton _photoChoiceView;
    private Label _title;
    private VerticalSpacer _headerDivider;

    public final static float TitleTextSize = 14.7f;
    public final static int TitleTextColor = Color.rgb(0xFF, 0xFF, 0xFF);
    public final static int NullTitleTextColor = Color.rgb(0x00, 0x00, 0x00);

    /**
     * Still null when createPhotoChoice runs during construction, so later values reach the button
     * only through setDirectory.
     */
    private File _directory;
    private OnControlValidation _onControlValidation;
    private OnValidateDateParam _validateDateParam;

    /**
     * Receives results from the choice button; the request code is ignored.
     */
    private OnSelectedPhoto _photoSelectedValue = new OnSelectedPhoto() {
        @Override
        public void selectedPhoto(PhotoFile result, int requestCode) throws Exception {
            handlePhotoSelectedValue(result);
        }
    };

    /**
     * Given to the content view; the cast requires every deleted content item to be an
     * IBinaryFile.
     */
    private OnEntityDeleted _photoDeleted = new OnEntityDeleted() {
        @Override
        public void deleted(IContentItem entity) throws Exception {
            handlePhotoDeleted((IBinaryFile) entity);
        }
    };

    private String _titleName = Dictionary.getInstance().translate("b1e8c275-4541-458b-acd9-a3101f054c82", "Zdjęcie", ContextType.UserMessage);
    /**
     * Null means not pinned; a non-null value makes ordinary setEnabled or setRequired calls skip
     * the control extension.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardRequired = null;
    protected final ControlExtension _controlExtension;

    public PhotoEditView(Context context) throws Exception {
        this(context, null);
    }

    public PhotoEditView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        _controlExtension = new ControlExtension(context, this);
        this.initialize(context);
    }

    /**
     * The button exists once the constructor has run, so after construction the value is always
     * forwarded.
     */
    public void setDirectory(File value) {
        _directory = value;
        if (_photoChoiceView != null) {
            _photoChoiceView.setDirectory(value);
        }
    }

    public void setHideSelectPhoto(boolean value) {
        if (_photoChoiceView != null) {
            _photoChoiceView.setHideSelectPhoto(value);
        }
    }

    /**
     * Tapping anywhere on the header behaves like tapping the camera button.
     */
    protected void handleHeaderClicked() {
        _photoChoiceView.performClick();
    }

    /**
     * The flag is set first so the loop skips this item; survivors are renumbered from 1 in list
     * order, e.g. sequences 1, 2, 3 with 2 deleted become 1, 2. The panel is rebuilt before the
     * collection updates its deleted marker.
     */
    protected void handlePhotoDeleted(IBinaryFile photo) throws Exception {
        photo.setIsDeleted(true);
        int currentSequence = 1;
        for (IBinaryFile item : _collection.getCollection()) {
            if (!item.isDeleted()) {
                item.setSequence(currentSequence);
                currentSequence++;
            }
        }
        refreshContentPanel();
        _collection.updateDeletedMarker();
    }

    public void setOnValidateDateParam(OnValidateDateParam validateDateParam) {
        _validateDateParam = validateDateParam;
    }

    protected void handlePhotoSelectedValue(PhotoFile result) throws Exception {
        Context context = getContext();
        // A null result means the chosen file could not be opened, so only a short toast is shown.
        if (result == null) {
            Toast.makeText(context, ViewSettings.CannotOpenFileError, Toast.LENGTH_SHORT).show();
        } else {
            Date photoDate = result.getLastModificationDate();
            Date picturesLimitDate = getLimitPhotoDate();

            // Accepted when there is no limit, or when the photo's last modification is at or
            // after the limit; a photo modified one second before the limit is rejected with a
            // long toast.
            if ((picturesLimitDate != null && photoDate.compareTo(picturesLimitDate) >= 0) || picturesLimitDate == null) {
                addPhoto(result);
                refreshContentPanel();

            } else {
                Toast.makeText(context, ViewSettings.PhotoIsTooOld, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sequence is the live count plus one, the stored name is built from the creation date, and
     * the content is the picked file's own name.
     */
    private void addPhoto(PhotoFile photoFile) throws Exception {
        if (photoFile != null) {
            String extension = photoFile.getFileType();
            Integer sequence = findNextSequence();
            String name = getFileName(photoFile.getCreateDate(), extension);
            String content = photoFile.getFileName();
            _collection.createNewPhotoFile(photoFile, name, content, sequence);
        }
    }

    /**
     * Date.getYear counts from 1900 and getMonth is zero-based, hence the offsets; the result is
     * the prefix, four-digit year, two-digit month and day, an underscore, two-digit hour, minute
     * and second, then the extension exactly as given.
     */
    private String getFileName(Date date, String extension) {
        StringBuilder builder = new StringBuilder();
        builder.append(FilenamePattern).append((date.getYear() + 1900)).append(fulfil(date.getMonth() + 1)).append(fulfil(date.getDate()));
        builder.append("_").append(fulfil(date.getHours())).append(fulfil(date.getMinutes())).append(fulfil(date.getSeconds())).append(extension);
        return builder.toString();
    }

    /**
     * Pads to two digits: 7 gives "07", 12 stays "12".
     */
    private String fulfil(int i) {
        return i > 9 ? String.valueOf(i) : "0" + i;
    }

    /**
     * For each live name the last run of digits wins, and the largest of those plus one is
     * returned; names "a_3" and "b_12" give 13, names without digits add nothing, and an empty
     * collection gives 1.
     */
    private Integer findNextPhotoNumber() {
        Integer current = 0;
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        for (IBinaryFile photo : _collection.getCollection()) {
            if (!photo.isDeleted()) {
                String name = photo.getName();
                String number = null;
                Matcher matcher = pattern.matcher(name);
                while (matcher.find()) {
                    number = matcher.group();
                }
                if (number != null) {
                    Integer sequence = Integer.valueOf(number);
                    current = Math.max(current, sequence);
                }
            }
        }
        return current + 1;
    }

    /**
     * Starts at 1, so the result is the live count plus one; two live photos and one deleted give
     * 3.
     */
    private Integer findNextSequence() {
        Integer current = 1;
        for (IBinaryFile photo : _collection.getCollection()) {
            if (!photo.isDeleted()) {
                current++;
            }
        }
        return current;
    }

    /**
     * Null means no date limit; a callback may throw, which propagates to the photo selection
     * handler.
     */
    private Date getLimitPhotoDate() throws Exception {
        return _validateDateParam != null ? _validateDateParam.validate() : null;
    }

    /**
     * The title sits above the main panel and is registered as the extension's label so validation
     * can refer to it.
     */
    private void initialize(Context context) throws Exception {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _title = createTitle(context);
        addView(_title);
        _controlExtension.setLabel(_title);

        _mainPanel = createMainPanel(context);
        addView(_mainPanel);
    }

    /**
     * Built with the current _directory, which is null at construction time.
     */
    private PhotoChoiceButton createPhotoChoice(Context context) {
        PhotoChoiceButton result = new PhotoChoiceButton(context, _directory);
        result.setImageResource(R.drawable.ico_camera);
        result.setOnSelectedPhoto(_photoSelectedValue);
        result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return result;
    }

    /**
     * Child order is header, divider, empty placeholder, content; refreshContentPanel toggles the
     * last three.
     */
    private LinearLayout createMainPanel(Context context) throws Exception {
        LinearLayout panel = new LinearLayout(context);
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setGravity(Gravity.CENTER_VERTICAL);

        _header = createHeader(context);
        panel.addView(_header);
        _headerDivider = new VerticalSpacer(context);
        panel.addView(_headerDivider);

        _emptyList = createEmptyListView(context);
        panel.addView(_emptyList);

        createContent(context, panel);
        return panel;
    }

    /**
     * Hidden until refreshContentPanel decides it should show.
     */
    private EmptyView createEmptyListView(Context context) {
        EmptyView result = new EmptyView(context);
        result.setVisibility(View.GONE);
        result.setBackgroundColor(Color.TRANSPARENT);
        return result;
    }

    /**
     * The content view gets the delete callback, this view and the title name as it is at
     * construction.
     */
    private void createContent(Context context, LinearLayout panel) throws Exception {
        _contentPanel = new ContentView(context);
        _contentPanel.initParams(_photoDeleted, this, _titleName);
        panel.addView(_contentPanel);
    }

    private void updatePhotoCollectionSize() {
        if (_photoChoiceView != null) {
            int photoCollectionSize = getCollectionSize();
            _photoChoiceView.setPhotoCollectionSize(photoCollectionSize);
        }
    }

    /**
     * Photos are read-only when the view is disabled or the collection is read-only. The divider
     * shows only with a visible header and at least one item; the placeholder shows only when the
     * header is hidden and nothing is listed, e.g. a disabled view with no photos.
     */
    private void refreshContentPanel() throws Exception {
        Context context = getContext();
        if (_contentPanel != null) {
            boolean isViewEnabled = isEnabled() && !_collection.isReadOnly();
            _contentPanel.setReadOnly(!isViewEnabled);
            List<? extends IBinaryFile> collection = _collection.getCollection();
            int contentSize = _contentPanel.rebuildContentPanel(context, collection);
            int headerVisibility = _header.getVisibility();
            // Uses the count returned by rebuildContentPanel, not getCollectionSize, to decide
            // visibility.
            boolean groupDividerVisible = (headerVisibility == View.VISIBLE && contentSize > 0) ? true : false;
            boolean contentVisible = (contentSize > 0) ? true : false;
            boolean emptyListVisible = (contentSize > 0 || headerVisibility == View.VISIBLE) ? false : true;
            _headerDivider.setVisibility(groupDividerVisible ? View.VISIBLE : View.GONE);
            _contentPanel.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
            _emptyList.setVisibility(emptyListVisible ? View.VISIBLE : View.GONE);
            // Keeps the choice button informed of the live photo count after every rebuild.
            updatePhotoCollectionSize();
        }
    }

    /**
     * The title uses size 14, not TitleTextSize, and white text until setTitleTextColor changes
     * it.
     */
    private Label createTitle(Context context) {
        Label lbSubject = new Label(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lbSubject.setLayoutParams(params);
        lbSubject.setTextColor(TitleTextColor);
        lbSubject.setText(_titleName);
        lbSubject.setTypeface(Typeface.BOLD);
        lbSubject.setTextSize(14.0f);
        lbSubject.setPadding(ViewSettings.TitleHorizontalPadding, 0, ViewSettings.TitleHorizontalPadding, 0);
        return lbSubject;
    }

    /**
     * The label's layout weight of 1 takes the free width, pushing the camera button to the right
     * end of the header.
     */
    private LinearLayout createHeader(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        panel.setPadding(HeaderHPadding, HeaderVPadding, HeaderHPadding, HeaderVPadding);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setClickable(true);
        panel.setOnClickListener(_headerClicked);

        Label lbSubject = new Label(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        lbSubject.setLayoutParams(params);
        lbSubject.setText(HeaderText);
        lbSubject.setTextSize(TitleTextSize);
        lbSubject.setTextColor(HeaderTextColor);

        _photoChoiceView = createPhotoChoice(context);
        panel.addView(lbSubject);
        panel.addView(_photoChoiceView);

        return panel;
    }

    /**
     * Only the title label changes; the content view keeps the name it received in createContent.
     */
    public void setTitleName(String value) {
        _titleName = value;
        _title.setText(value);
    }

    /**
     * Multi-choice on means the button is not limited to a single photo.
     */
    public void setMultiChoiceMode(boolean value) {
        _photoChoiceView.setSinglePhoto(!value);
    }

    private View.OnClickListener _headerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleHeaderClicked();
        }
    };

    /**
     * The pin is cleared first so setEnabled is not blocked by an earlier pin, then set; passing
     * null just unpins without changing the current state.
     */
    @Override
    public void setHardEnabled(Boolean value) {
        _hardEnabled = null;
        if (value != null) {
            setEnabled(value);
        }
        _hardEnabled = value;
    }

    /**
     * Same pattern as setHardEnabled, applied to the required flag.
     */
    @Override
    public void setHardRequired(Boolean value) {
        _hardRequired = null;
        if (value != null) {
            setRequired(value);
        }
        _hardRequired = value;
    }

    @Override
    public void setRequired(boolean value) {
        if (_hardRequired == null) {
            _controlExtension.setRequired(value);
        }
    }

    /**
     * Header visibility follows the value even when enabled state is pinned; the divider and
     * placeholder only catch up on the next refreshContentPanel.
     */
    @Override
    public void setEnabled(boolean value) {
        if (_hardEnabled == null) {
            _controlExtension.setEnabled(value);
            super.setEnabled(value);
        }
        int visibility = value ? View.VISIBLE : View.GONE;
        _header.setVisibility(visibility);
    }

    @Override
    public IControlExtension getControlExtension() {
        return _controlExtension;
    }

    @Override
    public String getLabelText() {
        return _controlExtension.getLabelText();
    }

    @Override
    public String getNotificationInfo() {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public IControl getValidationView() {
        return _controlExtension.getValidationView();
    }

    @Override
    public boolean isDialogMode() {
        return _controlExtension.isDialogMode();
    }

    @Override
    public boolean isHideValidation() {
        return _controlExtension.isHideValidation();
    }

    @Override
    public boolean isRequired() {
        return _controlExtension.isRequired();
    }

    @Override
    public void setDialogMode(boolean value) {
        _controlExtension.setDialogMode(value);
    }

    @Override
    public void setHideValidation(boolean value) {
        _controlExtension.setHideValidation(value);
    }

    @Override
    public void setLabelText(String value) throws Exception {
        _controlExtension.setLabelText(value);
    }

    @Override
    public void setNotificationInfo(String value) {
        _controlExtension.setNotificationInfo(value);
    }

    @Override
    public void setValidationView(IControl validationView) {
        _controlExtension.setValidationView(validationView);
    }


    /**
     * A pinned true required flag yields only the built-in photo check; otherwise bindings with a
     * non-null validated object contribute. The external callback result is always added when
     * present. The extension's collection and drawable state are updated only when one of these
     * paths ran, and a disabled validation returns an empty list.
     */
    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception {
        boolean isNotifierChanged = false;
        List<PropertyValidation> collection = new ArrayList<PropertyValidation>();

        if (_controlExtension.isValidationEnabled()) {
            if (_hardRequired != null && _hardRequired) {
                isNotifierChanged = true;
                PropertyValidation ci = getControlValidationInfo();
                if (ci != null) {
                    collection.add(ci);
                }
            } else if (_bindings != null && _bindings.size() > 0) {
                isNotifierChanged = true;
                for (Binding item : _bindings) {
                    Object validatedObject = item.getValidatedObject();
                    if (validatedObject != null) {
                        PropertyValidation ci = item.getValidation();
                        if (ci != null) {
                            collection.add(ci);
                        }
                    }
                }
            }

            PropertyValidation propertyValidationInfo = getControlPropertyValidation();
            if (propertyValidationInfo != null) {
                collection.add(propertyValidationInfo);
                isNotifierChanged = true;
            }

            if (isNotifierChanged) {
                _controlExtension.setValidationInfoCollection(collection);
                refreshDrawableState();
            }
        }
        return collection;
    }

    /**
     * The callback is asked about a property named "TextValue" with an empty string as its value.
     */
    private PropertyValidation getControlPropertyValidation() throws Exception {
        PropertyValidation result = null;
        if (_onControlValidation != null) {
            result = _onControlValidation.validateControlProperty(this, "TextValue", "");
        }
        return result;
    }

    @Override
    public void onError() throws Exception {
        _photoChoiceView.onError();
    }

    @Override
    public void setOnControlValidation(OnControlValidation onControlValidation) {
        _onControlValidation = onControlValidation;
    }

    @Override
    public void setEnableValidation(boolean value) {
        _controlExtension.setValidationEnabled(value);
    }

    /**
     * With no live photos an error entry is added; otherwise an empty ValidationInfo is added so
     * the property always carries at least one entry.
     */
    private PropertyValidation getControlValidationInfo() {
        PropertyValidation result = new PropertyValidation();
        result.setPropertyName(ControlValidationName);
        List<ValidationInfo> infoList = result.getValidationInfoCollection();
        int count = getCollectionSize();
        if (count == 0) {
            ValidationInfo valInfo = new ValidationInfo();
            valInfo.setValidationType(ValidationType.Error);
            valInfo.setMessage(ControlRequirementErrorMessage);
            infoList.add(valInfo);
        }
        if (result.getValidationInfoCollection().size() == 0) {
            infoList.add(new ValidationInfo());
        }
        return result;
    }

    /**
     * Deleted items stay in the collection, so only unflagged ones are counted.
     */
    private int getCollectionSize() {
        int count = 0;
        for (IBinaryFile item : _collection.getCollection()) {
            if (!item.isDeleted()) {
                count++;
            }
        }
        return count;
    }

    public void setMainPanelBackgroundDrawable(Drawable drawable) {
        _mainPanel.setBackgroundDrawable(drawable);
    }

    public void setTitleTextColor(int color) {
        _title.setTextColor(color);
    }

    /**
     * Sorting is done in place on the list the collection returns, by ascending sequence. The
     * collection's required flag is applied only when no hard pin exists, then the panel is
     * rebuilt.
     */
    public void setDataSource(IPhotoFileCollection dataSource) throws Exception {
        _collection = dataSource;
        Collections.sort(dataSource.getCollection(), new PhotoFileComparator());
        if (_hardRequired == null) {
            boolean isRequired = _collection.isRequired();
            _controlExtension.setRequired(isRequired);
        }
        setMultiChoiceMode(_collection.isMultiPhoto());
        refreshContentPanel();
    }

    /**
     * Clearing the label detaches the title from the control extension as well as hiding it.
     */
    public void setShowTitle(boolean value) {
        _title.setVisible(value);
        if (value) {
            _controlExtension.setLabel(_title);
        } else {
            _controlExtension.setLabel(null);
        }
    }

    /**
     * Items are flagged but not renumbered; a failure during refresh or marker update goes to
     * ExceptionHandler instead of reaching the caller.
     */
    public void deletePhotos() {
        for (IBinaryFile item : _collection.getCollection()) {
            if (!item.isDeleted()) {
                item.setIsDeleted(true);
            }
        }
        try {
            refreshContentPanel();
            _collection.updateDeletedMarker();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}

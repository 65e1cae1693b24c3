/*
 * Holds the behaviour behind a combo box control: it wires the control's click and the content
 * view's action, cancel and clear buttons, builds the selection list only on first open, and keeps
 * the selection inside the data source. Values set before any rows exist are queued in
 * _initialSelectedValue and applied by id on the next refresh, which reloads the data source,
 * restores the selection by id or picks one automatically, then pushes the result to the control.
 * Opening the content snapshots the selection so cancel can restore it. setValueMapping,
 * setColumnMapping, setAddContextText and setExtraItems must be called before setDataSource,
 * because setDataSource reads them.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class is implementation logic for combo box controls.
 */
public class ComboBoxManager {
    /**
     * Id of the extra row added at the end of the list in context text mode; the selected value is
     * compared with it to tell whether that row is chosen.
     */
    private static final Integer ContextTextId = -1;
    /**
     * Translated once when the class loads; set as the error message when a hard-required combo
     * has nothing selected.
     */
    private static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate(
            "6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);
    /**
     * Property name of the validation built by getControlValidationInfo.
     */
    private static final String ControlValidationName = Dictionary.getInstance().translate(
            "e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
    /**
     * Display text of the context text row, joined to ContextTextId in setDataSource.
     */
    private static final String OtherText = Dictionary.getInstance().translate(
            "69cdc3e4-7ff4-4ae0-a62c-b352e9214472", "Inne", ContextType.UserMessage);
    /**
     * Filled by addBusinessFilter and handed to the content list when it is first built, so
     * controls should be added before the first open.
     */
    private final List<IControl> _businessFilterControls = new ArrayList<>();
    /**
     * Action dedicated to make action buttons working.
     */
    private final OnClickListener _actionClicked = new OnClickListener() {

        // Returns true even when handling fails; any exception goes to ExceptionHandler instead of
        // reaching the caller.
        @Override
        public boolean onClick(View v) {
            try {
                // Action button confirms the selection already held in the data source by pushing
                // it to the control.
                handleSelected();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            return true;
        }
    };
    /**
     * Unlike the click listeners, exceptions from the control's filter handler are not caught here
     * and reach the caller.
     */
    private final OnApplyFilter _applyFilter = new OnApplyFilter() {

        @Override
        public void applyFilter() throws Exception {
            handleApplyFilter();
        }
    };
    /**
     * IBinding collection which are used to specified source and target source.
     */
    private final List<Binding> _bindingCollection = new ArrayList<>();
    /**
     * Click used on cancel button.
     */
    private final View.OnClickListener _cancelClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Restores the selection snapshot taken when the content opened.
                handleCancelSelection();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    /**
     * Click used on combo box control
     */
    private final View.OnClickListener _comboClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Errors while opening the content are reported through ExceptionHandler, so the
                // click never throws.
                handleOpenCombo();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    private final View.OnClickListener _clearClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clears the selection, resets the content and closes it.
                handleClearClicked();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    /**
     * Created with the manager but set up only on first open; initialize() registers its button
     * listeners earlier, so they exist before the view is built.
     */
    private final ComboBoxContentView _contentView = new ComboBoxContentView();
    /**
     * Occurs when contextText is changed.
     */
    private final OnTextChanged _contextTextChanged = new OnTextChanged() {

        @Override
        public void changed(String text) throws Exception {
            // Called as the user types in the context text row.
            handleContextTextChanged();
        }
    };
    /**
     * The control this manager drives; its context, parent, text and invoke callbacks are used
     * throughout.
     */
    private final IComboBox _control;
    /**
     * Holds label text, required flag and validation state drawn on the control.
     */
    private final ControlExtension _controlExtension;
    /**
     * Factory used to create content views.
     */
    private final ComboBoxContentFactory _factory = new ComboBoxContentFactory();
    /**
     * Initial value
     */
    private List<Object> _initialSelectedValue = new ArrayList<>();
    /**
     * Called by the content list on each item pick; errors are reported rather than thrown.
     */
    private final OnListItemSelected _onItemSelected = new OnListItemSelected() {

        @Override
        public void itemSelected() {
            try {
                handleItemSelected();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    /**
     * Copy of the data source selection taken in handleOpenCombo; handleCancelSelection puts it
     * back.
     */
    private final List<DataRow> _selectedItems = new ArrayList<>();
    /**
     * Field mappings of user-filterable columns, passed to the data source on each refresh.
     */
    private final List<String> _filterColumns = new ArrayList<>();
    /**
     * Goes into the content list parameter on first open, so it must be set before then.
     */
    private IBinaryService _binaryService;
    private boolean _backlightSelector;
    private boolean _canBeRefreshed;
    private boolean _choiceInDialog;
    /**
     * Last value given to addColumnCollection; used to build the content list.
     */
    private ColumnsData _columnsData;
    /**
     * Mode of putting text into display value manually.
     */
    private boolean _contextTextEnabled;
    /**
     * Text entered for the context text row.
     */
    private String _contextText;
    /**
     * Owns the rows and the selection; most methods assume it is set.
     */
    private IDataSource _dataSource;
    /**
     * Column shown as the item text; also used by getSelectedText.
     */
    private String _displayValueMapping;
    /**
     * Selection has to be confirmed with the action button.
     */
    private boolean _enableConfirmation;
    /**
     * Can specified comma separated ID or other Values which should be as extra values.
     */
    private String _extraItems;
    /**
     * @see #setHardRequired
     */
    private Boolean _hardRequired;
    /**
     * List type is used to specified what type will be own factory.
     */
    private ComboBoxContentFactory.ListType _listType = ComboBoxContentFactory.ListType.List;
    /**
     * Mode in which we can select multi choice in list.
     */
    private boolean _isMultiChoice;
    /**
     * Flag indicate that control is refreshed.
     */
    private boolean _isRefreshing;
    /**
     * Read only when the content list is built.
     */
    private boolean _readOnly;
    /**
     * With rows present, autoSelect picks the first row when nothing else is selected.
     */
    private boolean _selectFirstItemAlways;
    /**
     * Selects the first item when data source has exactly one row.
     */
    private boolean _selectFirstItemIfOnlyOne;
    /**
     * Makes isSupportValidation true even without validated bindings.
     */
    private boolean _supportValidation;
    /**
     * Value of key
     */
    private String _valueMapping;

    /**
     * Hard label text set by api. If it is set, label will be displayed to user.
     */
    private String _hardLabelText = null;

    /**
     * Style of list
     */
    private Integer _listStyle = 0;

    /**
     * Sets every flag to its default and registers the listeners; comboBox must be non-null
     * because its context is read at once.
     */
    public ComboBoxManager(IComboBox comboBox) {
        super();

        this._backlightSelector = false;
        this._canBeRefreshed = true;
        this._choiceInDialog = true;
        this._contextTextEnabled = false;
        this._control = comboBox;
        // The extension is tied to this control and shares its context.
        this._controlExtension = new ControlExtension(comboBox.getContext(), comboBox);
        this._enableConfirmation = false;
        this._isRefreshing = false;
        this._readOnly = false;
        this._selectFirstItemAlways = false;
        this._selectFirstItemIfOnlyOne = false;
        this._supportValidation = false;
        // Listeners are attached only after all fields hold their defaults.
        this.initialize();
    }

    /**
     * Passed to the content list when it is built, so a later call does not reach an already built
     * list.
     */
    public void setBinaryService(IBinaryService binaryService) {
        this._binaryService = binaryService;
    }

    protected void handleApplyFilter() throws Exception {
        // Forwards the filter request from the content list to the control's own handler.
        this._control.invokeApplyFilter();
    }

    public void addBinding(Binding binding) {
        // Duplicates are kept; each added binding is read by validation and by the id lookup on
        // refresh.
        this._bindingCollection.add(binding);
    }

    /**
     * Stores column data and collects columns which the user can filter by.
     */
    public void addColumnCollection(ColumnsData columnsData) {
        // Only columns with canUserFilter true are added; calling again appends to the earlier
        // mappings, while _columnsData is replaced by the last argument.
        for (IColumnInfo column : columnsData.getColumnColumnInfoList()) {
            boolean userFilter = column.canUserFilter();
            String fieldMapping = column.getFieldMapping();

            if (userFilter)
                this._filterColumns.add(fieldMapping);
        }

        this._columnsData = columnsData;
    }

    private void afterDataSourceLoaded() throws Exception {
        // Runs after load and before the old ids are reselected, so the control sees fresh rows
        // with no restored selection yet.
        this._control.invokeAfterDataSourceLoaded();
    }

    private void appendInitialSelectedValue(List<Object> idCollection) {
        // Queued values are used only when no id came from the data source or the bindings; the
        // queue itself is left unchanged. Example: selection empty, no binding values, queue [4]
        // gives ids [4].
        if (idCollection.size() == 0 && this._initialSelectedValue.size() > 0) {
            idCollection.addAll(this._initialSelectedValue);
        }
    }

    /**
     * Picks the first row or the null row when refresh ends with nothing selected.
     */
    private void autoSelect(String keyMapping) throws LibraryException {
        int rowCount = this._dataSource.getRealCount();
        // && binds tighter than ||. Example: only-one flag true, always flag false, 3 rows gives
        // false, so the null row is selected; always flag true with 3 rows gives true.
        boolean applyDefaultSelection =
                this._selectFirstItemIfOnlyOne && rowCount == 1 ||
                        this._selectFirstItemAlways && rowCount > 0;

        if (applyDefaultSelection)
            this._dataSource.selectFirstRow();
        else
            this._dataSource.selectNullRow(keyMapping);
    }

    public void clearBindingCollection() {
        // Each binding is released before the list is emptied, so none stays attached to the
        // control.
        for (Binding binding : this._bindingCollection) {
            binding.clearBinding();
        }

        this._bindingCollection.clear();
    }

    /**
     * Collect id items from only selected items. If selected items inside data source is empty,
     * then ids are taken from bindings and, if still empty, from initial selected values.
     */
    private List<Object> collectSelectedIdCollection(List<DataRow> selectedItemCollection) throws Exception {
        // Example: two selected rows with values 3 and 8 under _valueMapping give [3, 8]; no
        // selected rows fall back to the bindings, then to the queue.
        int count = selectedItemCollection.size();
        List<Object> idCollection = new ArrayList<>(count);

        if (count == 0) {
            this.collectSelectedIdFromBinding(idCollection);
        } else {
            for (DataRow row : selectedItemCollection) {
                // Values are read as Integer, so the value column is expected to hold whole
                // numbers.
                Integer value = row.getValueAsInt(this._valueMapping);
                idCollection.add(value);
            }
        }

        this.appendInitialSelectedValue(idCollection);

        return idCollection;
    }

    /**
     * Reads the current source values of bindings that target SelectedValue or SelectedObjectList;
     * other targets are ignored and null sources add nothing.
     */
    private void collectSelectedIdFromBinding(List<Object> idCollection) throws Exception {
        for (Binding binding : this._bindingCollection) {
            String targetName = binding.getTargetPropertyName();

            if (targetName.equals("SelectedValue")) {
                // The source value must be an Integer or null, or the cast throws.
                Integer value = (Integer) binding.getSourceBindedValue();

                if (value != null)
                    idCollection.add(value);
            } else if (targetName.equals("SelectedObjectList")) {
                // The source value must be an ArrayList of Integer or null.
                ArrayList<Integer> objectList = (ArrayList<Integer>) binding.getSourceBindedValue();

                if (objectList != null) {
                    for (Integer value : objectList)
                        idCollection.add(value);
                }
            }
        }
    }

    public List<Binding> getBindingCollection() {
        // Returns the live list, so changes by the caller affect validation and refresh.
        return this._bindingCollection;
    }

    /**
     * Get context text of combo box, used in data template.
     */
    public String getContextText() {
        // Set by setContextText or copied from the content view as the user types.
        return this._contextText;
    }

    public IControlExtension getControlExtension() {
        return this._controlExtension;
    }

    protected PropertyValidation getControlPropertyValidation() throws Exception {
        // Checks by control only when a value is selected; null means no check was made.
        Object value = this._control.getSelectedValue();

        return value != null ? this._control.invokeControlValidation("SelectedValue", value) : null;
    }

    /**
     * Always returns one validation holding one ValidationInfo; it is typed Error with the
     * required message only when nothing is selected. The data source must be set.
     */
    private PropertyValidation getControlValidationInfo() {
        PropertyValidation propertyValidation = new PropertyValidation();
        propertyValidation.setPropertyName(ControlValidationName);
        ValidationInfo validationInfo = new ValidationInfo();

        if (this._dataSource.getSelectedItemCount() == 0) {
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(ControlRequirementErrorMessage);
        }

        propertyValidation.addValidationInfo(validationInfo);

        return propertyValidation;
    }

    /**
     * Gets data source assigned to combo box.
     */
    public IDataSource getDataSource() {
        return this._dataSource;
    }

    /**
     * Gets list of selected items.
     */
    public List<DataRow> getSelectedItems() {
        // Gives an empty list instead of failing when no data source is set.
        return this._dataSource != null ? this._dataSource.getSelectedItems() : new ArrayList<DataRow>(0);
    }

    /**
     * Gets the value of selected item.
     */
    public Object getSelectedObject() throws LibraryException {
        // Only the first selected row is read; null when nothing is selected. The data source must
        // be set.
        List<DataRow> list = this._dataSource.getSelectedItems();

        return list.size() > 0 ?
                list.get(0).getValueAsObject(this._valueMapping) :
                null;
    }

    /**
     * Gets the values of selected items.
     */
    public List<Object> getSelectedObjectList() throws LibraryException {
        // Rows whose value is null under _valueMapping are skipped, so the result can be shorter
        // than the selection.
        List<Object> objectList = new ArrayList<>();
        List<DataRow> dataList = this._dataSource.getSelectedItems();

        for (DataRow row : dataList) {
            Object o = row.getValueAsObject(this._valueMapping);

            if (o != null) {
                objectList.add(o);
            }
        }

        return objectList;
    }

    /**
     * Collects validation info from bindings and control and refreshes the validation state of control.
     */
    public List<PropertyValidation> getValidationInfo() throws Exception {
        // Returns an empty list during refresh; otherwise the result holds hard-required or
        // binding results, then the control's own check.
        int count = this._bindingCollection.size();
        List<PropertyValidation> validations = new ArrayList<>(count);

        // validation is skipped while control is refreshing
        if (!this._isRefreshing) {
            boolean checkBackLight = false;

            // A hard-required control checks only for some selection and ignores its bindings; a
            // null flag counts as false.
            if (this._hardRequired != null && this._hardRequired) {
                PropertyValidation validation = this.getControlValidationInfo();

                if (validation != null) {
                    validations.add(validation);
                }

                checkBackLight = true;
            } else {
                // Decides which bindings apply: ContextText bindings only while the context row is
                // selected, the rest only while it is not.
                boolean selectedContext = this.isContextTextRowSelected();

                for (Binding binding : this._bindingCollection) {
                    if (binding.getValidatedObject() != null) {
                        String propName = binding.getTargetPropertyName();

                        // Reads as (target is ContextText) == selectedContext. Example: context
                        // row selected and target SelectedValue gives false == true, so the else
                        // branch adds the correct-state validation for SelectedValue.
                        if (propName.compareTo("ContextText") == 0 == selectedContext) {
                            PropertyValidation validation = binding.getValidation();
                            if (validation != null) {
                                // The control is attached so the result can be shown on this
                                // control.
                                validation.setControl(this._control);
                                validations.add(validation);
                            }
                        } else {
                            // Bindings that do not apply get a correct-state entry, so earlier
                            // errors on them are replaced.
                            PropertyValidation validation = PropertyValidation.getCorrectValidation(propName);
                            if (validation != null)
                                validations.add(validation);
                        }
                    }

                    // Set for every binding, including those with no validated object.
                    checkBackLight = true;
                }
            }

            // The control's own check is added in both modes.
            PropertyValidation validation = this.getControlPropertyValidation();
            if (validation != null) {
                validations.add(validation);

                checkBackLight = true;
            }

            // The shown state changes only when something was checked; otherwise the extension
            // keeps its previous results.
            if (checkBackLight) {
                this._controlExtension.setValidationInfoCollection(validations);
                this._control.refreshDrawableState();
            }
        }

        return validations;
    }

    protected void handleCancelSelection() throws Exception {
        // The selection is replaced with the snapshot taken on open before the control hears of
        // the cancel.
        this._dataSource.clearSelectedItems();
        this._dataSource.addAllSelectedItem(this._selectedItems);

        this._control.invokeCancelClick();
    }

    protected void handleContextTextChanged() throws LibraryException {
        // The confirm button for the context row depends on this text, so it is checked again at
        // once.
        this._contextText = this._contentView.getContextText();

        this.updateConfirmationButton();
    }

    protected void handleItemSelected() throws Exception {
        // Without confirmation a pick closes the content and updates the control at once; with
        // confirmation only the buttons change until the action button is pressed.
        if (!this._enableConfirmation) {
            // without confirmation the selection closes content at once
            this._contentView.close();
            this.updateSelectedValues();
        } else {
            this.updateConfirmationButton();

            if (this._contextTextEnabled)
                this.updateContextTextEnable();
        }

        // Validation runs after every pick, with or without confirmation.
        this.getValidationInfo();
    }

    protected void handleOpenCombo() throws Exception {
        // Focus moves away from other inputs before the content opens.
        View parent = (View)this._control.getParent();

        // move focus to parent, or to control itself if it has no parent
        if (parent != null)
            parent.requestFocus();
        else
            this._control.requestFocus();

        // The list is built once; settings read into it here are not taken up by later setter
        // calls.
        if (!this._contentView.isInitialized())
            this.initializeContentView();

        // Columns are refreshed on every open, not only on the first.
        this._contentView.getList().refreshColumns();

        // Snapshot taken before show, so cancel returns to the state at opening.
        this.storeSelectedItemsList();
        this._contentView.show();
        // Both buttons are set from the selection as it is when the content appears.
        this.updateConfirmationButton();
        this.updateClearButton();
    }

    private void storeSelectedItemsList() {
        this._selectedItems.clear();
        this._selectedItems.addAll(this._dataSource.getSelectedItems());
    }

    private void initializeContentView() throws Exception {
        Context context = this._control.getContext();
        // Bundles the current settings, data source, listeners and filter controls for the list
        // factory.
        ContentListParameter parameter = new ContentListParameter(context, this._backlightSelector, this._contextTextEnabled,
                this._enableConfirmation, this._isMultiChoice, this._readOnly, this._listType, this._displayValueMapping,
                this._valueMapping, this._columnsData, this._dataSource, this._onItemSelected, this._contextTextChanged,
                this._binaryService, this._businessFilterControls, this._applyFilter, this._listStyle);
        // The factory picks the list kind from the parameter's list type.
        IListViewControl list = this._factory.createList(parameter);
        applyMultiRowListColumnVisibility(list);

        // The control's label becomes both the content title and the list title.
        String displayText = this._controlExtension.getLabelText();

        this._contentView.initialize(this._control.getContext(), list, this._choiceInDialog, this._enableConfirmation,
                displayText, this._listType, this._contextTextEnabled);
        list.setTitle(displayText);
    }

    private void applyMultiRowListColumnVisibility(IListViewControl list) throws Exception {
        // Map from column mapping to two flags passed as the two visibility arguments; the map
        // must not be null.
        HashMap<String, Boolean[]> columnsVisibility = this._control.getMultirowListContentVisibilityInfo();

        // Applied only to a MultiRowList and only when some entry exists; filters and columns are
        // then refreshed so hidden columns drop out.
        if (list != null && list instanceof MultiRowList && columnsVisibility.size() > 0) {
            for (Map.Entry<String, Boolean[]> entry : columnsVisibility.entrySet()) {
                String mapping = entry.getKey();
                Boolean[] value = entry.getValue();
                ((MultiRowList) list).setColumnVisibility(mapping, value[0], value[1]);
            }

            ((MultiRowList)list).updateAvailableFilters();
            list.refreshColumns();
        }
    }

    protected void handleSelected() throws Exception {
        // Action button path; unlike an item pick it does not close the content or run validation.
        this.updateSelectedValues();
    }

    private void initialize() {
        // The control must be clickable for the combo click listener to fire.
        this._control.setClickable(true);
        this._control.setOnClickListener(this._comboClick);

        this._contentView.setOnActionClickListener(this._actionClicked);
        this._contentView.setOnCancelClickListener(this._cancelClicked);
        this._contentView.setOnClearClickListener(this._clearClicked);
    }

    /**
     * True only in context text mode with a data source and at least one selected row whose value
     * equals ContextTextId.
     */
    private boolean isContextTextRowSelected() throws LibraryException {
        // if row is not selected, then context text row is not it, same occurs when contextTextMode disabled
        if (this._contextTextEnabled && this._dataSource != null && this._dataSource.getSelectedItemCount() > 0) {
            // The selected value must be an Integer or null, or the cast throws.
            Integer id = (Integer) this.getSelectedObject();

            return this.ContextTextId.equals(id);
        } else
            return false;
    }

    public boolean isMultiChoice() {
        return this._isMultiChoice;
    }

    public boolean isSupportValidation() {
        // Stops at the first binding with a validated object.
        boolean correctConnection = false;
        Iterator<Binding> iterator = this._bindingCollection.iterator();

        while (iterator.hasNext() && !correctConnection) {
            Binding binding = iterator.next();
            Object obj = binding.getValidatedObject();

            if (obj != null)
                correctConnection = true;
        }

        return this._supportValidation || correctConnection;
    }

    /**
     * Does nothing to the data when no data source is set, but the control's refresh callback
     * still runs.
     */
    public void refresh(EntityData contextData) throws Exception {
        if (this._dataSource != null) {
            // Suppresses validation while rows are reloaded and reselected.
            this._isRefreshing = true;

            // Ids are gathered before load so the earlier selection can be reapplied by id once
            // new rows arrive.
            List<Object> selectedIdCollection = this.collectSelectedIdCollection(this._dataSource.getSelectedItems());

            this._dataSource.setFilterColumns(this._filterColumns);
            this._dataSource.setContextData(contextData);
            this._dataSource.load();
            this.refreshListRowsCount();
            this.afterDataSourceLoaded();
            // Reselects by id under _valueMapping; ids with no matching row leave the selection
            // empty, which leads to autoSelect.
            this._dataSource.setSelectedIdItems(selectedIdCollection, this._valueMapping);

            if (this._enableConfirmation) {
                // The confirm button may change because the selection was rebuilt.
                this.updateConfirmationButton();
            }

            // no value is selected in data source, so choose one automatically
            if (this._dataSource.getSelectedItems().size() == 0)
                this.autoSelect(this._valueMapping);

            // update selected values only if control can be refreshed
            if (this._canBeRefreshed) {
                // When refresh is disabled the data source is reloaded but the control's text and
                // selection callback are not updated.
                this.updateSelectedValues();
            }

            this._isRefreshing = false;
        }

        this._control.invokeRefresh();
    }

    private void refreshListRowsCount() throws Exception {
        if(this._contentView != null) {
            // May be null before the content list is built, in which case nothing is done.
            ComboBoxContentFactory.ListType type = this._contentView.getListType();

            if(type != null) {
                switch (type) {
                    // Only a MultiRowList keeps a row count that needs refreshing; other list
                    // types need nothing here.
                    case MultiRowList:
                        ((MultiRowList)this._contentView.getList()).refreshRowsCount();
                        break;
                }
            }
        }
    }

    private void selectedChangedCollection() throws Exception {
        this._control.invokeSelectedChangedCollection();
    }

    public void setAddContextText(boolean addContextText) throws LibraryException {
        // Read by setDataSource to add the context row and by the content list when built, so set
        // it before both.
        this._contextTextEnabled = addContextText;
    }

    public void setBacklightSelector(boolean backlightSelector) {
        this._backlightSelector = backlightSelector;
    }

    /**
     * Read only when the content view is first built.
     */
    public void setChoiceInDialog(boolean choiceInDialog) {
        this._choiceInDialog = choiceInDialog;
    }

    public void setColumnMapping(String columnMapping) {
        // Sets the display column, read by setDataSource and the content list.
        this._displayValueMapping = columnMapping;
    }

    /**
     * Sets context text and selects the row which represents it.
     */
    public void setContextText(String contextText) throws LibraryException {
        // A null text only clears the field and leaves the selection unchanged; the data source
        // must be set.
        this._contextText = contextText;

        // select row for such data source, which represent context text
        if (contextText != null) {
            // Selects the context row so the text is shown as the chosen value.
            this._dataSource.setSelectedIdItem(ContextTextId, this._valueMapping);
        }
    }

    public void setDataSource(IDataSource dataSource) throws LibraryException {
        this._dataSource = dataSource;
        // Captures the current mappings, so these must be set before this call.
        String[] mappings = new String[]{this._valueMapping, this._displayValueMapping};

        if (this._contextTextEnabled) {
            // Context text mode always needs confirmation, so it is switched on here.
            this.setEnableConfirmationMode(true);

            StringBuilder sb = new StringBuilder();

            if(this._extraItems != null) {
                sb.append(this._extraItems);
                sb.append(";");
            }
            // Example: extra items "7,A" give "7,A;" followed by ContextTextId, a comma and
            // OtherText; with no extra items only the context row part remains.
            sb.append(this.ContextTextId.toString()).append(',').append(this.OtherText);

            this._dataSource.setExtraEndItems(sb.toString(), mappings);
        }

        // Called in every mode; null extra items are passed through as given.
        this._dataSource.setExtraItems(this._extraItems, mappings);
    }

    public void setEnableConfirmationMode(boolean enableConfirmation) throws LibraryException {
        this._enableConfirmation = enableConfirmation;
        // The button state is updated at once; it is a no-op while confirmation is off.
        this.updateConfirmationButton();
    }

    public void setExtraItems(String extraItems) {
        this._extraItems = extraItems;
    }

    /**
     * The extension receives the same value; null counts as not required in validation.
     */
    public void setHardRequired(Boolean hardRequired) {
        this._controlExtension.setRequired(hardRequired);
        this._hardRequired = hardRequired;
    }

    public void setListType(ComboBoxContentFactory.ListType listType) {
        this._listType = listType;
    }

    public void setMultiChoice(boolean multiChoice) throws LibraryException {
        // Turning multi-choice on forces confirmation; turning it off leaves confirmation as it
        // is.
        this._isMultiChoice = multiChoice;

        if (this._isMultiChoice) {
            this.setEnableConfirmationMode(true);
        }
    }

    public void setMultiChoiceMode(boolean isMultiChoice) throws LibraryException {
        // Same effect as setMultiChoice.
        this.setMultiChoice(isMultiChoice);
    }

    public void setReadOnly(boolean readOnly) {
        // Read only when the content list is built.
        this._readOnly = readOnly;
    }

    /**
     * Select the first item automatically whenever list is not empty.
     */
    public void setSelectedFirstAlways(boolean selectFirstAlways) {
        this._selectFirstItemAlways = selectFirstAlways;
    }

    /**
     * While no rows are loaded, a null list is ignored and other values are added to the queue.
     */
    public void setSelectedObjectList(ArrayList<Object> idCollection) throws Exception {
        // While no rows are loaded, values are queued in _initialSelectedValue and applied on the
        // next refresh.
        if (this.isDataSourceEmpty()) {
            if (idCollection != null)
                this._initialSelectedValue.addAll(idCollection);
        } else {
            // With rows loaded the ids are applied now and the control is updated.
            this._dataSource.setSelectedSingleKeyValues(idCollection);
            this.updateSelectedValues();
        }
    }

    public void setSelectedValue(Integer id) throws Exception {
        if (this.isDataSourceEmpty()) {
            // Queued even if null; used by the next refresh that finds no other ids.
            this._initialSelectedValue.add(id);
        } else {
            // Selects by id under _valueMapping, then pushes the result to the control.
            this._dataSource.setSelectedIdItem(id, this._valueMapping);
            this.updateSelectedValues();
        }
    }

    /**
     * Empty when there is no data source, no item table, or the table has zero rows.
     */
    private boolean isDataSourceEmpty() {
        return this._dataSource == null ||
                this._dataSource.getItems() == null ||
                this._dataSource.getItems().totalRowCount() == 0;
    }

    @Deprecated
    public void removeSelection() {
        // Clears the selection shown by the content view only.
        this._contentView.removeSelection();
    }

    public void setSelectFirstItemIfOnlyOne(boolean selectFirstItemIfOnlyOne) {
        // Used by autoSelect: with exactly one row, that row is picked.
        this._selectFirstItemIfOnlyOne = selectFirstItemIfOnlyOne;
    }

    public void setSupportValidation(boolean supportValidation) {
        this._supportValidation = supportValidation;
    }

    public void setValueMapping(String keyMapping) {
        // Sets the key column used for ids, selection and validation; set it before setDataSource.
        this._valueMapping = keyMapping;
    }

    private void updateComboBox() throws Exception {
        // A hard label replaces the selected item text on the control; the change callback runs in
        // both cases.
        if(this._hardLabelText == null)
            this._control.updateSelectedItems();
        else
            this._control.setText(this._hardLabelText);

        this.selectedChangedCollection();
    }

    /**
     * Example in context text mode: context row selected with empty text gives disabled, with
     * "abc" enabled; any other row is enabled when its value is not null.
     */
    private void updateConfirmationButton() throws LibraryException {
        if (this._enableConfirmation) {
            boolean enabled = false;

            if (this._dataSource != null && this._dataSource.getSelectedItemCount() > 0 ) {
                if (this._contextTextEnabled) {
                    Integer id = (Integer)this.getSelectedObject();

                    if(ContextTextId.equals(id))
                        enabled = this._contextText != null && this._contextText.length() > 0;
                    else
                        enabled = id != null;
                } else
                    enabled = true;

            }

            // Called only in confirmation mode; otherwise the button is left unchanged.
            this._contentView.enableAcion(enabled);
        }
    }

    private void updateContextTextEnable() throws LibraryException {
        // Only confirmation mode shows the context text input.
        if (this._enableConfirmation) {
            boolean enabled = this.isContextTextRowSelected();

            this._contentView.enableContextText(enabled);
        }
    }

    public void updateSelectedValues() throws Exception {
        // Only a ComboBox instance is updated; other IComboBox implementations get no update here.
        if (this._control instanceof ComboBox) {
            this.updateComboBox();
        }
    }

    public Object getInitialSelectedValue() {
        // Returns the live queue, typed as Object.
        return this._initialSelectedValue;
    }

    public void clearSelection() throws Exception {

        // With no rows only the queue is emptied; otherwise the selection is cleared and the item
        // pick path runs.
        if(this.isDataSourceEmpty()) {
            this._initialSelectedValue.clear();
        }
        else {
            this._dataSource.clearSelectedItems();
            // Without confirmation this closes the content and updates the control; it also reruns
            // validation.
            this.handleItemSelected();
        }
    }

    @Deprecated
    public void setHardLabelText(String hardLabelText) {
        // The text is shown at once and kept by updateComboBox instead of the selected item text.
        this._hardLabelText = hardLabelText;
        this._control.setText(hardLabelText);
    }

    @Deprecated
    public void reloadContentList() {
        // Forwards the reload to the content view.
        this._contentView.reloadContentList();
    }

    @Deprecated
    public boolean isInitilized() {
        // True whenever no refresh is in progress, including before the first refresh.
        return !this._isRefreshing;
    }

    public void addBusinessFilter(IControl control) {
        // Read when the content list is first built, so add controls before the first open.
        this._businessFilterControls.add(control);
    }

    public Iterator<IColumnInfo> getColumnIterator() {
        // Iterates the columns held by the content view.
        return this._contentView.getColumnIterator();
    }

    public void refreshColumns() throws Exception {
        // Refreshes columns in the content view.
        this._contentView.refreshColumns();
    }

    public void updateAvailableFilters() throws Exception {
        // Refreshes the filters the content view offers.
        this._contentView.updateAvailableFilters();
    }

    private void handleClearClicked() throws Exception {
        // Order matters: the selection is cleared, the content reset, the control updated, then
        // the content closed.
        this._dataSource.clearSelectedItems();
        this._contentView.clear();
        this.updateSelectedValues();
        this._contentView.close();
    }

    private void updateClearButton() {
        if(this._dataSource != null) {
            // The clear button is enabled only while some row is selected; nothing changes without
            // a data source.
            boolean hasSelected = this._dataSource.getSelectedItemCount() > 0;
            this._contentView.enableClearButton(hasSelected);
        }
    }

    public void setEnableClear(boolean enableClear) {
        // Lets the content view show or hide its clear button.
        this._contentView.setEnableClear(enableClear);
    }

    /**
     * Returns the mapping set by setColumnMapping.
     */
    public String getDisplayValueMapping() {
        return this._displayValueMapping;
    }

    public String getValueMapping() {
        // Returns the mapping set by setValueMapping.
        return this._valueMapping;
    }

    public String getSelectedText() throws LibraryException {
        // Display text of the first selected row, or null when nothing is selected; the data
        // source must be set.
        List<DataRow> list = this._dataSource.getSelectedItems();
        return list.size() > 0 ?
                list.get(0).getValueAsString(this._displayValueMapping) :
                null;
    }

    @Deprecated
    public void setCustomValue(String customValue) {
        // Forwards the custom value to the content view.
        this._contentView.setCustomValue(customValue);
    }

    public void setCanBeRefreshed(boolean canBeRefreshed) {
        // When false, refresh reloads data but does not update the control.
        this._canBeRefreshed = canBeRefreshed;
    }

    public void setListStyle(Integer listStyle) {
        // Read only when the content list is built.
        this._listStyle = listStyle;
    }

    public void setOnCancelClikListener(View.OnClickListener onCancelClick) {
        // Uses the same content view setter that initialize uses for the built-in cancel listener.
        this._contentView.setOnCancelClickListener(onCancelClick);
    }

    public void setWindowIcon(Drawable icon) {
        // Forwards the icon to the content view for its window.
        if(this._contentView != null)
            this._contentView.setWindowIcon(icon);
    }
}

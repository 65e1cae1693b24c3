/*
 * Builds and drives the warehouse document list screen: onCreate sets up columns, menus,
 * multi-selection, sorting and remembered filters according to the application variant, then loads
 * and filters the list. From the selected rows the screen can start a trade document or a WZ
 * document, each after a validation pass. That pass fills a StringBuffer with the first failure
 * message, which is shown in a warning dialog. The storekeeper variant can also delete a document
 * through a chain of confirmation dialogs that share the _document field. showCard opens one
 * document for editing or read-only review, summarize totals net and gross values per document
 * type, and PrepareSrvDocDelQuery builds the SQL that flags approved documents for remote
 * deletion.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class WarehouseDocumentListActivity extends BaseListDocumentActivity {
    private static final String CreateTradeDocument = "Utwórz dokument handlowy";
    private static final String ErrorCannotCreateINvoiceDocument = "Z dokumentu Magazyn wydał nie można utworzyć dokumentu handlowego.";
    private static final String ErrorCannotCreateINvoiceDocumentFromPW = "Z dokumentu PW nie można utworzyć dokumentu handlowego.";
    private static final String MsgWarningOnlyZO = "Musisz wybrać tylko dokumenty ZO.";
    /**
     * Declared as Object but only passed to StringBuffer.append(Object), which appends the
     * string's own text.
     */
    private static final Object ErrorTextDifferentCustomers = "Wybrane dokumenty wystawione są na różnych kontrahentów.";
    private static final Object ErrorTextWrongStatus = "Niektóre wybrane dokumenty zostały już wyreplikowane.";
    private static final Object ErrorTextHasTradeDocument = "Niektóre wybrane dokumenty są już powiązane z dokumentami handlowymi.";
    /**
     * Shared by the delete chain: the yes handler of the question dialog sets it, and showWarning
     * and both handlers of the linked-documents dialog read it, so the dialogs always act on the
     * document chosen by the last confirmation.
     */
    private Document _document;
    /**
     * Toolbar item for creating a trade document. It is added hidden and only becomes visible when
     * _onSelectionModeClick turns on multi-selection mode outside the storekeeper variant.
     */
    private MenuItem _createTradeDocumentMenuItem = null;
    /**
     * Column layout taken from _columnsCreator after the variant-specific columns are added, then
     * handed to initializeList.
     */
    private ColumnsData cData = null;
    /**
     * Container data the application stored under the WarehouseDocument window key, passed to
     * initializeList and reused when the list is refreshed after a delete.
     */
    private EntityData eData = null;
    /**
     * Decodes the remembered filter values that onCreate reads back from preferences as JSON.
     */
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first, because the code below uses _listView, _columnsCreator
        // and pManager.
        super.onCreate(savedInstanceState);
        setActivityName("WarehouseDocumentListActivity");
        String title;

        // The variant is read once here and picks the title: the stocktaking variants show
        // "Dokumenty ST" and every other variant shows "Dokumenty magazynowe".
        ApplicationVariant applicationVariant = Variant.getVariant();
        if ((applicationVariant == ApplicationVariant.MobileStocktakingBest)
                || (applicationVariant == ApplicationVariant.MobileStocktakingSoftlab)) {
            title = "Dokumenty ST";
        } else {
            title = "Dokumenty magazynowe";
        }

        setWindowTitle(title);

        try {
            _createTradeDocumentMenuItem = new MenuItem();

            _createTradeDocumentMenuItem.setImage(getResources().getDrawable(R.drawable.ico_add_document));
            _createTradeDocumentMenuItem.setName(CreateTradeDocument);
            _createTradeDocumentMenuItem.setEnabled(true);
            _createTradeDocumentMenuItem.setVisible(false);
            _createTradeDocumentMenuItem.setOnClickListener(_createTradeClicked);
            // The item is added even though it starts hidden, so toggling selection mode only has
            // to change its visibility.
            _listView.addControl(_createTradeDocumentMenuItem, new ControlLayoutInfo(9, 1));

            _listView.setTitle(title);
            // documentSummary becomes true only when the ShowPriceViewOnDocumentDetail parameter
            // equals 4, and in that case the net and gross columns are left out. If reading the
            // parameter throws, the error is printed and the flag stays false, so the columns are
            // still added.
            boolean documentSummary = false;
            try {
                Integer showPriceViewOnDocumentDetail = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
                if (showPriceViewOnDocumentDetail != null && showPriceViewOnDocumentDetail.equals(4)) {
                    documentSummary = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ColumnAttributes columnAttributes;
            // Extra columns are added only for the trader and storekeeper variants. The other
            // variants keep whatever columns _columnsCreator already holds.
            if (Variant.getVariant() == ApplicationVariant.MobileTrader || Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {

                ColumnAttributes ca = _columnsCreator.addTextColumn("Name", "Kontrahent", 3, FieldType.String,
                        -1, "Number", false, false, null,
                        null, 0, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes();
                ca.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

                if (!documentSummary) {
                    columnAttributes = _columnsCreator.addTextColumn(
                            "WorthNet", "Netto:", 2, FieldType.Decimal,
                            -1, "Number", true,
                            false, null, 8.0f, 1, false, false, "C").getColumnAttributes();
                    columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
                    columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

                    columnAttributes = _columnsCreator.addTextColumn(
                            "WorthGross", "Brutto:", 3, FieldType.Decimal,
                            -1, "Number", true,
                            false, null, 8.0f, 1, false, false, "C").getColumnAttributes();
                    columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
                    columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
                }

                // The invoice-number column is skipped for the storekeeper variant. For the others
                // it carries HideIfEmpty, so rows without a source document show nothing there.
                if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper)
                    _columnsCreator.addTextColumn("SourceDocNumber", "Faktura:", 4, FieldType.String,
                                    -1, "Number", true, true, null,
                                    8.0f, null, false, false, null, ColumnType.Text)
                            .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));

            }

            // Read after every column has been added, because cData is the snapshot passed to
            // initializeList.
            cData = _columnsCreator.getColumnsData();

            // Restricts the list to the warehouse document types before the business filters are
            // prepared and the list is initialised.
            setDocumentTypeList(getDocumentTypeList(DocumentListType.WarehouseList));

            prepareBusinessFilters();

            eData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.WarehouseDocument.getValue());

            // Multi-selection is only available in the trader and storekeeper variants. Everywhere
            // else the selection-mode listener below has no multi mode to switch into.
            enabledMultiSelection(applicationVariant == ApplicationVariant.MobileTrader || applicationVariant == ApplicationVariant.MobileStorekeeper);
            setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);

            // The flags are OR-combined bit options. The override further down adds the
            // trade-document, WZ and, for the storekeeper, delete entries on top of them.
            createDocumentsContextMenu(MENU_ITEM_PRINT | MENU_ITEM_EMAIL | MENU_ITEM_COPY);
            initializeList(new RepositoryIdentity(RepositoryType.WarehouseDocumentList.getValue()), 1, cData, eData);

            // These column names are remembered per activity name, so the user's column choices
            // come back on the next visit.
            ArrayList<String> rememberChoicesColumns = new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Name"));
            _listView.setRememberChoicesOptions(_activityName, rememberChoicesColumns);


            // The sort column and direction are stored under keys prefixed with the activity name.
            // A stored direction of -1 falls back to newest first by CreateDate.
            String sortedColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortType = pManager.getInt(_activityName + "sortedDirection");

            if (sortType != -1)
                sort(sortedColumn, SortDirection.getType(sortType));
            else
                sort("CreateDate", SortDirection.Descending);

            ArrayList<String> listFilterFromOptions = new ArrayList<String>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));

            _listView.setRememberFilterChoicesOptions(_activityName, listFilterFromOptions);

            // One-time default for the storekeeper: only while the "defaultFilterValuesBinded"
            // preference is still an empty string, the flag is set to "true" and a status filter
            // for the two listed statuses is seeded. Later starts skip this block.
            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                if (Objects.equals(pManager.getString("defaultFilterValuesBinded"), "")) {
                    pManager.putString("defaultFilterValuesBinded", "true");

                    ArrayList<Object> filterValues = new ArrayList<Object>();
                    filterValues.add("Odebrany do weryfikacji");
                    filterValues.add("Nowy");

                    FilterValue fv = new FilterValue(filterValues);
                    FilterOperation fo = FilterOperation.IsContainedIn;

                    HashMap<FilterOperation, FilterValue> filterFieldToAdd = new HashMap<FilterOperation, FilterValue>();

                    filterFieldToAdd.put(fo, fv);
                    _savedFilterMap.put("StatusOpis", filterFieldToAdd);
                }
            }


            // Remembered date filters are stored as JSON arrays of two date strings. They are
            // parsed back with this English month-name pattern, and a string in another shape
            // makes parse throw into the outer catch.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            // All three preference keys are the activity name plus "chosenFilter" plus the column
            // name. An empty string means no remembered filter for that column.
            String statusFromPreferences = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String dateCreationFromPreferences = pManager.getString(_activityName + "chosenFilterCreateDate");
            String dateIssueFromPreferences = pManager.getString(_activityName + "chosenFilterIssueDate");

            // Runs after the storekeeper default, so a remembered status filter replaces the
            // default entry under the same "StatusOpis" key.
            if (!Objects.equals(statusFromPreferences, "")) {
                ArrayList<Object> filterValues = gson.fromJson(statusFromPreferences, ArrayList.class);

                FilterValue fv = new FilterValue(filterValues);
                FilterOperation fo = FilterOperation.IsContainedIn;

                HashMap<FilterOperation, FilterValue> filterFieldToAdd = new HashMap<FilterOperation, FilterValue>();

                filterFieldToAdd.put(fo, fv);
                _savedFilterMap.put("StatusOpis", filterFieldToAdd);
            }

            if (!Objects.equals(dateCreationFromPreferences, "")) {
                // Element 0 is the lower bound and element 1 the upper bound of the Between
                // filter, and both must be strings before the parse below.
                Object[] filterValues = gson.fromJson(dateCreationFromPreferences, Object[].class);

                filterValues[0] = formatter.parse((String) filterValues[0]);
                filterValues[1] = formatter.parse((String) filterValues[1]);

                FilterValue fv = new FilterValue(filterValues);
                // Date-only format, so the range compares calendar days.
                fv.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation fo = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterFieldToAdd = new HashMap<FilterOperation, FilterValue>();

                filterFieldToAdd.put(fo, fv);
                _savedFilterMap.put("CreateDate", filterFieldToAdd);
            }

            // Same decoding as the creation-date filter, applied to the issue date.
            if (!Objects.equals(dateIssueFromPreferences, "")) {
                Object[] filterValues = gson.fromJson(dateIssueFromPreferences, Object[].class);

                filterValues[0] = formatter.parse((String) filterValues[0]);
                filterValues[1] = formatter.parse((String) filterValues[1]);

                FilterValue fv = new FilterValue(filterValues);
                fv.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation fo = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterFieldToAdd = new HashMap<FilterOperation, FilterValue>();

                filterFieldToAdd.put(fo, fv);
                _savedFilterMap.put("IssueDate", filterFieldToAdd);
            }

            // The collected filters are handed to the list before filter() runs, so the first load
            // is already filtered.
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();

            // Fallback: if the remembered filters leave no rows, all filters are cleared and the
            // list is filtered again, so the screen never opens empty because of stale choices.
            if (_listView.getCustomAdapter().getCount() == 0) {
                _listView.clearFilters();
                _listView.filter();
            }
        } catch (Exception ex) {
            // Any failure during setup, including a date that fails to parse, is passed to the
            // shared exception handler rather than stopping the activity.
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    protected void createDocumentsContextMenu(int option) throws Exception {
        // The base entries for print, e-mail and copy are created first, and the entries below are
        // appended after them.
        super.createDocumentsContextMenu(option);

        ContextMenuItem contextMenuCreateTradeDocument = new ContextMenuItem(this);
        contextMenuCreateTradeDocument.setText(CreateTradeDocument);
        contextMenuCreateTradeDocument.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        // Uses the same validation and creation path as the toolbar item, so both entry points
        // behave the same way.
        contextMenuCreateTradeDocument.setOnItemClicked(_onContextMenuCreateTradeDocClicked);
        addContextMenuItem(contextMenuCreateTradeDocument);

        ContextMenuItem contextMenuItemCreateWZ = new ContextMenuItem(this);
        contextMenuItemCreateWZ.setText("Utwórz dokument WZ");
        contextMenuItemCreateWZ.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        // The clicked position is ignored, and the WZ path works on the list's selected rows.
        contextMenuItemCreateWZ.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int position) throws Exception {
                prepareZoForWzDocumentsCollection();
            }
        });
        addContextMenuItem(contextMenuItemCreateWZ);

        // Only the storekeeper variant gets a delete entry. Failures are logged with the message
        // and then passed to the exception handler.
        if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
            ContextMenuItem contextMenuItemDelete = new ContextMenuItem(this);
            contextMenuItemDelete.setText("Usuń");
            contextMenuItemDelete.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
            contextMenuItemDelete.setOnItemClicked(new OnItemClicked() {
                @Override
                public void itemClicked(int position) throws Exception {
                    try {
                        askForDeleteDoc();
                    } catch (Exception e) {
                        String s = "Błąd w trakcie usuwania " + e.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick " + s);

                        ExceptionHandler.handleException(e);
                    }
                }
            });
            addContextMenuItem(contextMenuItemDelete);
        }
    }

    /**
     * Yes handler of the delete question. It loops over every selected row, but each pass
     * overwrites _document, so only the last selected row's document goes through the checks. A
     * document that cannot be deleted shows its own message. A DocumentTradeBL whose linked
     * warehouse documents can be removed opens a second dialog. Any other document is unlinked
     * from its warehouse documents, deleted and persisted, and then the list is refreshed.
     */
    private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            Integer customerId = null;
            final List<DataRow> s = _listView.getSelectedItems();

            for (DataRow item : s) {
                Integer id = item.getValueAsInt("DocumentId");
                if (customerId == null) {
                    customerId = item.getValueAsInt("CustomerId");
                }

                _document = Document.find(id, DocumentContextType.WarehouseDocument);
            }

            try {
                // If no row was selected, _document keeps its previous value, which is null on the
                // first use.
                if (_document != null) {
                    if (_document.checkIfCanBeDeleted()) {
                        if (_document instanceof DocumentTradeBL && _document.isWarehouseDocumentsPossibleToRemove()) {
                            showDeleteWarehouseDocumentDialog();
                        } else {
                            _document.disconnectWarehouseDocuments();

                            deleteDocument(_document);
                            _listView.refresh(eData);

                        }

                    } else {
                        // Passes a null listener, so the warning only offers the back button
                        // labelled from R.string.BackText.
                        showWarning(null, getResources().getString(R.string.BackText));
                    }

                }
            } catch (Exception ex) {
                String s2 = "Błąd w trakcie pytania o usuwanie " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete " + s2);

                ExceptionHandler.handleException(ex);

            }

            // Returns true on every path, including after a handled exception.
            return true;
        }
    };

    /**
     * Entry point of the delete chain. The question dialog calls _deleteCustomerYesClick on "Tak,
     * usuń" and nothing on "Nie".
     */
    private void askForDeleteDoc() throws Exception {
        QuestionDialog questionDialog = new QuestionDialog("Tak, usuń", "Nie");
        questionDialog.showDialog(this, "Potwierdzenie usunięcia", "Czy na pewno chcesz usunąć ten dokument?", _deleteCustomerYesClick, null);
    }

    /**
     * Shows a dialog only when _document is set and its message is non-empty. Otherwise nothing
     * appears.
     */
    private void showWarning(final OnClickListener onClickListener, final String cancelLabel) throws Exception {
        if (_document != null) {
            if (_document.getMessage().length() > 0) {
                showMessageDialog("Ostrzeżenie", _document.getMessage(), onClickListener, cancelLabel, R.drawable.toast_warning_ico);
            }
        }
    }

    /**
     * A null document is skipped. deleteDocument runs before persist, so the change is marked
     * first and then saved.
     */
    private void deleteDocument(Document document) throws Exception {
        if (document != null) {
            document.deleteDocument();
            document.persist();
        }
    }

    /**
     * Created lazily on first use and then reused. createDialog is called again on every show to
     * reset its title and text.
     */
    private MessageDialog _dialogDeleteWarehouseDocument = null;

    /**
     * Asks whether the linked warehouse documents should be removed too. Both buttons go on to
     * delete _document, and they differ only in whether the links are cut first.
     */
    private void showDeleteWarehouseDocumentDialog() throws Exception {
        if (_dialogDeleteWarehouseDocument == null)
            _dialogDeleteWarehouseDocument = new MessageDialog();

        _dialogDeleteWarehouseDocument.createDialog(this, "Ostrzeżenie", "Czy usunąć powiązane dokumenty magazynowe?");

        _dialogDeleteWarehouseDocument.setCancelButtonText("Nie");
        _dialogDeleteWarehouseDocument.setActionButtonText("Tak");
        _dialogDeleteWarehouseDocument.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener);

        _dialogDeleteWarehouseDocument.showDialog();
    }

    /**
     * "Tak": closes the dialog and deletes _document without calling disconnectWarehouseDocuments,
     * which leaves the linked warehouse documents to Document.deleteDocument.
     */
    private OnClickListener _confirmDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        public boolean onClick(View view) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();

                deleteDocument(_document);

            } catch (Exception ex) {
                String s = "Błąd w trakcie potwierdzenia usuwania dokumentu magazynowego " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener " + s);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * "Nie": closes the dialog, cuts the links to the warehouse documents, and then deletes
     * _document.
     */
    private OnClickListener _dontDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        public boolean onClick(View view) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();

                if (_document != null)
                    _document.disconnectWarehouseDocuments();

                deleteDocument(_document);

                return true;
            } catch (Exception ex) {
                String s = "Błąd w trakcie anulowania usuwania dokumentu magazynowego " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener " + s);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Switches selection mode, then sets visibility from the new mode. In multi mode print, copy,
     * mail and (outside the storekeeper variant) create-trade show, while new, delete-on-server
     * and summarise hide. Single mode reverses this.
     */
    private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                handleSelectionMode();
                setVisiblePrintMenuItem(isMultiSelectionMode());
                setVisibleCopyMenuItem(isMultiSelectionMode());
                setVisibleMailMenuItem(isMultiSelectionMode());

                if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper)
                    _createTradeDocumentMenuItem.setVisible(isMultiSelectionMode());

                setVisibleNewMenuItem(!isMultiSelectionMode());
                setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                setVisibleSummariseMenuItem(!isMultiSelectionMode());

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };
    /**
     * Toolbar counterpart of the context-menu trade-document entry. Errors go to the shared
     * handler.
     */
    private View.OnClickListener _createTradeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                prepareWarehouseDocumentsCollection();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    private OnItemClicked _onContextMenuCreateTradeDocClicked = new OnItemClicked() {
        public void itemClicked(final int position) throws Exception {
            prepareWarehouseDocumentsCollection();
        }
    };

    /**
     * Gathers the selected rows' documents, loaded in the trade-document context, takes the
     * customer from the first row, and validates them. On success it starts trade document
     * creation and empties the selected-rows list. On failure it shows the first validation
     * message.
     */
    protected void prepareWarehouseDocumentsCollection() throws Exception {
        Integer customerId = null;
        List<Document> docs = new ArrayList<Document>();

        final List<DataRow> s = _listView.getSelectedItems();

        for (DataRow item : s) {
            Integer id = item.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = item.getValueAsInt("CustomerId");
            }

            docs.add(Document.find(id, DocumentContextType.TradeDocument));
        }

        StringBuffer description = new StringBuffer();

        if (this.validateWarehouseDocumentsCollection(docs, description))
        {
            createTradeDocument(docs, customerId);
            s.clear();
        }
        else
        {
            showWarningDialog(description.toString());
        }
    }

    /**
     * WZ path. In multi-selection mode every selected row must be a ZO order, otherwise a warning
     * is shown and nothing else happens. In single mode this check is skipped. The documents are
     * then loaded in the warehouse context, validated, and passed on to createWZDocument.
     */
    private void prepareZoForWzDocumentsCollection() throws Exception {
        Integer customerId = null;
        List<Document> docs = new ArrayList<Document>();

        final List<DataRow> s = _listView.getSelectedItems();

        if (isMultiSelectionMode() == true && getOnlyZoTypeOfDocuments(s) == false)
        {
            showWarningDialog(MsgWarningOnlyZO);
            return;
        }

        for (DataRow item : s) {
            Integer id = item.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = item.getValueAsInt("CustomerId");
            }

            docs.add(Document.find(id, DocumentContextType.WarehouseDocument));
        }

        StringBuffer description = new StringBuffer();

        if (this.validateOrderForWzDocumentsCollection(docs, description))
        {
            createWZDocument(docs, customerId);
            s.clear();
        }
        else
        {
            showWarningDialog(description.toString());
        }
    }

    /**
     * Returns true only for a non-empty list where every row's Type equals the ZO type value. It
     * stops at the first other type, and an empty list returns false because hasZoDocument never
     * gets set.
     */
    private boolean getOnlyZoTypeOfDocuments(List<DataRow> lstDataRow) throws NumberFormatException, LibraryException {
        boolean hasZoDocument = false;
        for (DataRow dataRow : lstDataRow) {
            Integer type = dataRow.getValueAsInt("Type");
            if (!type.equals(DocumentType.ZamowienieOdb.getValue())) {
                return false;
            }
            hasZoDocument = true;
        }
        return hasZoDocument;
    }

    /**
     * Checks each order in turn and returns false at the first failure, after appending one
     * message. The checks are: an allowed status, not received for edit, no existing warehouse
     * document, an external status that still allows completion, and the same customer as the
     * first order. An empty list returns false with "Nie wybrano żadnych dokumentów.".
     */
    private boolean validateOrderForWzDocumentsCollection(List<Document> documents, StringBuffer description) throws Exception
    {
        boolean isProperDocumentType = false;
        if (documents.size() > 0) {
            Boolean canRealizeReplicatedOrderDocumentToWarehouse = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);

            Integer lastCustId = null;
            boolean isCorrectStatus = false;

            for (Document document : documents) {
                // The parameter lets any status pass this first gate. Without it only new,
                // verified and received-for-edit orders pass.
                isCorrectStatus = (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew
                        || DocumentStatus.getType(document.getStatus()) == DocumentStatus.KRVerified
                        || DocumentStatus.getType(document.getStatus()) == DocumentStatus.KReceivedForEdit
                        || canRealizeReplicatedOrderDocumentToWarehouse == true);

                if (isCorrectStatus == false) {
                    isProperDocumentType = isCorrectStatus;
                    description.append(ErrorTextWrongStatus);

                    return isProperDocumentType;
                }

                // A received-for-edit order passes the gate above but is always rejected here. For
                // example, with the parameter off, such an order reaches this line and produces
                // the "verify the order first" message.
                isProperDocumentType = (DocumentStatus.getType(document.getStatus()) != DocumentStatus.KReceivedForEdit);
                if (isProperDocumentType == false) {
                    description.append("Przed utworzeniem dokumentu WZ zweryfikuj zamówienie.");
                    return isProperDocumentType;
                }

                isProperDocumentType = (document.ifExistsRelatedWarehouseDocument() == false);
                if (isProperDocumentType == false) {
                    description.append("Dla niektórych wybranych dokumentów zostały już utworzone dokumenty magazynowe.");
                    return isProperDocumentType;
                }

                isProperDocumentType = document.ifCorrectDocStatusExtId();

                if (isProperDocumentType == false) {
                    description.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                    return isProperDocumentType;
                }

                // The first document sets the reference customer, and it keeps the true left by
                // the previous check. Each later document must match it: for customers 7, 7, 9 the
                // third fails with ErrorTextDifferentCustomers.
                if (lastCustId == null) {
                    lastCustId = document.getCustomerId();
                } else if (lastCustId.compareTo(document.getCustomerId()) == 0) {
                    isProperDocumentType = true;
                } else {
                    isProperDocumentType = false;
                }

                if (isProperDocumentType == false) {
                    description.append(ErrorTextDifferentCustomers);
                    return isProperDocumentType;
                }

            }
        } else {
            description.append("Nie wybrano żadnych dokumentów.");
        }
        return isProperDocumentType;
    }

    /**
     * Prepares the document editor to build a WZ document. It passes the WZ type value with its
     * label, the customer, the source orders and an OnlyHeader flag, then opens the editor only if
     * DocumentAccess allows a new WZ. Otherwise it shows the refusal text as a toast. An empty
     * list does nothing.
     */
    private void createWZDocument(List<Document> documents,
                                  Integer customerId) {
        if (documents.size() > 0) {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData containerData = new EntityData();

            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            containerData.setValue(documentCreateEntity, "DocumentCreate", new String[] {Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne"});
            containerData.setValue(customerEntity, "CustomerId", customerId);
            containerData.setValue(documentCreateEntity, "RelatedDocumentsList", documents);
            containerData.setValue(documentCreateEntity, "OnlyHeader", Boolean.TRUE);

            try {
                StringBuffer errorMessage = new StringBuffer();


                // canCreateNewDocument writes its reason into errorMessage, which is why the
                // buffer is created before the call.
                if (DocumentAccess.canCreateNewDocument(DocumentType.Wz.getValue(), errorMessage)) {
                    app.addContainerData(WindowType.DocumentEdit.getValue(), containerData);
                    app.startActivity(WindowType.DocumentEdit);
                } else {
                    showToast(errorMessage.toString());
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            // Set whether the editor opened or the toast was shown, marking the list as changed.
            _isDataChanged = 1;
        }
    }

    /**
     * Same early-return pattern as the WZ validation, for warehouse documents turning into a trade
     * document. MW and PW documents are refused, and the status must be new unless the replication
     * parameter allows otherwise. The document must not already be linked to a trade document, and
     * every document must share the first document's customer. An empty list returns false with
     * the "no documents selected" message.
     */
    private boolean validateWarehouseDocumentsCollection(List<Document> documents, StringBuffer description) {
        boolean isProperDocumentType = false;
        if (documents.size() > 0) {
            Boolean canRealizeReplicatedWarehouseDocumentToTrade = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedWarehouseDocumentToTrade, false);

            Integer lastCustId = null;
            boolean isCorrectStatus = false;

            for (Document document : documents) {
                // Document types are checked before status, so an MW or PW document reports its
                // type message even if its status is also wrong.
                isProperDocumentType = (document.getType() != DocumentType.Mw.getValue());
                if (isProperDocumentType == false) {
                    description.append(ErrorCannotCreateINvoiceDocument);
                    return isProperDocumentType;
                }

                isProperDocumentType = (document.getType() != DocumentType.PW.getValue());
                if (isProperDocumentType == false) {
                    description.append(ErrorCannotCreateINvoiceDocumentFromPW);
                    return isProperDocumentType;
                }

                isCorrectStatus = (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew
                        || canRealizeReplicatedWarehouseDocumentToTrade == true);

                if (isCorrectStatus == false) {
                    isProperDocumentType = isCorrectStatus;
                    description.append(ErrorTextWrongStatus);

                    return isProperDocumentType;
                }

                isProperDocumentType = (document.isConnectedToTradeDocument() == false);

                if (isProperDocumentType == false) {
                    description.append(ErrorTextHasTradeDocument);
                    return isProperDocumentType;
                }

                if (lastCustId == null) {
                    lastCustId = document.getCustomerId();
                } else if (lastCustId.compareTo(document.getCustomerId()) == 0) {
                    isProperDocumentType = true;
                } else {
                    isProperDocumentType = false;
                }

                if (isProperDocumentType == false) {
                    description.append(ErrorTextDifferentCustomers);
                    return isProperDocumentType;
                }

            }
        } else {
            description.append("Nie wybrano żadnych dokumentów.");
        }
        return isProperDocumentType;
    }

    /**
     * Hands the trade document type list, the customer, the OnlyHeader flag and the source
     * documents to the ContainerDialog window and starts it. Unlike the WZ path, no
     * creation-rights check is made here. An empty list does nothing.
     */
    private void createTradeDocument(List<Document> documents, Integer customerId) {
        if (documents.size() > 0) {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData containerData = new EntityData();

            Entity documentTypeEntity = new Entity(EntityType.DocumentType.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            containerData.setValue(documentTypeEntity, "DocumentType", getDocumentTypeList(DocumentListType.TradeList));
            containerData.setValue(customerEntity, "CustomerId", customerId);
            containerData.setValue(documentTypeEntity, "OnlyHeader", Boolean.TRUE);
            containerData.setValue(documentTypeEntity, "RelatedDocumentsList", documents);

            app.addContainerData(WindowType.ContainerDialog.getValue(), containerData);
            app.startActivity(WindowType.ContainerDialog);

            _isDataChanged = 1;
        }
    }

    /**
     * Otwarcie edycji lub podglądu wybranego dokumentu.
     */
    @Override
    public void showCard() {
        // cardWasOpened keeps a second card from opening while one is already open, and it is
        // reset to false if anything here throws. Only the first selected row is used. A document
        // that fails canDocumentEdit shows its message as a toast instead.
        final List<DataRow> s = _listView.getSelectedItems();
        try {
            if (!cardWasOpened && s.size() > 0) {
                final DataRow item = s.get(0);
                final Integer documentId = item.getValueAsInt("DocumentId");
                Document document = Document.find(documentId);
                if (!document.canDocumentEdit()) {
                    if (document.getMessage().length() > 0) {
                        showToast(document.getMessage());
                    }
                } else {
                    cardWasOpened = true;
                    WaproMobileApplication app = (WaproMobileApplication) getApplication();
                    EntityData containerData = new EntityData();

                    // Editable documents open in the editor with the warehouse document context.
                    // Read-only ones open the document card in review mode on the fake summary
                    // step, with the result request code DOCUMENT_SUMMARY. Both paths post true to
                    // the replication-blocked flag before starting the window.
                    if (!document.isReadOnly()) {
                        Entity documentEntity = new Entity(EntityType.DocumentEdit.getValue());

                        containerData.setValue(documentEntity, "DocumentId", documentId);
                        containerData.setValue(documentEntity, "DocumentContext", DocumentContextType.WarehouseDocument.getValue());
                        WaproMobileApplication.isReplicationBlocked().postValue(true);
                        app.addContainerData(WindowType.DocumentEdit.getValue(), containerData);
                        app.startActivity(WindowType.DocumentEdit);

                        _isDataChanged = 1;
                    } else // dokument tylko do odczytu - tylko podgląd
                    {

                        Entity documentNavigationEntity = new Entity(EntityType.Document.getValue());
                        containerData.addEntityElement(documentNavigationEntity, Document.find(documentId, DocumentContextType.WarehouseDocument));
                        containerData.setValue(documentNavigationEntity, "IsReview", true);
                        containerData.setValue(documentNavigationEntity, "StepsCount", _stepsCount);
                        containerData.setValue(documentNavigationEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
                        WaproMobileApplication.isReplicationBlocked().postValue(true);
                        app.addContainerData(WindowType.DocumentCard.getValue(), containerData);
                        app.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                    }
                }
            }
        } catch (Exception e) {
            cardWasOpened = false;
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public CharSequence summarize() throws Exception {

        IDataSource dataSource = _listView.getDataSource();
        IData data;
        DataTable dataTable;
        DataRowCollection rows;

        double wzNet = 0;
        double wzGross = 0;
        double suNet = 0;
        double suGross = 0;

        double pwNet = 0;
        double pwGross = 0;
        double rwNet = 0;
        double rwGross = 0;
        double mwNet = 0;
        double mwGross = 0;

        double pzNet = 0;
        double pzGross = 0;


        // Each level of the data source chain may be null, and any null leaves every total at 0,
        // so the summary still prints with zeros.
        if (dataSource != null) {
            data = dataSource.getItems();
            if (data != null) {
                dataTable = data.getData();
                if (dataTable != null) {
                    rows = dataTable.getRows();
                    if (rows != null) {
                        Double worthNet, worthGross;
                        DocumentType docType;
                        for (DataRow row : rows.filteredIterator()) {
                            docType = DocumentType.getType(row.getValueAsInt("Type"));
                            worthNet = row.getValueAsDouble("WorthNet");
                            worthGross = row.getValueAsDouble("WorthGross");
                            if (docType == DocumentType.Wz) {
                                wzNet += worthNet != null ? worthNet : 0;
                                wzGross += worthGross != null ? worthGross : 0;
                            } else if (docType == DocumentType.RW) {
                                rwNet += worthNet != null ? worthNet : 0;
                                rwGross += worthGross != null ? worthGross : 0;
                            } else if (docType == DocumentType.PW) {
                                pwNet += worthNet != null ? worthNet : 0;
                                pwGross += worthGross != null ? worthGross : 0;
                            } else if (docType == DocumentType.PZ) {
                                pzNet += worthNet != null ? worthNet : 0;
                                pzGross += worthGross != null ? worthGross : 0;
                            } else if (docType == DocumentType.Su) {
                                suNet += worthNet != null ? worthNet : 0;
                                suGross += worthGross != null ? worthGross : 0;
                            } else if (docType == DocumentType.Mw) {
                                mwNet += worthNet != null ? worthNet : 0;
                                mwGross += worthGross != null ? worthGross : 0;
                            }
                        }
                    }
                }
            }
        }

        SpannableStringBuilder result = new SpannableStringBuilder();

        SpannableString title = new SpannableString("Wydanie zewnętrzne:");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        result.append(title);
        String txt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(wzNet, "C"), "zł",
                "brutto", ValueFormatter.getStringValue(wzGross, "C"), "zł") + "\n\n";
        SpannableString summaryBodyText = new SpannableString(txt);
        summaryBodyText.setSpan(new StyleSpan(Typeface.NORMAL), 0, summaryBodyText.length(), 0);
        result.append(summaryBodyText);

        // The services section is left out for the storekeeper variant. The other sections are
        // always printed in a fixed order, each as a bold title followed by normal-weight netto
        // and brutto lines formatted with the "C" format and the "zł" suffix.
        ApplicationVariant applicationVariant = Variant.getVariant();
        if (applicationVariant != ApplicationVariant.MobileStorekeeper) {
            title = new SpannableString("Sprzedaż usług:");
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
            result.append(title);
            txt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                    ValueFormatter.getStringValue(suNet, "C"), "zł",
                    "brutto", ValueFormatter.getStringValue(suGross, "C"), "zł") + "\n\n";
            summaryBodyText = new SpannableString(txt);
            summaryBodyText.setSpan(new StyleSpan(Typeface.NORMAL), 0, summaryBodyText.length(), 0);
            result.append(summaryBodyText);
        }


        title = new SpannableString("Magazyn wydał:");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        result.append(title);
        txt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(mwNet, "C"), "zł",
                "brutto", ValueFormatter.getStringValue(mwGross, "C"), "zł") + "\n\n";
        summaryBodyText = new SpannableString(txt);
        summaryBodyText.setSpan(new StyleSpan(Typeface.NORMAL), 0, summaryBodyText.length(), 0);
        result.append(summaryBodyText);

        title = new SpannableString("Rozchód wewnętrzny:");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        result.append(title);
        txt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(rwNet, "C"), "zł",
                "brutto", ValueFormatter.getStringValue(rwGross, "C"), "zł") + "\n\n";
        summaryBodyText = new SpannableString(txt);
        summaryBodyText.setSpan(new StyleSpan(Typeface.NORMAL), 0, summaryBodyText.length(), 0);
        result.append(summaryBodyText);

        title = new SpannableString("Przychód wewnętrzny:");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        result.append(title);
        txt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(pwNet, "C"), "zł",
                "brutto", ValueFormatter.getStringValue(pwGross, "C"), "zł");
        summaryBodyText = new SpannableString(txt);
        summaryBodyText.setSpan(new StyleSpan(Typeface.NORMAL), 0, summaryBodyText.length(), 0);
        result.append(summaryBodyText);

        title = new SpannableString("Przyjęcie zewnętrzne");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        result.append(title);
        txt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(pzNet, "C"), "zł",
                "brutto", ValueFormatter.getStringValue(pzGross, "C"), "zł");
        summaryBodyText = new SpannableString(txt);
        summaryBodyText.setSpan(new StyleSpan(Typeface.NORMAL), 0, summaryBodyText.length(), 0);
        result.append(summaryBodyText);

        return result;
    }

    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode mode) {
        String result = "";

        result =
                "UPDATE dbo_Document SET RemoteDelFlag=1 " +
                "WHERE Status=" + DocumentStatus.KApproved.getValue() + " AND RemoteDelFlag=0 AND Type IN (" +
                DocumentType.Wz.getValue() + ", " +
                DocumentType.Su.getValue() + ", " +
                DocumentType.RW.getValue() + ", " +
                DocumentType.PW.getValue() + ", " +
                DocumentType.REM.getValue() + ", " +
                DocumentType.Mw.getValue() + ")";

        return result;
    }

}

/*
 * Lists order documents (orders from recipients, orders to suppliers and offers) and turns a
 * selection of them into new documents: an invoice, a ZO order or a WZ issue. onCreate builds the
 * columns and the toolbar, restores the saved sort and filters from preferences, and builds the
 * context menus. Each create action follows one path: the prepare method reads the selected rows,
 * loads each Document, runs a validator that stops at the first failed rule, and then a create
 * method stores an EntityData in the application container and opens the DocumentEdit window. The
 * print, email and copy overrides send offers to the base-class behaviour and show an
 * order-specific submenu for other types. The submenus exist only after createDocumentsContextMenu
 * has run.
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
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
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
import java.util.Map;
import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.AdditionalPrintDocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Uses _listView, _columnsCreator, pManager, _savedFilterMap, _customerId, _activityName and
 * _isDataChanged, none of which is declared in this class. This subclass configures that shared
 * state and adds the order conversion flows on top of it.
 */
public class OrderDocumentListActivity extends BaseListDocumentActivity
{

    /**
     * Created lazily on the first menu build and then reused, so later rebuilds only register its
     * two callbacks again.
     */
    private ChooseOfferCopyManager _chooseOfferCopyManager;
    /**
     * Built by _chooseOfferCopyManager. While it is null, copySelectedDocument falls straight back
     * to the base copy.
     */
    private ContextMenu _subContextMenuOffer;
    /**
     * Null until createDocumentsContextMenu runs. While it is null, printSelectedDocuments does
     * nothing.
     */
    private ContextMenu _subContextMenuPrint;
    /**
     * Null until createDocumentsContextMenu runs. While it is null, emailSelectedDocuments does
     * nothing.
     */
    private ContextMenu _subContextMenuSend;
    /**
     * Shown when a multi-selection mixes document types, as detected by getOnlyOneTypeOfDocuments
     * returning -1.
     */
    private static final String MsgWarningSameDocType = "Musisz wybrać tylko oferty albo tylko dokumenty zamówień.";
    private static final String MsgWarningOnlyZO = "Musisz wybrać tylko dokumenty ZO.";
    /**
     * Starts hidden. Only the selection-mode listener set up in onCreate makes it visible, and
     * only while multi-selection is on.
     */
    private MenuItem _createTradeDocumentMenuItem = null;
    private static final String ErrorTextDifferentCustomers = "Wybrane dokumenty wystawione są na różnych kontrahentów.";
    private static final String ErrorTextWrongStatus = "Niektóre wybrane dokumenty zostały już wyreplikowane.";
    /**
     * Parses the JSON strings of saved filter choices back into lists and arrays when onCreate
     * restores filters.
     */
    private final Gson gson = new Gson();
    /**
     * Confirms realising again an order that is already realised on WZ. It calls
     * prepareOrderDocumentsCollection again with true, which skips the realised check and goes on
     * to validation and invoice creation with the current selection.
     */
    private final OnClickListener _yesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View view) throws Exception
        {
            prepareOrderDocumentsCollection(true);
            return true;
        }
    };

    /**
     * Declining does nothing more than return true, so no document is created and the selection
     * stays as it was.
     */
    private OnClickListener _noClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View view) throws Exception
        {
            return true;
        }
    };

    /**
     * Extends the base menu with the print and send submenus, the offer-copy choice and three
     * create items. The submenus are built here because the print and email overrides only act
     * once they exist. The menu can be rebuilt, and each submenu is then cleared rather than
     * replaced.
     */
    @Override
    protected void createDocumentsContextMenu(int contextMenuType) throws Exception
    {
        super.createDocumentsContextMenu(contextMenuType);
        createSubContextMenuPrint();
        createSubContextMenuSend();

        // Keeps one manager for the life of the activity instead of making a new one on each
        // rebuild.
        if (_chooseOfferCopyManager == null)
            _chooseOfferCopyManager = new ChooseOfferCopyManager();

        _subContextMenuOffer = _chooseOfferCopyManager.createSubContextMenu(this);
        // Both offer callbacks set _isOfferContinue first and then copy. copyOfert calls the base
        // copy directly, so the offer choice menu is not shown a second time.
        _chooseOfferCopyManager.setOnContinueOfferClick(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex)
            {
                _isOfferContinue = true;
                copyOfert();
            }
        });
        _chooseOfferCopyManager.setOnNewOfferClick(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex)
            {
                _isOfferContinue = false;
                copyOfert();
            }
        });

        // Passes false so that an order already realised on WZ brings up the confirmation dialog
        // before any invoice is created.
        ContextMenuItem contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Utwórz fakturę");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex) throws Exception
            {
                prepareOrderDocumentsCollection(false);
            }
        });
        addContextMenuItem(contextMenuItem);

        // Creates a ZO order from selected offers through prepareOfferDocumentsCollection.
        contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Utwórz dokument ZO");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int posIndex) throws Exception {
                prepareOfferDocumentsCollection();
            }
        });
        addContextMenuItem(contextMenuItem);

        // Creates a WZ document from selected ZO orders through prepareZoForWzDocumentsCollection.
        contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Utwórz dokument WZ");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int posIndex) throws Exception {
                prepareZoForWzDocumentsCollection();
            }
        });
        addContextMenuItem(contextMenuItem);
    }

    /**
     * The whole setup sits in one try block. Any failure, including a date that cannot be parsed
     * in a saved filter, is passed to ExceptionHandler, and the steps after it, such as filtering,
     * do not run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setWindowTitle("Dokumenty zamówienia");

        // Must be set before the preference reads below, because it is the prefix of every sort
        // and filter key.
        this._activityName = "OrderDocumentListActivity";
        
        try
        { 	
        	
        	// Toolbar shortcut to the same invoice flow as the context-menu item. It starts hidden
        	// until multi-selection is switched on.
        	_createTradeDocumentMenuItem = new MenuItem();	
        	_createTradeDocumentMenuItem.setImage(getResources().getDrawable(R.drawable.ico_add_document));
        	_createTradeDocumentMenuItem.setName("Utwórz fakturę");
        	_createTradeDocumentMenuItem.setEnabled(true);
        	_createTradeDocumentMenuItem.setVisible(false);
    			
        	_createTradeDocumentMenuItem.setOnClickListener(new View.OnClickListener() {
    		
               @Override
    		public void onClick(View view)
    		{
    			try
                {
    				prepareOrderDocumentsCollection(false);	
                } 
                catch (Exception exc)
                {
                    ExceptionHandler.handleException(exc);
                }}
    		});

        	_listView.addControl(_createTradeDocumentMenuItem, new ControlLayoutInfo(9, 1));
        	
            // Adds the system status, customer name and three money columns. The customer column
            // is a ChooseFromTheList column with weight "1.0".
            _columnsCreator.addTextColumn("SysStatus", "Status sys.:", 2, FieldType.String, -2, "Number", false, true, null, 8f, 0, false, false, null, ColumnType.Text);

            _columnsCreator.addTextColumn("Name", "Kontrahent", 3, FieldType.String, -1, "Number", false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList)
                    .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            // The money columns use FieldType.Decimal with format "C" and Gravity.END, so amounts
            // line up at the right edge of their cell.
            ColumnAttributes columnAttributes = _columnsCreator.addTextColumn("WorthNet", "Netto:", 2, FieldType.Decimal, -1, "Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            columnAttributes = _columnsCreator.addTextColumn("WorthGross", "Brutto:", 3, FieldType.Decimal, -1, "Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            columnAttributes = _columnsCreator.addTextColumn("WorthPayments", "Zaliczka:", 4, FieldType.Decimal, -1, "Number", true, false, null, null, 1, false, false, "C").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            // The advance-payment column also carries HideIfEmpty "1", which the other money
            // columns do not.
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));


            // Read only after every column has been added, because this object is what
            // initializeList receives.
            final ColumnsData columnsData = _columnsCreator.getColumnsData();

            // Sets the order-list types before prepareBusinessFilters runs. The customer-dependent
            // list built further down replaces it afterwards.
            setDocumentTypeList(getDocumentTypeList(DocumentListType.OrderList));
            prepareBusinessFilters();

            // Data that the caller placed in the application container under the OrderDocument
            // window key, passed on to initializeList.
            final EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.OrderDocument
                    .getValue());

            enabledMultiSelection(true);
            // handleSelectionMode runs first so that isMultiSelectionMode already reports the new
            // mode. In multi-selection the print, copy, mail and create-invoice items are shown
            // and the new, delete and summarise items are hidden. Single mode shows and hides the
            // reverse.
            setOnSelectionModeMenuItemClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        handleSelectionMode();
                        setVisiblePrintMenuItem(isMultiSelectionMode());
                        setVisibleCopyMenuItem(isMultiSelectionMode());
                        setVisibleMailMenuItem(isMultiSelectionMode());

                        _createTradeDocumentMenuItem.setVisible(isMultiSelectionMode());

                        setVisibleNewMenuItem(!isMultiSelectionMode());
                        setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                        setVisibleSummariseMenuItem(!isMultiSelectionMode());
                    } catch (Exception exc)
                    {
                        ExceptionHandler.handleException(exc);
                    }
                }
            });

            // The menu flags are combined bitwise. The menu is built before the list is
            // initialised.
            createDocumentsContextMenu(MENU_ITEM_PRINT | MENU_ITEM_EMAIL | MENU_ITEM_COPY);
            initializeList(new RepositoryIdentity(RepositoryType.OrderDocumentList.getValue()), 1, columnsData, containerData);
            _listView.setTitle("Dokumenty zamówienia");

            // Offers types for a new document. With a customer id, only the order types that match
            // the customer's roles are added: a customer who is only a recipient gives the
            // recipient-order entry and then the offer entry. If the customer is not found, only
            // the offer entry remains. Without a customer id, both order types and the offer entry
            // are listed.
            ArrayList<String[]> list = new ArrayList<String[]>();
            if (_customerId != null)
            {
                Customer customer = Customer.find(_customerId);
                if (customer != null)
                {
                    if (customer.isRecipient())
                        list.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});

                    if (customer.isSupplier())
                        list.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), "Zamówienie do dostawcy"});
                }
            } else
            {
                list.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), "Zamówienie do dostawcy"});
                list.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
            }
            list.add(new String[]{Integer.toString(DocumentType.Offer.getValue()), "Oferta"});
            setDocumentTypeList(list);

            ArrayList<String> rememberChoicesColumns = new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Name"));
            _listView.setRememberChoicesOptions(_activityName, rememberChoicesColumns);

            // Restores the saved sort. A stored direction of -1 falls back to sorting by
            // CreateDate, newest first.
            String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortedDirection = pManager.getInt(_activityName + "sortedDirection");

            if (sortedDirection == -1)
                sort("CreateDate", SortDirection.Descending);  //default sort mode
            else
                sort(sortedByColumn, SortDirection.getType(sortedDirection));

            ArrayList<String> filter = new ArrayList<String>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, filter);
            // Parses the date strings kept in saved filters. The English locale makes month
            // abbreviations parse the same way whatever the device language is.
            final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            String chosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String chosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String chosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");

            Map<FilterOperation, FilterValue> mapFilter;
            FilterValue filterValue;

            // Each saved filter is applied only when its stored string is not empty. The status
            // filter is a JSON array of values matched with IsContainedIn on the StatusOpis
            // column.
            if (!Objects.equals(chosenFilterStatusOpis, "")) {
                ArrayList statusValues = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
                filterValue = new FilterValue(statusValues);
                FilterOperation fo = FilterOperation.IsContainedIn;

                mapFilter = new HashMap<FilterOperation, FilterValue>();
                mapFilter.put(fo, filterValue);

                _savedFilterMap.put("StatusOpis", mapFilter);
            }

            if (!Objects.equals(chosenFilterCreateDate, "")) {
                // A saved date range is a two-element JSON array of start and end strings. Both
                // are replaced in place by parsed Date objects and used as a Between filter at
                // date precision. If parsing fails, an exception is thrown and the outer catch
                // ends the setup.
                Object[] createDateRange = gson.fromJson(chosenFilterCreateDate, Object[].class);
                createDateRange[0] = sdf.parse((String) createDateRange[0]);
                createDateRange[1] = sdf.parse((String) createDateRange[1]);

                filterValue = new FilterValue(createDateRange);
                filterValue.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation fo = FilterOperation.Between;

                mapFilter = new HashMap<FilterOperation, FilterValue>();
                mapFilter.put(fo, filterValue);

                _savedFilterMap.put("CreateDate", mapFilter);
            }

            // The issue-date range is restored the same way as the creation-date range, but keyed
            // to IssueDate.
            if (!Objects.equals(chosenFilterIssueDate, "")) {
                Object[] issueDateRange = gson.fromJson(chosenFilterIssueDate, Object[].class);
                issueDateRange[0] = sdf.parse((String) issueDateRange[0]);
                issueDateRange[1] = sdf.parse((String) issueDateRange[1]);

                filterValue = new FilterValue(issueDateRange);
                filterValue.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation fo = FilterOperation.Between;

                mapFilter = new HashMap<FilterOperation, FilterValue>();
                mapFilter.put(fo, filterValue);

                _savedFilterMap.put("IssueDate", mapFilter);
            }

            // Saved filters are applied once at startup through the first-time map and then
            // evaluated.
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();

            // If the restored filters leave no rows, all filters are cleared and the list is
            // filtered again, so the list opens unfiltered.
            if (_listView.getCustomAdapter().getCount() == 0)
            {
                _listView.clearFilters();
                _listView.filter();
            }
        } catch (Exception exc)
        {
            ExceptionHandler.handleException(exc);
        }
    }

    /**
     * Calls the base copy directly. Going through this class's copySelectedDocument would show the
     * offer choice menu again.
     */
    private void copyOfert()
    {
        super.copySelectedDocument();
    }

    /**
     * Collects the selected rows for creating a ZO order. In multi-selection they must all share
     * one type. That they are offers, new and for one customer is checked by
     * validateOfferDocumentsCollection. The customer id comes from the first row that has one.
     */
    private void prepareOfferDocumentsCollection() throws Exception
    {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        if (isMultiSelectionMode())
        {
            int type = getOnlyOneTypeOfDocuments(selectedItems);

            if (type == -1)
            {
                showWarningDialog("Musisz wybrać tylko oferty.");
                return;
            }
        }

        List<Document> documentCollection = new ArrayList<Document>();
        Integer customerId = null;

        // Each row is loaded as a full Document in the trade-document context, in selection order.
        for (DataRow item : selectedItems)
        {
            Integer documentId = item.getValueAsInt("DocumentId");

            if (customerId == null)
                customerId = item.getValueAsInt("CustomerId");

            Document document = Document.find(documentId, DocumentContextType.TradeDocument);
            documentCollection.add(document);
        }

        // errorText receives at most one message, because the validator stops at the first failed
        // rule.
        StringBuffer errorText = new StringBuffer();
        boolean isValidationPassed = validateOfferDocumentsCollection(documentCollection, errorText);

        if (isValidationPassed)
        {
            createOrderDocument(documentCollection, customerId);
            selectedItems.clear();
        } else
        {
            showWarningDialog(errorText.toString());
        }
    }

    /**
     * Opens the editor for a new recipient order linked to the given offers. It stores the
     * document type, customer id, related documents and the OnlyHeader flag in an EntityData under
     * the DocumentEdit key. DocumentAccess writes a reason into the buffer when creation is not
     * allowed, and that reason is shown as a toast. An empty collection does nothing. Otherwise
     * _isDataChanged is set to 1 even when access is refused or an exception occurs.
     */
    private void createOrderDocument(List<Document> documentCollection, Integer customerId)
    {

        if (documentCollection.size() > 0)
        {
            WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

            EntityData entityData = new EntityData();
            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            entityData.setValue(documentCreateEntity, "DocumentCreate", new String[] {
                    Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});

            entityData.setValue(customerEntity, "CustomerId", customerId);
            entityData.setValue(documentCreateEntity, "RelatedDocumentsList", documentCollection);
            entityData.setValue(documentCreateEntity, "OnlyHeader", true);

            try
            {
                StringBuffer stringBuffer = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.ZamowienieOdb.getValue(), stringBuffer))
                {
                    waproMobileApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);

                    waproMobileApplication.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(stringBuffer.toString());
            } catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Returns false with a "none selected" message for an empty list. For each document it checks,
     * in this order, that the status is KNew, that the type is Offer, and that the customer
     * matches the first document's customer, and it stops at the first failure. Example: two new
     * offers for customers 5 and 7. The first stores 5; for the second, comparing 5 with 7 fails,
     * so the different-customers text is appended and false is returned.
     */
    private boolean validateOfferDocumentsCollection(List<Document> documentCollection, StringBuffer errorText)
    {
        boolean result = false;
        int collectionSize = documentCollection.size();

        if (collectionSize > 0)
        {

            Integer customerId = null;
            result = true;

            for (Document document : documentCollection)
            {
                DocumentStatus status = DocumentStatus.getType(document.getStatus());
                if (status == DocumentStatus.KNew)
                    result = true;
                else
                    result = false;
                if (!result)
                {
                    errorText.append(ErrorTextWrongStatus);
                    break;
                }

                if (document.getType().intValue() == DocumentType.Offer.getValue())
                    result = true;
                else
                    result = false;
                if (!result)
                {
                    errorText.append("Dokument ZO można utworzyć tylko z oferty.");
                    break;
                }

                if (customerId == null)
                {
                    customerId = document.getCustomerId();
                } else
                {
                    if (customerId.compareTo(document.getCustomerId()) == 0)
                        result = true;
                    else
                        result = false;
                }

                if (!result)
                {
                    errorText.append(ErrorTextDifferentCustomers);
                    break;
                }
            }
        } else
            errorText.append("Nie wybrano żadnych dokumentów.");

        return result;
    }


    /**
     * Collects the selected rows for creating an invoice. If any loaded document is already
     * realised on WZ and realiseAgain is false, only the question dialog is shown, and its yes
     * button calls this method again with true. Otherwise validation runs and the invoice editor
     * opens. Because the repeated call reads the selection afresh, any change made while the
     * dialog was open is used.
     */
    protected void prepareOrderDocumentsCollection(boolean realiseAgain) throws Exception
    {
        List<DataRow> selectedItems = _listView.getSelectedItems();

        boolean isRealized = false;

        if (isMultiSelectionMode())
        {
            int type = getOnlyOneTypeOfDocuments(selectedItems);

            if (type == -1)
            {
                showWarningDialog(MsgWarningSameDocType);
                return;
            }
        }

        List<Document> documentCollection = new ArrayList<Document>();
        Integer customerId = null;

        for (DataRow item : selectedItems)
        {
            Integer documentId = item.getValueAsInt("DocumentId");

            if (customerId == null)
                customerId = item.getValueAsInt("CustomerId");

            Document document = Document.find(documentId, DocumentContextType.TradeDocument);
            documentCollection.add(document);

            // getRealisedOnWZ is the flag that createWZDocument sets, so an order that went
            // through WZ creation triggers the confirmation here.
            if (document.getRealisedOnWZ() == 1)
                isRealized = true;
        }

        if (isRealized && !realiseAgain)
        {
            new QuestionDialog().showDialog(this,"Utwórz fakturę", "Dokument został już zrealizowany, czy realizować ponownie?", _yesClick, _noClick);

        } else
        {
            StringBuffer errorText = new StringBuffer();
            boolean isValidationPassed = validateOrderDocumentsCollection(documentCollection, errorText);

            if (isValidationPassed)
            {
                createTradeDocument(documentCollection, customerId);
                selectedItems.clear();
            } else
            {
                showWarningDialog(errorText.toString());
            }
        }
    }

    /**
     * Collects the selected rows for creating a WZ. In multi-selection every row must be a
     * recipient order. In single mode that check is skipped and
     * validateOrderForWzDocumentsCollection rejects the wrong types. Documents are loaded in the
     * warehouse-document context.
     */
    private void prepareZoForWzDocumentsCollection() throws Exception {
        List<DataRow> selectedItems = _listView.getSelectedItems();

        if (isMultiSelectionMode())
        {
            boolean correctTypes = getOnlyZoTypeOfDocuments(selectedItems);

            if (!correctTypes)
            {
                showWarningDialog(MsgWarningOnlyZO);
                return;
            }
        }

        List<Document> documentCollection = new ArrayList<Document>();
        Integer customerId = null;

        for (DataRow item : selectedItems)
        {
            Integer documentId = item.getValueAsInt("DocumentId");

            if (customerId == null)
                customerId = item.getValueAsInt("CustomerId");

            Document document = Document.find(documentId, DocumentContextType.WarehouseDocument);
            documentCollection.add(document);
        }

        StringBuffer errorText = new StringBuffer();
        boolean isValidationPassed = validateOrderForWzDocumentsCollection(documentCollection, errorText);

        if(isValidationPassed)
        {
            createWZDocument(documentCollection, customerId);
            selectedItems.clear();
        }
        else
            showWarningDialog(errorText.toString());
    }

    /**
     * Checks each document in turn and stops at the first failure. The status must be KNew unless
     * the CanRealizeReplicatedOrderDocumentToTrade parameter allows other statuses (it defaults to
     * false). There must be no related trade document yet, ifCorrectDocStatusExtId must hold, the
     * document must not be a supplier order, and the customer must match the first document's.
     * Offers pass the type check here. An empty list returns false with a "none selected" message.
     */
    private boolean validateOrderDocumentsCollection(List<Document> documentCollection, StringBuffer errorText) throws Exception
    {
        boolean result = false;
        int collectionSize = documentCollection.size();

        if (collectionSize > 0)
        {
            boolean canRealizeReplicatedOrder = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToTrade, false);
            Integer customerId = null;
            result = true;

            for (Document document : documentCollection)
            {
                DocumentStatus status = DocumentStatus.getType(document.getStatus());

                if (status == DocumentStatus.KNew || canRealizeReplicatedOrder)
                    result = true;
                else
                    result = false;

                if (!result)
                {
                    errorText.append(ErrorTextWrongStatus);
                    break;
                }

                result = !document.ifExistsRelatedTradeDocument();

                if (!result)
                {
                    errorText.append("Dla niektórych wybranych dokumentów zostały już utworzone faktury.");
                    break;
                }

                result = document.ifCorrectDocStatusExtId();

                if (!result)
                {
                    errorText.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                    break;
                }

                // Recipient orders and offers pass this check. Only supplier orders are rejected.
                if (document.getType().intValue() != DocumentType.ZamowienieDost.getValue())
                    result = true;
                else
                    result = false;

                if (!result)
                {
                    errorText.append("Z zamówienia do dostawcy nie można utworzyć dokumentu handlowego.");
                    break;
                }

                if (customerId == null)
                {
                    customerId = document.getCustomerId();
                } else
                {
                    if (customerId.compareTo(document.getCustomerId()) == 0)
                        result = true;
                    else
                        result = false;
                }

                if (!result)
                {
                    errorText.append(ErrorTextDifferentCustomers);
                    break;
                }
            }
        } else
            errorText.append("Nie wybrano żadnych dokumentów.");

        return result;
    }

    /**
     * Same rule order as the invoice validator, with three differences: the status override comes
     * from CanRealizeReplicatedOrderDocumentToWarehouse, the check is for an existing related
     * warehouse document, and offers are rejected in addition to supplier orders.
     */
    private boolean validateOrderForWzDocumentsCollection(List<Document> documentCollection, StringBuffer errorText) throws Exception {
        boolean result = false;
        int collectionSize = documentCollection.size();

        if (collectionSize > 0)
        {
            boolean canRealizeReplicatedOrder = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);
            Integer customerId = null;
            result = true;

            for (Document document : documentCollection)
            {
                DocumentStatus status = DocumentStatus.getType(document.getStatus());

                if (status == DocumentStatus.KNew || canRealizeReplicatedOrder)
                    result = true;
                else
                    result = false;

                if (!result)
                {
                    errorText.append(ErrorTextWrongStatus);
                    break;
                }

                result = !document.ifExistsRelatedWarehouseDocument();

                if (!result)
                {
                    errorText.append("Dla niektórych wybranych dokumentów zostały już utworzone dokumenty magazynowe");
                    break;
                }

                result = document.ifCorrectDocStatusExtId();

                if (!result)
                {
                    errorText.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                    break;
                }

                if (document.getType().intValue() != DocumentType.ZamowienieDost.getValue())
                    result = true;
                else
                    result = false;

                if (!result)
                {
                    errorText.append("Z zamówienia do dostawcy nie można utworzyć dokumentu WZ");
                    break;
                }

                if (document.getType().intValue() != DocumentType.Offer.getValue())
                    result = true;
                else
                    result = false;

                if (!result)
                {
                    errorText.append("Z oferty nie można utworzyć dokumentu WZ");
                    break;
                }

                if (customerId == null)
                {
                    customerId = document.getCustomerId();
                } else
                {
                    if (customerId.compareTo(document.getCustomerId()) == 0)
                        result = true;
                    else
                        result = false;
                }

                if (!result)
                {
                    errorText.append(ErrorTextDifferentCustomers);
                    break;
                }
            }
        } else
            errorText.append("Nie wybrano żadnych dokumentów.");

        return result;
    }

    /**
     * Same container hand-off as createOrderDocument, but for an invoice (DocumentType.Faktura)
     * linked to the validated orders. _isDataChanged is set to 1 whenever the collection is not
     * empty.
     */
    private void createTradeDocument(List<Document> documentCollection, Integer customerId)
    {

        if (documentCollection.size() > 0)
        {
            WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

            EntityData entityData = new EntityData();
            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            entityData.setValue(documentCreateEntity, "DocumentCreate", new String[] {
                    Integer.toString(DocumentType.Faktura.getValue()), "Faktura"});

            entityData.setValue(customerEntity, "CustomerId", customerId);
            entityData.setValue(documentCreateEntity, "RelatedDocumentsList", documentCollection);
            entityData.setValue(documentCreateEntity, "OnlyHeader", true);

            try
            {
                StringBuffer stringBuffer = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), stringBuffer))
                {
                    waproMobileApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);

                    waproMobileApplication.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(stringBuffer.toString());
            } catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Same container hand-off for a WZ document. When creation is allowed, each related order not
     * yet flagged is marked realised on WZ before the editor opens. That flag later makes invoice
     * creation ask for confirmation. When access is refused, no flag is set.
     */
    private void createWZDocument(List<Document> documentCollection, Integer customerId)
    {

        if (documentCollection.size() > 0)
        {
            WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

            EntityData entityData = new EntityData();
            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            entityData.setValue(documentCreateEntity, "DocumentCreate", new String[] {
                    Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne"});

            entityData.setValue(customerEntity, "CustomerId", customerId);
            entityData.setValue(documentCreateEntity, "RelatedDocumentsList", documentCollection);
            entityData.setValue(documentCreateEntity, "OnlyHeader", true);

            try
            {
                StringBuffer stringBuffer = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Wz.getValue(), stringBuffer))
                {
                    for (Document document : documentCollection)
                        if (document.getRealisedOnWZ() != 1)
                            document.setRealisedOnWZ();

                    waproMobileApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);

                    waproMobileApplication.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(stringBuffer.toString());
            } catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Opens the first selected document. cardWasOpened blocks a second opening while one is
     * pending, and it is set only after canDocumentEdit passes. A refused document shows its
     * message, if there is one, and returns with the flag still clear. Editable documents open in
     * DocumentEdit with the OrderDocument context. Read-only ones open as a review card for a
     * result, using the summary step index. Both paths post true to the replication-blocked value.
     * Any exception clears the flag so the card can be tried again.
     */
    @Override
    public void showCard()
    {
        List<DataRow> selectedItems = _listView.getSelectedItems();

        try
        {
            if (!cardWasOpened && selectedItems.size() > 0)
            {

                DataRow data = selectedItems.get(0);

                //retrieve documentId: int
                Integer docId = data.getValueAsInt("DocumentId");

                // Uses the lookup by id only. The read-only branch below loads the document again
                // with the OrderDocument context.
                Document doc = Document.find(docId.intValue());

                if (!doc.canDocumentEdit())
                {
                    if (doc.getMessage().length() > 0)
                        showToast(doc.getMessage());

                    return;
                } else
                    cardWasOpened = true;

                WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();
                EntityData entityData = new EntityData();


                // _isDataChanged is set only on the edit path. The card path waits for a result
                // from the DocumentCard window.
                if (!doc.isReadOnly())
                {
                    Entity documentEdit = new Entity(EntityType.DocumentEdit.getValue());
                    entityData.setValue(documentEdit, "DocumentId", docId);
                    entityData.setValue(documentEdit, "CustomerId", _customerId);
                    entityData.setValue(documentEdit, "DocumentContext", DocumentContextType.OrderDocument.getValue());
                    WaproMobileApplication.isReplicationBlocked().postValue(true);

                    waproMobileApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);
                    waproMobileApplication.startActivity(WindowType.DocumentEdit);

                    _isDataChanged = 1;
                } else
                {
                    Document document = Document.find(docId, DocumentContextType.OrderDocument);

                    Entity documentEntity = new Entity(EntityType.Document.getValue());
                    entityData.addEntityElement(documentEntity, document);
                    entityData.setValue(documentEntity, "IsReview", true);
                    entityData.setValue(documentEntity, "StepsCount", _stepsCount);
                    entityData.setValue(documentEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
                    WaproMobileApplication.isReplicationBlocked().postValue(true);

                    waproMobileApplication.addContainerData(WindowType.DocumentCard.getValue(), entityData);
                    waproMobileApplication.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                }
            }
        } catch (Exception exc)
        {
            cardWasOpened = false;
            ExceptionHandler.handleException(exc);
        }
    }

	/**
	 * Sums net and gross worth over the rows that pass the current filter, in three buckets:
	 * recipient orders, supplier orders and offers. Rows of any other type are left out. If the
	 * data source, items, table or rows are null, all sums stay at zero. Example: two
	 * recipient-order rows with net 100 and 50 give a recipient net total of 150, formatted with
	 * "C" and followed by the currency text.
	 */
	@Override
    public CharSequence summarize() throws Exception
    {
        IDataSource dataSourceView = _listView.getDataSource();
        Double _order_net_worth = 0.0;
        Double _order_gross_worth = 0.0;
        Double _supplier_order_net_worth = 0.0;
        Double _supplier_order_gross_worth = 0.0;
        Double _offer_net_worth = 0.0;
        Double _offer_gross_worth = 0.0;

        if (dataSourceView != null)
        {
            IData dataSourceViewItems = dataSourceView.getItems();
            if (dataSourceViewItems != null)
            {
                DataTable dataTable = dataSourceViewItems.getData();
                if (dataTable != null)
                {
                    DataRowCollection rowsColection = dataTable.getRows();
                    if (rowsColection != null)
                    {
                        for (DataRow row : rowsColection.filteredIterator())
                        {
                            DocumentType type = DocumentType.getType(row.getValueAsInt("Type"));
                            Double worthNet = row.getValueAsDouble("WorthNet");
                            Double worthGross = row.getValueAsDouble("WorthGross");
                            if (type == DocumentType.ZamowienieOdb)
                            {
                                _order_net_worth += worthNet;
                                _order_gross_worth += worthGross;
                            } else if (type == DocumentType.ZamowienieDost)
                            {
                                _supplier_order_net_worth += worthNet;
                                _supplier_order_gross_worth += worthGross;

                            } else if (type == DocumentType.Offer)
                            {
                                _offer_net_worth += worthNet;
                                _offer_gross_worth += worthGross;
                            }
                        }
                    }
                }
            }
        }

        // Each bucket is a bold heading followed by an indented plain net line and gross line. The
        // first two blocks end with a blank line and the last does not.
        SpannableStringBuilder sumText = new SpannableStringBuilder();
        SpannableString span1, span2;

        span1 = new SpannableString("Od odbiorców:");
        span1.setSpan(new StyleSpan(Typeface.BOLD), 0, span1.length(), 0);
        sumText.append(span1);

        span2 = new SpannableString(String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(_order_net_worth, "C"), "zł", "brutto",
                ValueFormatter.getStringValue(_order_gross_worth, "C"), "zł") + "\n\n");

        span2.setSpan(new StyleSpan(Typeface.NORMAL), 0, span2.length(), 0);
        sumText.append(span2);

        span1 = new SpannableString("Do dostawców:");
        span1.setSpan(new StyleSpan(Typeface.BOLD), 0, span1.length(), 0);
        sumText.append(span1);

        span2 = new SpannableString(String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(_supplier_order_net_worth, "C"), "zł", "brutto",
                ValueFormatter.getStringValue(_supplier_order_gross_worth, "C"), "zł") + "\n\n");

        span2.setSpan(new StyleSpan(Typeface.NORMAL), 0, span2.length(), 0);
        sumText.append(span2);

        span1 = new SpannableString("Oferty:");
        span1.setSpan(new StyleSpan(Typeface.BOLD), 0, span1.length(), 0);
        sumText.append(span1);

        span2 = new SpannableString(String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                ValueFormatter.getStringValue(_offer_net_worth, "C"), "zł", "brutto",
                ValueFormatter.getStringValue(_offer_gross_worth, "C"), "zł"));

        span2.setSpan(new StyleSpan(Typeface.NORMAL), 0, span2.length(), 0);
        sumText.append(span2);
        return sumText;
    }

    /**
     * Builds the SQL that sets RemoteDelFlag to 1 on approved supplier orders, recipient orders
     * and offers that do not have it set yet. The status and type values are enum integers joined
     * directly into the statement.
     */
    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode mode)
    {
        return "UPDATE dbo_Document" +
                " SET RemoteDelFlag=1" +
                " WHERE Status=" + DocumentStatus.KApproved.getValue() +
                " AND RemoteDelFlag=0" +
                " AND Type IN (" + DocumentType.ZamowienieDost.getValue() + ", "
                + DocumentType.ZamowienieOdb.getValue() + ", "
                + DocumentType.Offer.getValue() + ")";
    }

    /**
     * Reuses the existing menu and clears it on rebuild, so entries are not added twice. The first
     * item prints the order itself (AdditionalPrintDocumentType.None) and the second prints a pro
     * forma invoice.
     */
    public void createSubContextMenuPrint() throws Exception
    {
        if (_subContextMenuPrint == null)
            _subContextMenuPrint = new ContextMenu(this);
        else
            _subContextMenuPrint.clear();

        ContextMenuItem contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Drukuj zamówienie");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex)
            {
                printSelectedDocuments(AdditionalPrintDocumentType.None, null);
            }
        });
        _subContextMenuPrint.addControl(contextMenuItem, null);

        contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Drukuj fakturę Pro Forma");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex)
            {
                printSelectedDocuments(AdditionalPrintDocumentType.ProformaInvoice, null);
            }
        });
        _subContextMenuPrint.addControl(contextMenuItem, null);
    }

    /**
     * Mirrors the print submenu: the first item sends the order itself and the second sends the
     * pro forma invoice, using the same reuse-and-clear step.
     */
    private void createSubContextMenuSend() throws Exception
    {
        if (_subContextMenuSend == null)
            _subContextMenuSend = new ContextMenu(this);
        else
            _subContextMenuSend.clear();

        ContextMenuItem contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Wyślij zamówienie");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex)
            {
                emailSelectedDocuments(AdditionalPrintDocumentType.None);
            }
        });
        _subContextMenuSend.addControl(contextMenuItem, null);

        contextMenuItem = new ContextMenuItem(this);
        contextMenuItem.setText("Wyślij fakturę Pro Forma");
        contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
        contextMenuItem.setOnItemClicked(new OnItemClicked()
        {
            @Override
            public void itemClicked(int posIndex)
            {
                emailSelectedDocuments(AdditionalPrintDocumentType.ProformaInvoice);
            }
        });
        _subContextMenuSend.addControl(contextMenuItem, null);
    }

    /**
     * Does nothing while the print submenu has not been built. An empty selection shows a warning.
     * In single mode the menu title is the document number, and an offer goes straight to the base
     * print. In multi-selection the types must all match: mixed types show a warning, offers use
     * the base print, and other types get a generic title. Only then is the submenu shown.
     */
    @Override
    public void printSelectedDocuments(Integer docId)
    {

        if (_subContextMenuPrint != null)
        {
            try
            {

                DataRow data;
                List<DataRow> selectedItems = _listView.getSelectedItems();
                Integer type = null;

                if (selectedItems == null || selectedItems.size() == 0)
                {
                    showWarningDialog("Nie wybrano żadnych dokumentów.");
                    return;
                }


                if (!isMultiSelectionMode())
                {
                    data = selectedItems.get(0);

                    if (data != null)
                    {
                        _subContextMenuPrint.setTitle(data.getValueAsString("Number"));

                        type = data.getValueAsInt("Type");
                        if (DocumentType.getType(type) == DocumentType.Offer)
                        {
                            super.printSelectedDocuments(null);
                            return;
                        }
                    }
                } else
                {
                    type = getOnlyOneTypeOfDocuments(selectedItems);

                    if (type == -1)
                    {
                        showWarningDialog(MsgWarningSameDocType);
                        return;
                    }

                    if (type == DocumentType.Offer.getValue())
                    {
                        super.printSelectedDocuments(null);
                        return;
                    } else
                        _subContextMenuPrint.setTitle("Wybór wydruku");
                }
                _subContextMenuPrint.show();
            } catch (Exception exc)
            {
                ExceptionHandler.handleException(exc);
            }
        }
    }

    /**
     * Returns the type shared by every row, or -1. Example: types 3, 3 give 3, while 3, 5 give -1
     * at the second row. An empty list also gives -1, so callers treat it like a mixed selection.
     */
    private Integer getOnlyOneTypeOfDocuments(List<DataRow> dataRows) throws NumberFormatException, LibraryException
    {
        Integer result = -1;
        Integer lastTypeValue = -1;

        for (DataRow dataRow : dataRows)
        {
            final Integer typeValue = dataRow.getValueAsInt("Type");
            if (lastTypeValue != -1 && !lastTypeValue.equals(typeValue))
                return result;

            lastTypeValue = typeValue;
        }

        result = lastTypeValue;

        return result;
    }
    /**
     * True only when the list is not empty and every row is a recipient order. The first row of
     * any other type returns false at once.
     */
    private boolean getOnlyZoTypeOfDocuments(List<DataRow> dataRows) throws NumberFormatException, LibraryException
    {
        boolean result = false;

        for (DataRow dataRow : dataRows)
        {
            final boolean isZoType = dataRow.getValueAsInt("Type").equals(DocumentType.ZamowienieOdb.getValue());
            if (!isZoType)
                return false;

            result = true;
        }

        return result;
    }

    /**
     * Follows the same rules as printSelectedDocuments, but for sending by email. Offers use the
     * base email action, and other types open the send submenu.
     */
    @Override
    public void emailSelectedDocuments()
    {

        if (_subContextMenuSend != null)
        {
            try
            {

                DataRow data;
                List<DataRow> selectedItems = _listView.getSelectedItems();
                Integer type = null;

                if (selectedItems == null || selectedItems.size() == 0)
                {
                    showWarningDialog("Nie wybrano żadnych dokumentów.");
                    return;
                }

                if (!isMultiSelectionMode())
                {
                    data = selectedItems.get(0);

                    if (data != null)
                    {
                        _subContextMenuSend.setTitle(data.getValueAsString("Number"));

                        type = data.getValueAsInt("Type");
                        if (DocumentType.getType(type) == DocumentType.Offer)
                        {
                            super.emailSelectedDocuments();
                            return;
                        }
                    }
                } else
                {
                    type = getOnlyOneTypeOfDocuments(selectedItems);

                    if (type == -1)
                    {
                        showWarningDialog(MsgWarningSameDocType);
                        return;
                    }

                    if (type == DocumentType.Offer.getValue())
                    {
                        super.emailSelectedDocuments();
                        return;
                    } else
                        _subContextMenuSend.setTitle("Wybór wydruku");
                }
                _subContextMenuSend.show();
            } catch (Exception exc)
            {
                ExceptionHandler.handleException(exc);
            }
        }
    }

    /**
     * Shows the offer choice (continue or new offer) only when exactly one row is selected and it
     * is an offer. In every other case, including a menu that has not been built, the base copy
     * runs. The chosen callback later copies through copyOfert.
     */
    @Override
    public void copySelectedDocument()
    {

        DataRow data = null;
        Integer type = null;

        if (_subContextMenuOffer != null)
        {
            try
            {
                List<DataRow> selectedItems = _listView.getSelectedItems();

                if (selectedItems != null && selectedItems.size() > 0)
                {
                    data = selectedItems.get(0);
                    type = data.getValueAsInt("Type");
                }

                if (selectedItems == null ||
                        selectedItems.size() != 1 ||
                        type == null ||
                        type != DocumentType.Offer.getValue())
                {
                    super.copySelectedDocument();
                    return;
                }

                _subContextMenuOffer.setTitle(data.getValueAsString("Number"));
                _subContextMenuOffer.show();
            } catch (Exception exc)
            {
                ExceptionHandler.handleException(exc);
            }
        } else
            super.copySelectedDocument();
    }
}

/*
 * Shows a multi-select list of trade documents with money columns, and restores the sort and
 * filters saved for this screen from pManager. From the list it can open one document for editing
 * or review, build an invoice from the selected documents, total the visible invoices and
 * receipts, and build an SQL update that flags approved invoices and receipts for remote deletion.
 * Opening a document and creating an invoice both pass an EntityData to the application with
 * addContainerData under the target window's key, then start that window. Multi-selection changes
 * which menu items are visible through _onSelectionModeClick, and `_isDataChanged` is set to 1
 * after an edit or create attempt.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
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
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class TradeDocumentListActivity extends BaseListDocumentActivity
{
    /**
     * Column headers and the screen title shown in the list.
     */
    private final String TradeDocumentListTitle = "Dokumenty handlowe";
    private final String ContractorHeader = "Kontrahent";
    private final String TypeDescription = "Typ:";
    private final String NettoHeader = "Netto:";
    private final String BruttoHeader = "Brutto:";
    private final String PaidHeader = "Zapłacono:";
    private final static String ErrorTextDifferentCustomers = "Wybrane dokumenty wystawione są na różnych kontrahentów.";
    /**
     * The two %s slots take the document number and the customer name, in that order.
     */
    private final static String ErrorTextNoNIPCustomers = "Wybrane dokumenty ( %s ) mają kontrahentów ( %s ) bez NIP";
    private final static String ErrorTextWrongStatus = "Niektóre wybrane dokumenty zostały już wyreplikowane.";
    /**
     * Shown when a multi-selection mixes document types.
     */
    private final static String MsgWarningSameDocType = "Musisz wybrać tylko paragony.";

    private final String strFaktury = "Faktury:";
    private final String strParagony = "Paragony:";
    /**
     * Reads the filter values saved as JSON in pManager under keys built from _activityName.
     */
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setWindowTitle(TradeDocumentListTitle);
        _activityName = "TradeDocumentListActivity";
        ColumnsData columnsData;

        try
        {
        	// The four money-related columns (WorthNet, WorthGross, WorthPayments, PriceForm) use
        	// format "C" where one is given; the three shown money columns are right-aligned and
        	// share width by weight 1.0 with the Name column.
        	_columnsCreator.addTextColumn("TypeDescription", TypeDescription, 2, FieldType.String, -2, "Number", false, true, null, 8f, null, false, false, null, ColumnType.Text);
            _columnsCreator.addTextColumn("Name", ContractorHeader, 3, FieldType.String, -1, "Number", false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            ColumnAttributes netAttributes = _columnsCreator.addTextColumn("WorthNet", NettoHeader, 2, FieldType.Decimal, -1, "Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
            netAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            netAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            ColumnAttributes grossAttributes = _columnsCreator.addTextColumn("WorthGross", BruttoHeader, 3, FieldType.Decimal, -1, "Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
            grossAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            grossAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            ColumnAttributes paidAttributes = _columnsCreator.addTextColumn("WorthPayments", PaidHeader, 4, FieldType.Decimal, -1, "Number", true, false, null, null, 1, false, false, "C").getColumnAttributes();
            paidAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            paidAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            _columnsCreator.addTextColumn("PriceForm", NettoHeader, 3, FieldType.Int, -1, "Number", false, false, null, 8f, 1, true, false, null);
            // Taken after every column is added, so initializeList receives the full column set.
            columnsData = _columnsCreator.getColumnsData();

            setDocumentTypeList(getDocumentTypeList(DocumentListType.TradeList));

            prepareBusinessFilters();
            
            // Input left for this window by whoever started it, passed on to initializeList.
            EntityData dataEntity = (EntityData)((WaproMobileApplication) getApplication()).getContainerData(WindowType.TradeDocument.getValue());

            enabledMultiSelection(true);
            setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);
            // Print, e-mail and copy entries are OR-ed flags; the invoice entry is added
            // separately below.
            createDocumentsContextMenu(MENU_ITEM_PRINT | MENU_ITEM_EMAIL | MENU_ITEM_COPY);
            initializeList(new RepositoryIdentity(RepositoryType.TradeDocumentList.getValue()), 1, columnsData, dataEntity);

            _listView.setTitle("Dokumenty handlowe");

            /* Dodanie nowej pozycji do menu kontekstowego */
            ContextMenuItem item = new ContextMenuItem(this);
            item.setText("Utwórz fakturę");
            item.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
            item.setOnItemClicked(new OnItemClicked()
            {
                @Override
                public void itemClicked(int position) throws Exception
                {
                    // Runs on the current selection; any failure found by validation is shown as a
                    // warning, not thrown.
                    prepareOrderDocumentsCollection();
                }
            });
            addContextMenuItem(item);

            ArrayList<String> columns = new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Name"));
            // Columns whose sort choice the list view remembers under this activity's name.
            _listView.setRememberChoicesOptions(_activityName, columns);

            String tmpSortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            int tmpSortedDirection = pManager.getInt(_activityName + "sortedDirection");
            // A stored direction of -1 means no saved sort, so the list falls back to newest
            // CreateDate first.
            if (tmpSortedDirection != -1)
                sort(tmpSortedByColumn, SortDirection.getType(tmpSortedDirection));
            else
                sort("CreateDate", SortDirection.Descending);

            ArrayList<String> filterColumns = new ArrayList<String>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, filterColumns);

            SimpleDateFormat sdfUs = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            // An empty string for any of these keys means no filter was saved for that column.
            String tmpfilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String tmpfilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String tmpfilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");

            // Odczytanie filtru statusów
            if (!(Objects.equals(tmpfilterStatusOpis, "")))
            {
                // The status filter is stored as a JSON list of values and restored as an
                // IsContainedIn (membership) filter on StatusOpis.
                ArrayList tmpParamList = gson.fromJson(tmpfilterStatusOpis, ArrayList.class);
                FilterValue filterValue = new FilterValue(tmpParamList);
                FilterOperation filterOperation = FilterOperation.IsContainedIn;

                HashMap<FilterOperation, FilterValue> filterOperationFilterValueMap = new HashMap<FilterOperation, FilterValue>();
                filterOperationFilterValueMap.put(filterOperation, filterValue);
                _savedFilterMap.put("StatusOpis", filterOperationFilterValueMap);
            }

            //Odczytanie filtru datyCreate
            if (!(Objects.equals(tmpfilterCreateDate, "")))
            {
                Object[] tmpParamList;
                // Date filters are stored as a two-element JSON array of start and end strings in
                // the English "MMM dd, yyyy hh:mm:ss" pattern; a string that does not parse throws
                // ParseException, which the outer catch handles, skipping the rest of this setup.
                tmpParamList = gson.fromJson(tmpfilterCreateDate, Object[].class);
                tmpParamList[0] = sdfUs.parse((String) tmpParamList[0]);
                tmpParamList[1] = sdfUs.parse((String) tmpParamList[1]);

                FilterValue filterValue = new FilterValue(tmpParamList);
                // Compared as dates through the Between operation, using both parsed bounds.
                filterValue.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation filterOperation = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterOperationFilterValueMap = new HashMap<FilterOperation, FilterValue>();
                filterOperationFilterValueMap.put(filterOperation, filterValue);
                _savedFilterMap.put("CreateDate", filterOperationFilterValueMap);
            }

            //Odczytanie filtru datyIssue
            if (!(Objects.equals(tmpfilterIssueDate, "")))
            {
                Object[] tmpParamList;
                tmpParamList = gson.fromJson(tmpfilterIssueDate, Object[].class);
                tmpParamList[0] = sdfUs.parse((String)tmpParamList[0]);
                tmpParamList[1] = sdfUs.parse((String)tmpParamList[1]);

                FilterValue filterValue = new FilterValue(tmpParamList);
                filterValue.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation filterOperation = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterOperationFilterValueMap = new HashMap<FilterOperation, FilterValue>();
                filterOperationFilterValueMap.put(filterOperation, filterValue);
                _savedFilterMap.put("IssueDate", filterOperationFilterValueMap);
            }

            // Hands the restored filters to the list as its initial filter and applies them at
            // once.
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();

            // If the restored filters leave no rows, they are dropped and the full list is shown
            // instead, so a stale saved filter cannot leave the screen empty.
            if (_listView.getCustomAdapter().getCount() == 0)
            {
                _listView.clearFilters();
                _listView.filter();
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }


    /**
     * Turns the selected rows into Document objects and, if they pass validation, opens a new
     * invoice linked to them. In multi-selection mode all rows must share one Type; with no rows
     * or mixed types getOnlyOneTypeOfDocuments returns -1 and only a warning is shown. The
     * customer id passed on is the first row's CustomerId; validation separately checks that every
     * document has the same customer.
     */
    protected void prepareOrderDocumentsCollection() throws Exception
    {
        Integer documentId;
        List<DataRow> selectedItems = _listView.getSelectedItems();

        if (isMultiSelectionMode() && (getOnlyOneTypeOfDocuments(selectedItems) == -1))
        {
            showWarningDialog(MsgWarningSameDocType);
            return;
        }

        List<Document> orderDocuments = new ArrayList<Document>();

        Integer customerId = null;
        for (DataRow selectedItem : selectedItems)
        {
            documentId = selectedItem.getValueAsInt("DocumentId");

            if (customerId == null)
            {
                customerId = selectedItem.getValueAsInt("CustomerId");
            }

            // Each document is loaded again by id in the trade-document context, so validation
            // works on full entities, not on list rows.
            Document document = Document.find(documentId, DocumentContextType.TradeDocument);
            orderDocuments.add(document);
        }

        StringBuffer errorMessage = new StringBuffer();
        if (validateOrderDocumentsCollection(orderDocuments, errorMessage))
        {
            createTradeDocument(orderDocuments, customerId);
            // Runs only after a valid selection; on failure the selection list is left as it was.
            selectedItems.clear();
        }
        else
            showWarningDialog(errorMessage.toString());
    }

    /**
     * Does nothing for an empty collection. Otherwise builds a DocumentCreate entity for a Faktura
     * with only the header, linked to the given documents and customer, and opens the edit window
     * if DocumentAccess allows a new Faktura; if not, the returned message is shown as a toast.
     */
    private void createTradeDocument(List<Document> collection, Integer customerId)
    {
        if (collection.size() > 0)
        {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData entity = new EntityData();

            Entity docCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            // The document type is passed as a pair: the numeric Faktura type as text, and its
            // name.
            entity.setValue(docCreateEntity, "DocumentCreate", new String[]{Integer.toString(DocumentType.Faktura.getValue()), "Faktura"});
            entity.setValue(customerEntity, "CustomerId", customerId);
            entity.setValue(docCreateEntity, "RelatedDocumentsList", collection);
            entity.setValue(docCreateEntity, "OnlyHeader", true);

            try
            {
                StringBuffer errorMessage = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), errorMessage))
                {
                    app.addContainerData(WindowType.DocumentEdit.getValue(), entity);
                    app.startActivity(WindowType.DocumentEdit);
                }
                else
                {
                    showToast(errorMessage.toString());
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
            // Set whether the edit window opened, was refused or failed, as long as the collection
            // was not empty.
            _isDataChanged = 1;
        }
    }

    /**
     * Checks the documents in list order and stops at the first one that fails, appending one
     * message to errorMessage and returning false. For each document it checks, in order, the
     * status (or the CanRealizeReplicatedOrderDocumentToTrade parameter, default false), that no
     * trade document is already related, ifCorrectDocStatusExtId, that the customer matches the
     * first document's, and that a non-null customer has a non-empty NIP. An empty collection
     * returns false with a "no documents selected" message.
     */
    private boolean validateOrderDocumentsCollection(List<Document> collection, StringBuffer errorMessage) throws Exception
    {
        boolean bIsOk = false;
        if (collection.size() > 0)
        {
            bIsOk = true;
            boolean canRealize = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToTrade, false);
            Integer customerId = null;
            for (Document orderDocument : collection)
            {
                // When the parameter is true, every status passes this check; otherwise only KNew
                // passes.
                bIsOk = (DocumentStatus.getType(orderDocument.getStatus()) == DocumentStatus.KNew) || (canRealize);
                if (!bIsOk)
                {
                    errorMessage.append(ErrorTextWrongStatus);
                    return bIsOk;
                }
                bIsOk = !orderDocument.ifExistsRelatedTradeDocument();
                if (!bIsOk)
                {
                    errorMessage.append("Dla niektórych wybranych dokumentów zostały już utworzone faktury.");
                    return bIsOk;
                }

                bIsOk = orderDocument.ifCorrectDocStatusExtId();
                if (!bIsOk)
                {
                    errorMessage.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                    return bIsOk;
                }

                // The first document sets the reference customer; with customers 7, 7, 9 the third
                // document fails here with ErrorTextDifferentCustomers.
                if (customerId == null)
                    customerId = orderDocument.getCustomerId();
                else
                    bIsOk = (customerId.compareTo(orderDocument.getCustomerId()) == 0);

                if (!bIsOk)
                {
                    errorMessage.append(ErrorTextDifferentCustomers);
                    return bIsOk;
                }

                bIsOk = true;
                if (bIsOk)
                {
                    Customer customer = orderDocument.getCustomer();
                    // A document without a loaded customer skips the NIP check and passes.
                    if (customer != null)
                    {
                        bIsOk = ((customer.getNip() != null) && (customer.getNip().length() != 0));
                        if (!bIsOk)
                        {
                            errorMessage.append(String.format(ErrorTextNoNIPCustomers, orderDocument.getNumber(), customer.getName()));
                            return bIsOk;
                        }
                    }
                }
            }
        }
        else
            errorMessage.append("Nie wybrano żadnych dokumentów.");
        return bIsOk;
    }

    // Sprawdza, czy wszystkie zaznaczone dokumenty są tego samego typu i zwraca ten typ tego dokumentu.
    // Jeśli nie zostanie zaznaczony żaden dokument lub zostaną zaznaczone dokumenty różnego typu - zwraca -1
    private Integer getOnlyOneTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException
    {
        // Starts at -1, so an empty selection returns -1. For types [2, 2] the loop ends with 2;
        // for [2, 3] the second row finds prevDocType 2 differing from 3, resets to -1 and stops.
        Integer docType = -1;
        Integer prevDocType;

        Iterator<DataRow> iter = selectedItems.iterator();
        while (iter.hasNext())
        {	
        	prevDocType = docType;
            DataRow row = iter.next();
            docType = row.getValueAsInt("Type");
      		
            if ((prevDocType != -1) && (!prevDocType.equals(docType)))
           	{	
            	docType = -1;
            	break;
            }
        }
        return docType;
    }


    /**
     * Opens the first selected document once; cardWasOpened blocks a second open until it is
     * reset. A document that canDocumentEdit rejects only shows its message, if any, and leaves
     * the flag unset. Otherwise an editable document goes to DocumentEdit, and a read-only or
     * ufiskalniono one goes to DocumentCard in review mode, started for a result.
     */
    @Override
    public void showCard() throws NumberFormatException
    {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        try
        {
            if (cardWasOpened == false && selectedItems.size() > 0)
            {
                Integer documentId = selectedItems.get(0).getValueAsInt("DocumentId");
                Document document = Document.find(documentId);

                if (!document.canDocumentEdit())
                {
                    if (document.getMessage().length() > 0)
                    {
                        showToast(document.getMessage());
                    }
                    return;
                }
                cardWasOpened = true;
                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                EntityData entity = new EntityData();
                // Short-circuit order matters: the cast to DocumentTradeBL and ufiskalniono run
                // only when isReadOnly is false.
                if (!document.isReadOnly() && !((DocumentTradeBL) document).ufiskalniono())
                {
                    Entity tmpEntity = new Entity(EntityType.DocumentEdit.getValue());
                    entity.setValue(tmpEntity, "DocumentId", documentId);
                    entity.setValue(tmpEntity, "DocumentContext", DocumentContextType.TradeDocument.getValue());
                    // Posted to the application's LiveData before either window starts.
                    WaproMobileApplication.isReplicationBlocked().postValue(true);
                    app.addContainerData(WindowType.DocumentEdit.getValue(), entity);
                    app.startActivity(WindowType.DocumentEdit);
                    _isDataChanged = 1;
                }
                else
                {
                    Entity tmpEntity = new Entity(EntityType.Document.getValue());
                    // Passes the whole document, reloaded in the trade context, rather than just
                    // its id.
                    entity.addEntityElement(tmpEntity, Document.find(documentId, DocumentContextType.TradeDocument));
                    entity.setValue(tmpEntity, "IsReview", true);
                    entity.setValue(tmpEntity, "StepsCount", _stepsCount);
                    // Review opens at the fake summary step, with the step count taken from this
                    // activity's fields.
                    entity.setValue(tmpEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
                    WaproMobileApplication.isReplicationBlocked().postValue(true);
                    app.addContainerData(WindowType.DocumentCard.getValue(), entity);
                    app.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                }
            }
        }
        catch (Exception ex)
        {
            // Cleared so the user can try again after the error.
            cardWasOpened = false;
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Toggles selection mode, then sets menu visibility from the new mode: print, copy and e-mail
     * appear only in multi-selection; new and summarise only outside it. Deleting server documents
     * follows the same single-selection rule, except in the MobileStocktakingSoftlab variant,
     * where it is always hidden.
     */
    private View.OnClickListener _onSelectionModeClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                handleSelectionMode();
                setVisiblePrintMenuItem(isMultiSelectionMode());
                setVisibleCopyMenuItem(isMultiSelectionMode());
                setVisibleMailMenuItem(isMultiSelectionMode());
                setVisibleNewMenuItem(!isMultiSelectionMode());
                if (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab)
                    setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                else
                    setVisibleDeleteDocServMenuItem(false);
                setVisibleSummariseMenuItem(!isMultiSelectionMode());
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Totals net and gross values for the rows that pass the current filter, kept separately for
     * Faktura and Paragon; rows of other types are ignored, and a null value adds 0. If the data
     * source, items, table or rows are missing, every total stays 0. For example, two invoices
     * with WorthNet 100 and 50.5 give an invoice net total of 150.5.
     */
    @Override
    public CharSequence summarize() throws Exception
    {
        IDataSource dataSource = _listView.getDataSource();

        double netoFaktury = 0;
        double bruttoFaktury = 0;
        double netoParagony = 0;
        double bruttoParagony = 0;

        IData iData;
        if (dataSource != null)
        {
            iData = dataSource.getItems();
            if (iData != null)
            {
                DataTable dataTable = iData.getData();
                if (dataTable != null)
                {
                    DataRowCollection rows = dataTable.getRows();

                    if (rows != null)
                    {
                        for (DataRow dataRow : rows.filteredIterator())
                        {
                            DocumentType docType = DocumentType.getType(
                                    dataRow.getValueAsInt("Type")
                            );
                            Double netto = dataRow.getValueAsDouble("WorthNet");
                            Double brutto = dataRow.getValueAsDouble("WorthGross");
                            if (docType == DocumentType.Faktura)
                            {
                                netoFaktury += netto != null ? netto : 0;
                                bruttoFaktury += brutto != null ? brutto : 0;
                            }
                            else if (docType == DocumentType.Paragon)
                            {
                                netoParagony += netto != null ? netto : 0;
                                bruttoParagony += brutto != null ? brutto : 0;
                            }
                        }
                    }
                }
            }
        }
        final String netoTxt = "netto";
        final String bruttoTxt = "brutto";

        SpannableStringBuilder finalText = new SpannableStringBuilder();
        SpannableString tmpInvoiceInfo = new SpannableString(strFaktury);
        // The headings are bold and the amount lines normal; spans cover each piece's full length,
        // so styles do not run into the next piece.
        tmpInvoiceInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, tmpInvoiceInfo.length(), 0);
        finalText.append(tmpInvoiceInfo);

        // A blank line separates the invoice block from the receipt block; the receipt block has
        // none after it.
        String tmpInvoice = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", netoTxt, ValueFormatter.getStringValue(netoFaktury, "C"), "zł", bruttoTxt, ValueFormatter.getStringValue(bruttoFaktury, "C"), "zł") + "\n\n";
        SpannableString tmpInvoiceStr = new SpannableString(tmpInvoice);
        tmpInvoiceStr.setSpan(new StyleSpan(Typeface.NORMAL), 0, tmpInvoiceStr.length(), 0);
        finalText.append(tmpInvoiceStr);

        SpannableString tmpReceiptInfo = new SpannableString(strParagony);
        tmpReceiptInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, tmpReceiptInfo.length(), 0);
        finalText.append(tmpReceiptInfo);

        String tmpReceipt = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", netoTxt, ValueFormatter.getStringValue(netoParagony, "C"), "zł", bruttoTxt, ValueFormatter.getStringValue(bruttoParagony, "C"), "zł");
        SpannableString tmpReceiptStr = new SpannableString(tmpReceipt);
        tmpReceiptStr.setSpan(new StyleSpan(Typeface.NORMAL), 0, tmpReceiptStr.length(), 0);
        finalText.append(tmpReceiptStr);

        return finalText;
    }

    /**
     * Ignores mode and always returns the same statement. It sets RemoteDelFlag to 1 on documents
     * whose Status is the KApproved value and whose flag is still 0, limited to the Faktura and
     * Paragon types. Every inserted value is an enum integer formatted with %d.
     */
    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode mode)
    {
        String retval = String.format("UPDATE dbo_Document SET RemoteDelFlag=1 WHERE Status=%d AND RemoteDelFlag=0 AND Type IN ", DocumentStatus.KApproved.getValue());
        retval += String.format("(%d,%d)", DocumentType.Faktura.getValue(), DocumentType.Paragon.getValue());
        return retval;
    }

}

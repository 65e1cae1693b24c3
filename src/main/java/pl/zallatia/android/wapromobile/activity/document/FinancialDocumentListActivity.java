/*
 * Builds the cash-document list screen. onCreate defines the columns, takes entity data from the
 * application container and initializes the list from the financial document repository. It then
 * restores the sort order and saved filters from preferences before the first filter pass.
 * showCard opens the selected document either in the edit window or as a read-only card, depending
 * on what the loaded document reports. summarize totals the filtered rows by document type and
 * currency into styled text, and PrepareSrvDocDelQuery returns the SQL that flags approved
 * documents for server-side deletion.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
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

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class FinancialDocumentListActivity extends BaseListDocumentActivity {

    private final String FinanceDocumentListTitle = "Dokumenty kasowe";
    private final String PayerHeader = "Płatnik";
    private final String AmountHeader = "Kwota:";
    private final String CashHeader = "Kasa:";
    private final String strBilans= "Bilans:";

    /**
     * A single instance is reused to parse the filter selections that preferences hold as JSON
     * strings.
     */
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle inSavedInstance) {
        super.onCreate(inSavedInstance);

        setWindowTitle(FinanceDocumentListTitle);

        // Every preference key read below starts with this name (sort column, sort direction,
        // chosen filters), so renaming it makes previously stored settings unreachable.
        _activityName = "FinancialDocumentListActivity"; //do zapisywania w preferencjach uzytkownika wartosci
        ColumnsData columnsData;
        EntityData entityData;
        try {
            _listView.setTitle(FinanceDocumentListTitle);
            ColumnAttributes columnAttributes;
            _columnsCreator.addTextColumn("Cash", CashHeader, 2, FieldType.String, -2, "Number", false, true, null, 8f, null, false, false, null, ColumnType.Text);

            // Attributes are appended to the list returned for the column just created, so each
            // add call applies only to that column.
            columnAttributes = _columnsCreator.addTextColumn("Payer", PayerHeader, 3, FieldType.String, -1, "Number", false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            columnAttributes = _columnsCreator.addTextColumn("AmountInformation", "Kwota", 2, FieldType.String, -1, "Number", true, false,  null, 8.6f, 1, false, false, "C2").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            columnAttributes = _columnsCreator.addTextColumn("CurrencySymbol", "Waluta ", 3, FieldType.String, -1, "Number", true, false, null, 8.6f, 1, false).getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(),  "1.0"));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.BOTTOM)));
            // Both the header text colour and the cell text colour of the currency column are
            // mapped to the row's "Color" field.
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

            // Taken only after all four columns are added, because this object is what
            // initializeList receives.
            columnsData = _columnsCreator.getColumnsData();
            // The document type list and business filters are set up before initializeList runs.
            setDocumentTypeList(getDocumentTypeList(DocumentListType.FinanceList));
            prepareBusinessFilters();

            WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();
            entityData = (EntityData) waproMobileApplication.getContainerData(WindowType.FinanceDocument.getValue());

            boolean isMultiChoice = true;
            enabledMultiSelection(isMultiChoice);
            setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);

            createDocumentsContextMenu(MENU_ITEM_PRINT | MENU_ITEM_EMAIL);

            initializeList(new RepositoryIdentity(RepositoryType.FinancialDocumentList.getValue()),
                    1, columnsData, entityData);

            if(isMultiChoice){
                //zapamietywanie zaznzaczenia
                ArrayList<String> colsList = new ArrayList<String>(Arrays.asList("Number",
                        "IssueDate", "StatusOpis", "CreateDate", "Payer", "CurrencySymbol"));

                // The listed columns are handed to the list view to remember chosen rows under
                // this activity's name.
                _listView.setRememberChoicesOptions(_activityName, colsList);
            }

            //pbiert informacji o sortowaniu
            String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            // A stored direction of -1 means no saved sort, and the list then falls back to
            // CreateDate descending. Any other value reapplies the saved column and direction.
            int sortedDirection = pManager.getInt(_activityName + "sortedDirection");

            if(sortedDirection != -1)
                this.sort(sortedByColumn, SortDirection.getType(sortedDirection));
            else{
                this.sort("CreateDate", SortDirection.Descending);
            }

            //zapamietywanie filtrow wybranych przez uzytkownka
            ArrayList<String> colsList = new ArrayList<>(Arrays.asList("IssueDate","CreateDate", "StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, colsList);
            // The pattern must match the text in which date filter bounds were stored. Text that
            // does not match makes parse throw, the outer catch takes over, and the rest of
            // onCreate is skipped.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            //pobranie filtrow uzytkownika
            String chosenFilterStatusOpis = pManager.getString(_activityName +"chosenFilterStatusOpis");
            String chosenFilterCreateDate = pManager.getString(_activityName +"chosenFilterCreateDate");
            String chosenFilterIssueDate = pManager.getString(_activityName +"chosenFilterIssueDate");

            // An empty stored string means no saved filter. The StatusOpis selection is a JSON
            // array of chosen values and is restored as an IsContainedIn filter.
            if(!Objects.equals(chosenFilterStatusOpis, "")){
                ArrayList<String> filterValues = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
                FilterValue actualValue = new FilterValue(filterValues);
                FilterOperation actualOperation = FilterOperation.IsContainedIn;
                HashMap<FilterOperation, FilterValue> actualHashMap = new HashMap<>();
                actualHashMap.put(actualOperation, actualValue);
                _savedFilterMap.put("StatusOpis", actualHashMap);
            }

            if(!Objects.equals(chosenFilterCreateDate, "")){
                // A date filter is stored as a two-element JSON array holding the lower and upper
                // bound as text. Gson yields plain Strings, so indexes 0 and 1 are each parsed to
                // a Date before they become a Between filter.
                Object[] list = gson.fromJson(chosenFilterCreateDate, Object[].class);
                list[0] = simpleDateFormat.parse((String)list[0]);
                list[1] = simpleDateFormat.parse((String)list[1]);


                FilterValue actualValue = new FilterValue(list);
                actualValue.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation actualOperation = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> actualHashMap = new HashMap<>();
                actualHashMap.put(actualOperation, actualValue);
                _savedFilterMap.put("CreateDate", actualHashMap);
            }

            if(!Objects.equals(chosenFilterIssueDate, "")){
                // Same two-bound Between restoration as CreateDate above, applied to IssueDate.
                Object[] list = gson.fromJson(chosenFilterIssueDate, Object[].class);
                list[0] = simpleDateFormat.parse((String)list[0]);
                list[1] = simpleDateFormat.parse((String)list[1]);


                FilterValue actualValue = new FilterValue(list);
                actualValue.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation actualOperation = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> actualHashMap = new HashMap<>();
                actualHashMap.put(actualOperation, actualValue);
                _savedFilterMap.put("IssueDate", actualHashMap);
            }

            // Every filter rebuilt above, none if nothing was stored, is handed to the list as its
            // initial filter set and applied by filter().
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();



            //trzeba sprawdzic czy istnieja elementy pasujace do filtrow
            if(_listView.getCustomAdapter().getCount() == 0){
                _listView.clearFilters();
                _listView.filter();
            }

        } catch (Exception ex) {
            // Any failure during setup, including a JSON or date parse error, is passed to
            // ExceptionHandler, and the steps after the failing one do not run.
            ExceptionHandler.handleException(ex);
        }

    }

    @Override
    public void showCard() {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        try {
            // The flag prevents a second window from opening while one is pending. It is set only
            // after the edit check passes, and the catch clears it.
            if (!cardWasOpened) {
                if (selectedItems.size() > 0) {
                    // Only the first selected row is used, identified by its FinDocId value.
                    Integer docID = selectedItems.get(0).getValueAsInt("FinDocId");
                    FinancialDocument findDoc = FinancialDocument.find(docID);
                    // A document that refuses editing stops here. Its message is shown as a toast
                    // only when it is non-empty.
                    if(!findDoc.canDocumentEdit()){
                        if(findDoc.getMessage().length() > 0) {
                            showToast(findDoc.getMessage());
                        }
                        return;
                    }
                    cardWasOpened = true;
                    WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();
                    EntityData entityData = new EntityData();
                    // An editable document goes to the edit window with just its DocumentId. A
                    // read-only one is loaded again in the FinancialDocument context and shown in
                    // the card with IsReview set, started for a result under the DOCUMENT_SUMMARY
                    // request code.
                    if (!findDoc.isReadOnly()) {
                        entityData.setValue(new Entity(EntityType.DocumentEdit.getValue()),
                                "DocumentId", docID);
                        waproMobileApplication.addContainerData(WindowType.FinDocumentEdit.getValue(), entityData);
                        waproMobileApplication.startActivity(WindowType.FinDocumentEdit);

                        _isDataChanged = 1;
                    } else {
                        Entity baseEntity = new Entity(EntityType.FinancialDocument.getValue());
                        entityData.addEntityElement(baseEntity, FinancialDocument.find(docID, DocumentContextType.FinancialDocument));
                        entityData.setValue(baseEntity, "IsReview", true);
                        entityData.setValue(baseEntity, "StepsCount", _stepsCount);
                        entityData.setValue(baseEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
                        waproMobileApplication.addContainerData(WindowType.DocumentCard.getValue(), entityData);
                        waproMobileApplication.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            // Cleared so that a later tap can try to open the card again.
            cardWasOpened = false;
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    public CharSequence summarize() throws Exception {
        // The first index is the document type: 0 for Kp, 1 for Kw, 2 for any other type. The
        // second index is 0 for Amount regardless of currency, 1 for Amount of PLN rows or rows
        // without a currency, 2 for CurrencyAmount of EUR rows and 3 for CurrencyAmount of USD
        // rows.
        double totalTabAmount[][] = new double[3][4];

        IDataSource dataSource = _listView.getDataSource();
        // A null at any level of the data source chain leaves every total at zero instead of
        // failing.
        if (dataSource != null) {
            IData items = dataSource.getItems();
            if (items != null) {
                DataTable dataTable = items.getData();
                if (dataTable != null) {
                    DataRowCollection rows = dataTable.getRows();
                    if (rows != null) {
                        // Only rows that pass the list's current filters are summed.
                        Iterable<DataRow> filteredRows = rows.filteredIterator();
                        for (DataRow row : filteredRows) {
                            DocumentType type = DocumentType.getType(row.getValueAsInt("Type"));
                            Double amount = row.getValueAsDouble("Amount");
                            Double currencyAmount = row.getValueAsDouble("CurrencyAmount");
                            String currencySymbol = row.getValueAsString("CurrencySymbol");

                            int pos;
                            if (type == DocumentType.Kp) {
                                pos = 0;
                            } else if (type == DocumentType.Kw) {
                                pos = 1;
                            } else {
                                pos = 2;
                            }

                            // Example: a Kw row with Amount 430 and CurrencyAmount 100 in EUR adds
                            // 430 to [1][0] and 100 to [1][2]. A row in any other currency counts
                            // only toward column 0, and a null amount counts as 0.
                            totalTabAmount[pos][0] += amount != null ? amount : 0.0;

                            if(currencySymbol != null){
                                if("PLN".equals(currencySymbol)) {
                                    totalTabAmount[pos][1] += amount != null ? amount : 0.0;
                                }else if("EUR".equals(currencySymbol)){
                                    totalTabAmount[pos][2] += currencyAmount != null ? currencyAmount : 0.0;
                                }else if("USD".equals(currencySymbol)){
                                    totalTabAmount[pos][3] += currencyAmount != null ? currencyAmount : 0.0;
                                }
                            }else{
                                //domyslnie PLN jesli nie zostanie podana informacja o walucie
                                totalTabAmount[pos][1] += amount != null ? amount : 0.0;
                            }
                        }
                    }
                }
            }
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();



        // Three sections follow: Kp totals, Kw totals, then the balance of Kp minus Kw for each
        // column. Each section has bold labels and normal-weight amounts formatted with the "C"
        // pattern.
        stringBuilder.append(getSpanString("Kasa przyjmie\n", new StyleSpan(Typeface.BOLD)));

        stringBuilder.append(getSpanString("Ogółem: ", new StyleSpan(Typeface.BOLD)));

        String plnString = String.format(" %s %s", ValueFormatter.getStringValue(totalTabAmount[0][0], "C"), "zł");
        stringBuilder.append(getSpanString(plnString + "\n", new StyleSpan(Typeface.NORMAL)));

        stringBuilder.append(getSpanString("Szczegółowo:", new StyleSpan(Typeface.BOLD)));

        plnString = String.format(" %s %s", ValueFormatter.getStringValue(totalTabAmount[0][1], "C"), "zł");
        // Each currency segment is prefixed with a vertical-bar separator, so the detail line
        // reads PLN, then EUR, then USD.
        String euroString = String.format("   |   " + " %s %s", "€", ValueFormatter.getStringValue(totalTabAmount[0][2], "C"));
        String dolarString = String.format("   |   " + " %s %s", "$", ValueFormatter.getStringValue(totalTabAmount[0][3], "C"));

        plnString += euroString + dolarString;

        stringBuilder.append(getSpanString(plnString + "\n\n", new StyleSpan(Typeface.NORMAL)));



        stringBuilder.append(getSpanString("Kasa wyda\n", new StyleSpan(Typeface.BOLD)));

        stringBuilder.append(getSpanString("Ogółem: ", new StyleSpan(Typeface.BOLD)));

        plnString = String.format(" %s %s", ValueFormatter.getStringValue(totalTabAmount[1][0], "C"), "zł");
        stringBuilder.append(getSpanString(plnString + "\n", new StyleSpan(Typeface.NORMAL)));

        stringBuilder.append(getSpanString("Szczegółowo:", new StyleSpan(Typeface.BOLD)));

        plnString = String.format(" %s %s", ValueFormatter.getStringValue(totalTabAmount[1][1], "C"), "zł");
        euroString = String.format("   |   " + " %s %s", "€", ValueFormatter.getStringValue(totalTabAmount[1][2], "C"));
        dolarString = String.format("   |   " + " %s %s", "$", ValueFormatter.getStringValue(totalTabAmount[1][3], "C"));

        plnString += euroString + dolarString;

        stringBuilder.append(getSpanString(plnString + "\n\n", new StyleSpan(Typeface.NORMAL)));



        stringBuilder.append(getSpanString("Bilans\n", new StyleSpan(Typeface.BOLD)));

        stringBuilder.append(getSpanString("Ogółem: ", new StyleSpan(Typeface.BOLD)));

        // Example: Kp total 500 and Kw total 200 give a balance of 300 passed to the formatter. A
        // larger Kw total gives a negative value.
        plnString = String.format(" %s %s", ValueFormatter.getStringValue(totalTabAmount[0][0] - totalTabAmount[1][0], "C"), "zł");
        stringBuilder.append(getSpanString(plnString + "\n", new StyleSpan(Typeface.NORMAL)));

        stringBuilder.append(getSpanString("Szczegółowo:", new StyleSpan(Typeface.BOLD)));

        plnString = String.format(" %s %s", ValueFormatter.getStringValue(totalTabAmount[0][1] - totalTabAmount[1][1], "C"), "zł");
        euroString = String.format("   |   " + " %s %s", "€", ValueFormatter.getStringValue(totalTabAmount[0][2] - totalTabAmount[1][2], "C"));
        dolarString = String.format("   |   " + " %s %s", "$", ValueFormatter.getStringValue(totalTabAmount[0][3] - totalTabAmount[1][3], "C"));

        // The last line gets no trailing newline, so the summary ends on the balance details.
        stringBuilder.append( getSpanString( plnString + euroString + dolarString, new StyleSpan(Typeface.NORMAL)) );


        return stringBuilder;
    }

    /**
     * Styles the whole text with one span from index 0 to its length, using flag value 0.
     */
    private SpannableString getSpanString(String text, StyleSpan styleSpan) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(styleSpan, 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Switches the list's selection mode, then shows the print and e-mail items only in
     * multi-selection mode, and the new and server-delete items only outside it.
     */
    private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                handleSelectionMode();
                setVisiblePrintMenuItem(isMultiSelectionMode());
                setVisibleMailMenuItem(isMultiSelectionMode());
                setVisibleNewMenuItem(!isMultiSelectionMode());
                setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode srvDocDelMode) {
        // zapytanie ustawiajace flage usuniecia dokumentu dla serwera
        final String CmdID_Template = "UPDATE dbo_FinancialDocument SET RemoteDelFlag=1 WHERE Status=%d AND RemoteDelFlag=0";
        // Flags every document with status KApproved that is not yet flagged. The RemoteDelFlag=0
        // condition leaves rows that are already flagged untouched when the query is run again.
        String result = String.format(CmdID_Template,DocumentStatus.KApproved.getValue());
        return result;
    }


}

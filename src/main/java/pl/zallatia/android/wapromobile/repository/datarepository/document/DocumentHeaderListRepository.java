/*
 * Builds a two-group label/value detail table for one commercial document taken from the request.
 * The worth group holds amounts and the basic group holds number, customer, warehouse, status,
 * dates, payment and remarks. The five-argument getData does all the work, and the three-argument
 * form passes null sort and filter managers, which it never reads. Which rows appear depends on
 * the DocumentType switches and on the ShowPriceViewOnDocumentDetail parameter. Each row goes
 * through the inherited createRow with its label, its formatted value and a group id and name, and
 * the finished table is wrapped in a Data object carrying the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class DocumentHeaderListRepository extends BaseListDbDataRepository {
    /**
     * Row labels: each one is passed to createRow as the label of a single detail row.
     */
    private static final String ColumnDocumentNumberName = "Numer dokumentu";
    private static final String ColumnCustomerName = "Kontrahent";
    private static final String ColumnWarehouseNameName = "Magazyn";
    private static final String ColumnStatusName = "Status";
    private static final String ColumnIssueDateName = "Data wystawienia";
    private static final String ColumnIssuePlaceName = "Miejsce wystawienia";
    private static final String ColumnPaymentFormName = "Forma płatności";
    private static final String ColumnPaymentDateName = "Data płatności";
    private static final String ColumnContactName = "Odebrał(a)";
    private static final String ColumnSourceDocNumberName = "Nr zam. kontrahenta";
    private static final String ColumnCompletionDateName = "Termin realizacji";
    private static final String ColumnTradeDocumentName = "Dokument handlowy";
    private static final String ColumnRemarksName = "Uwagi";

    /**
     * Labels for the worth group; ColumnDiscountName and ColumnAdditionName are alternatives, and
     * the sign of the discount picks one of them.
     */
    private static final String ColumnWorthNetName = "Netto";
    private static final String ColumnWorthGrossName = "Brutto";
    private static final String ColumnDiscountName = "Rabat";
    private static final String ColumnAdditionName = "Narzut";
    private static final String ColumnAdvanceName = "Zaliczka";
    private static final String ColumnCurrentPayAmountName = "Wpłata";

    /**
     * Labels for the foreign-currency rows, which are added only when the currency symbol is set
     * and differs from "PLN".
     */
    private static final String ColumnCurrencySymbolName = "Waluta";
    private static final String ColumnCurrencyWorthNetName = "Netto w walucie";
    private static final String ColumnCurrencyWorthGrossName = "Brutto w walucie";

    /**
     * Group ids tag each row with its section; every call pairs an id with its matching group name
     * below.
     */
    private static final int WorthGroupId = 1;
    private static final int BasicGroupId = 2;

    private static final String WorthGroupName = "Wartość";
    private static final String BasicGroupName = "Informacje podstawowe";

    /**
     * Only records the identity; nothing is read until getData runs.
     */
    public DocumentHeaderListRepository(RepositoryIdentity repositoryIdentity) {
        this.setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo criInfo, EntityData edRequest, DataSpecification dsSpecyfication) throws Exception {
        // Delegates with no sort or filter manager; the full overload does not use either of them.
        return getData(criInfo, edRequest, dsSpecyfication, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo criInfo, EntityData edRequest, DataSpecification dsSpecyfication, SortManager smSortManager, FilterManager fmFilterManager) throws Exception {
        // The document must be present in the request as an element of the Document entity;
        // without it there is nothing to describe, so a translated LibraryException is thrown.
        Document document = (Document) edRequest.getFirstElement(new Entity(EntityType.Document.getValue()));

        if (document == null) {
            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Document w żądanych danych", ContextType.Error));
        }

        DocumentType documentType = DocumentType.getType(document.getType());

        DataTable dtTemp = new DataTable();

        // The column layout comes from the inherited createColumns, since this class does not
        // override it.
        dtTemp.loadColumns(createColumns());

        // Null amounts are treated as zero, so every amount row that is shown holds a formatted
        // number rather than an empty cell.
        BigDecimal worthNet = document.getWorthNet() != null ? document.getWorthNet() : BigDecimal.ZERO;
        BigDecimal worthGross = document.getWorthGross() != null ? document.getWorthGross() : BigDecimal.ZERO;
        BigDecimal discount = document.getDiscount() != null ? document.getDiscount() : BigDecimal.ZERO;
        BigDecimal payAmount = document.getCurrentPayAmount() != null ? document.getCurrentPayAmount() : BigDecimal.ZERO;

        String worthNetValue = ValueFormatter.formatDoubleValue(worthNet.doubleValue(), "C");
        String worthGrossValue = ValueFormatter.formatDoubleValue(worthGross.doubleValue(), "C");
        // The discount uses the same "C" formatting as the amounts, followed by a percent sign.
        String discountValue = ValueFormatter.formatDoubleValue(discount.doubleValue(), "C") + "%";
        String payAmountValue = ValueFormatter.formatDoubleValue(payAmount.doubleValue(), "C");

        String currencyWorthNetValue = null;
        String currencyWorthGrossValue = null;

        // Foreign-currency values are formatted only for a non-null symbol other than "PLN";
        // otherwise they stay null. The rows that use them are guarded by the same test, so those
        // nulls are never shown.
        if (document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
            BigDecimal currencyWorthNet = document.getCurrencyWorthNet() != null ? document.getCurrencyWorthNet() : BigDecimal.ZERO;
            BigDecimal currencyWorthGross = document.getCurrencyWorthGross() != null ? document.getCurrencyWorthGross() : BigDecimal.ZERO;

            currencyWorthNetValue = ValueFormatter.formatDoubleValue(currencyWorthNet.doubleValue(), "C");
            currencyWorthGrossValue = ValueFormatter.formatDoubleValue(currencyWorthGross.doubleValue(), "C");
        }

        // Price view is on only when the parameter reads exactly 4. A missing parameter, or any
        // exception while reading it, leaves it off, and the exception is printed rather than
        // rethrown.
        boolean priceViewEnable = false;

        try
        {
            Integer paramValue = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);

            if (paramValue != null && paramValue.equals(4))
                priceViewEnable = true;
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }

        // The flag survives only for ZamowienieOdb and ZamowienieDost; for example, parameter 4 on
        // a Faktura still gives false, so that document shows its worth rows.
        if (priceViewEnable && (documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost))
            priceViewEnable = true;
        else
            priceViewEnable = false;

        // The worth group is skipped for REM documents and for orders with price view on, so for
        // orders it is built only when the parameter is not 4.
        if (documentType != DocumentType.REM && !priceViewEnable)
        {
            // A positive discount is labelled ColumnAdditionName, and zero or negative gets
            // ColumnDiscountName: 5 gives the addition label, while 0 or -3 give the discount
            // label.
            String discountName = discount.compareTo(BigDecimal.ZERO) > 0 ? ColumnAdditionName : ColumnDiscountName;

            createRow(dtTemp, ColumnWorthNetName, worthNetValue, WorthGroupId, WorthGroupName);
            createRow(dtTemp, ColumnWorthGrossName, worthGrossValue, WorthGroupId, WorthGroupName);

            // Types other than these four add only the net, gross and discount rows.
            switch (documentType) {
                case Faktura:
                case Paragon:
                    if (document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                        createRow(dtTemp, ColumnCurrencySymbolName, document.getCurrencySymbol(), WorthGroupId, WorthGroupName);
                        createRow(dtTemp, ColumnCurrencyWorthNetName, currencyWorthNetValue, WorthGroupId, WorthGroupName);
                        createRow(dtTemp, ColumnCurrencyWorthGrossName, currencyWorthGrossValue, WorthGroupId, WorthGroupName);
                    }

                    // Faktura and Paragon show the current pay amount under
                    // ColumnCurrentPayAmountName; the order types below show the same value under
                    // ColumnAdvanceName.
                    createRow(dtTemp, ColumnCurrentPayAmountName, payAmountValue, WorthGroupId, WorthGroupName);

                    break;
                case ZamowienieOdb:
                case ZamowienieDost:
                    if (document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                        createRow(dtTemp, ColumnCurrencySymbolName, document.getCurrencySymbol(), WorthGroupId, WorthGroupName);
                        createRow(dtTemp, ColumnCurrencyWorthNetName, currencyWorthNetValue, WorthGroupId, WorthGroupName);
                        createRow(dtTemp, ColumnCurrencyWorthGrossName, currencyWorthGrossValue, WorthGroupId, WorthGroupName);
                    }

                    createRow(dtTemp, ColumnAdvanceName, payAmountValue, WorthGroupId, WorthGroupName);
                    break;
            }

            createRow(dtTemp, discountName, discountValue, WorthGroupId, WorthGroupName);
        }

        // Document number, status, issue date and remarks are the basic rows added for every
        // document type.
        createRow(dtTemp, ColumnDocumentNumberName, document.getNumber(), BasicGroupId, BasicGroupName);

        // REM documents get no customer row. Other types always get one, with a null value when
        // there is no customer id or no matching record.
        if (documentType != DocumentType.REM) {
            String customerValue = null;
            Integer customerId = document.getCustomerId();

            if (customerId != null) {
                Customer customer = Customer.find(customerId);

                if (customer != null) customerValue = customer.getName();
            }

            createRow(dtTemp, ColumnCustomerName, customerValue, BasicGroupId, BasicGroupName);
        }

        // Warehouse is shown only for these types. A null id becomes -1 for the dictionary lookup,
        // and a missing entry shows as an empty string.
        switch (documentType) {
            case Su:
            case Wz:
            case ZamowienieDost:
            case ZamowienieOdb:
            case REM:
                int warehouseId = document.getWarehouseId() != null ? document.getWarehouseId() : -1;
                Warehouse warehouse = (Warehouse) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, warehouseId);

                createRow(dtTemp, ColumnWarehouseNameName, warehouse != null ? warehouse.getName() : "", BasicGroupId, BasicGroupName);
                break;
        }

        Integer status = document.getStatus();

        // Missing or non-existent status is shown as status 5
        if (status == null || status.compareTo(DocumentStatus.KDocumentNotExists.getValue()) == 0)
            status = 5;

        String statusName = DocumentStatus.getStatusName(status);

        createRow(dtTemp, ColumnStatusName, statusName, BasicGroupId, BasicGroupName);

        // The issue date label depends on the type: Wz and Su get their own labels and every other
        // type uses ColumnIssueDateName. The date is always formatted with "DSD".
        String issueDateName = null;

        switch (documentType) {
            case Wz:
                issueDateName = "Data wydania";
                break;
            case Su:
                issueDateName = "Data wykonania usługi";
                break;
            default:
                issueDateName = ColumnIssueDateName;
                break;
        }

        createRow(dtTemp, issueDateName, ValueFormatter.formatDateValue(document.getIssueDate(), "DSD"), BasicGroupId, BasicGroupName);

        // Only Paragon and Faktura get the issue place, payment form, payment date and contact
        // rows. A missing place, payment form or contact shows as an empty string, and -1 is used
        // as the lookup id when the stored id is null.
        switch (documentType) {
            case Paragon:
            case Faktura:
                createRow(dtTemp, ColumnIssuePlaceName, document.getIssuePlace() == null ? "" : document.getIssuePlace(), BasicGroupId, BasicGroupName);

                int paymentFormId = document.getPaymentFormId() == null ? -1 : document.getPaymentFormId();
                PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, paymentFormId);

                createRow(dtTemp, ColumnPaymentFormName, paymentForm != null ? paymentForm.getName() : "", BasicGroupId, BasicGroupName);
                createRow(dtTemp, ColumnPaymentDateName, ValueFormatter.formatDateValue(document.getPaymentDate(), "DSD"), BasicGroupId, BasicGroupName);

                int contactId = document.getContactId() == null ? -1 : document.getContactId();
                CustomerContact customerContact = CustomerContact.find(contactId);

                // The contact is written last name first, followed by one space and the first
                // name.
                createRow(dtTemp, ColumnContactName, customerContact != null ? customerContact.getLastName() + " " + customerContact.getFirstName() : "", BasicGroupId, BasicGroupName);
                break;
        }

        // Both branches read getSourceDocNumber but label it differently: orders use
        // ColumnSourceDocNumberName and also get the completion date, while Su and Wz use
        // ColumnTradeDocumentName.
        switch (documentType) {
            case ZamowienieDost:
            case ZamowienieOdb:
                createRow(dtTemp, ColumnSourceDocNumberName, document.getSourceDocNumber(), BasicGroupId, BasicGroupName);
                createRow(dtTemp, ColumnCompletionDateName, ValueFormatter.formatDateValue(document.getCompletionDate(), "DSD"), BasicGroupId, BasicGroupName);
                break;
            case Su:
            case Wz:
                createRow(dtTemp, ColumnTradeDocumentName, document.getSourceDocNumber(), BasicGroupId, BasicGroupName);
                break;
        }

        // Remarks are added for every type, after all the type-specific rows.
        createRow(dtTemp, ColumnRemarksName, document.getRemarks(), BasicGroupId, BasicGroupName);

        // The table is wrapped in Data and given the caller's specification unchanged.
        Data dtResult = new Data(dtTemp);

        dtResult.setSpecification(dsSpecyfication);

        return dtResult;
    }
}

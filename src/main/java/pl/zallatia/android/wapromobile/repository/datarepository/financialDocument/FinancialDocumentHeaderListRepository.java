/*
 * Builds a two-group label/value detail table for the first FinancialDocument element in the
 * request. The worth group holds the amount and currency, and the basic group holds type, number,
 * customer, status, issue date and remarks. The five-argument getData resolves the customer name
 * and status name and passes each label and value to the inherited createRow with its group id and
 * name. It then wraps the table in Data with the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.financialDocument;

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

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class FinancialDocumentHeaderListRepository extends BaseListDbDataRepository {
    private static final String ColumnTypeName = "Typ dokumentu";
    private static final String ColumnDocumentNumberName = "Numer";
    private static final String ColumnCustomerName = "Kontrahent";
    private static final String ColumnStatusName = "Status";
    private static final String ColumnIssueDateName = "Data wystawienia";
    private static final String ColumnAmountName = "Kwota";
    private static final String ColumnRemarksName = "Uwagi";

    private static final int _worthGroupId = 1;
    private static final int _basicGroupId = 2;

    private static final String _worthGroupName = "Wartość";
    private static final String _basicGroupName = "Informacje podstawowe";

    /**
     * Type labels: DocTypeKw is used for documents whose type equals DocumentType.Kw, and
     * DocTypeKp for every other type.
     */
    private final String DocTypeKp = "Kasa przyjmie";
    private final String DocTypeKw = "Kasa wyda";

    public FinancialDocumentHeaderListRepository(RepositoryIdentity repositoryIdentity) {
        this.setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo criInfo, EntityData edRequest, DataSpecification dsSpecyfication) throws Exception {
        // Passes null sort and filter managers, which the full overload does not read.
        return getData(criInfo, edRequest, dsSpecyfication, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo criInfo, EntityData edRequest, DataSpecification dsSpecyfication, SortManager smSortManager, FilterManager fmFilterManager) throws Exception {
        // The request must contain a FinancialDocument element; without one, a translated
        // LibraryException is raised.
        FinancialDocument financialDocument = (FinancialDocument) edRequest.getFirstElement(new Entity(EntityType.FinancialDocument.getValue()));

        if (financialDocument == null) {
            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Document w żądanych danych", ContextType.Error));
        }

        DataTable dtTemp = new DataTable();

        dtTemp.loadColumns(createColumns());

        BigDecimal amount = financialDocument.getAmount() != null ? financialDocument.getAmount() : BigDecimal.ZERO;

        // The amount row shows the entity's amount text, built with true and " / " as separator.
        // It is followed by a currency row holding the raw symbol.
        createRow(dtTemp, ColumnAmountName, financialDocument.getAmountInformation(true, " / "), _worthGroupId, _worthGroupName);
        createRow(dtTemp, "Waluta", financialDocument.getCurrencySymbol(), _worthGroupId, _worthGroupName);

        // The customer name stays null when there is no customer id or no matching record, but the
        // customer row is still added.
        String customerValue = null;
        Integer customerId = financialDocument.getCustomerId();

        if (customerId != null) {
            Customer customer = Customer.find(customerId);

            if (customer != null) customerValue = customer.getName();
        }

        Integer status = financialDocument.getStatus();

        // Missing or non-existent status is shown as status 5
        if (status == null || status.compareTo(DocumentStatus.KDocumentNotExists.getValue()) == 0)
            status = 5;

        String statusName = DocumentStatus.getStatusName(status);

        // The type is compared with DocumentType.Kw by value, so any other code, whatever it is,
        // gets the DocTypeKp label.
        createRow(dtTemp, ColumnTypeName, financialDocument.getType().compareTo(DocumentType.Kw.getValue()) == 0 ? DocTypeKw : DocTypeKp, _basicGroupId, _basicGroupName);
        createRow(dtTemp, ColumnDocumentNumberName, financialDocument.getNumber(), _basicGroupId, _basicGroupName);
        createRow(dtTemp, ColumnCustomerName, customerValue, _basicGroupId, _basicGroupName);
        createRow(dtTemp, ColumnStatusName, statusName, _basicGroupId, _basicGroupName);
        // The issue date uses the same "DSD" format as the commercial document header.
        createRow(dtTemp, ColumnIssueDateName, ValueFormatter.formatDateValue(financialDocument.getIssueDate(), "DSD"), _basicGroupId, _basicGroupName);
        createRow(dtTemp, ColumnRemarksName, financialDocument.getRemarks(), _basicGroupId, _basicGroupName);

        Data dtResult = new Data(dtTemp);

        dtResult.setSpecification(dsSpecyfication);

        return dtResult;
    }
}

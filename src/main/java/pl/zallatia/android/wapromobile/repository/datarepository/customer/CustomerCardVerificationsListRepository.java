/*
 * Builds the EU-customer verification card, a single group of label/value rows. It reads the
 * Customer from the request and always adds a status row and a query-date row. Between them it
 * adds a VAT number row only when both the country code and the NIP are filled in. The table is
 * wrapped in Data with the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.util.Objects;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardVerificationsListRepository extends BaseListDbDataRepository
{
    public CustomerCardVerificationsListRepository(RepositoryIdentity identity)
    {
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo,EntityData requestEntityData, DataSpecification dataSpecification) throws Exception
    {
        // Delegates with null sort and filter managers, so both overloads build the same rows.
        return getData(clientRequestInfo,requestEntityData,dataSpecification, null,null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo,EntityData requestEntityData, DataSpecification dataSpecificationArg, SortManager sortManager, FilterManager filterManager) throws Exception
    {
        Entity entCustomer = new Entity(EntityType.Customer.getValue());
        Customer customerArg = (Customer) requestEntityData.getFirstElement(entCustomer);
        if(customerArg==null)
        {
            // A request without a Customer element fails with a translated LibraryException before
            // any rows are added.
            String msg = Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Customer w żądanych danych", ContextType.Error);
            throw new LibraryException(msg);
        }
    	DataTable dataTableArg = new DataTable();
    	dataTableArg.loadColumns(createColumns());
        /// Status vies (1 = active)
        int viesStatus = customerArg.getViesStatus();
        // Any status other than 1, including 0, is shown as "Nie aktywny".
        createRow(dataTableArg, ColumnStatusVIESName, viesStatus == 1 ? "Aktywny" : "Nie aktywny", _vatGroupId, _vatGroupName);

        // Vat number
        if (customerArg.getCountryCode() != null && !Objects.equals(customerArg.getCountryCode(), "")
                && customerArg.getNip() != null && !Objects.equals(customerArg.getNip(), ""))
            createRow(dataTableArg, ColumnNumberVATName, customerArg.getCountryCode() + " " + customerArg.getNipl(), _vatGroupId, _vatGroupName);

        ///Data zapytania
        String data = customerArg.getViesCheckDate();
        // A null or empty check date is replaced by a fixed placeholder text, so the date row is
        // never blank.
        data = (data == null || Objects.equals(data, "")) ? "Brak danych z systemu VIES" : customerArg.getViesCheckDate();
        createRow(dataTableArg, ColumnAskDateName, data, _vatGroupId, _vatGroupName);

        // The specification is attached as it is; this card does not sort or filter its rows.
        Data dataRes = new Data(dataTableArg);
        dataRes.setSpecification(dataSpecificationArg);
        return dataRes;
    }

    /**
     * There is a single group, and all three rows share its id and name.
     */
    private final int _vatGroupId = 1;
    private final String _vatGroupName = "Kontrahent UE";
    private final String ColumnStatusVIESName = "Status";
    private final String ColumnNumberVATName = "Numer VAT";
    private final String ColumnAskDateName = "Data zapytania";
}

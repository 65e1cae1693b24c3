/*
 * Builds the sales-information card of one customer as label/value rows in a single group. getData
 * reads the Customer from the request and resolves the payer name, either from the referenced
 * payer customer or from the customer itself. It also resolves the default payment form name
 * through the cached dictionary, formats the default discount, and turns the personal-data consent
 * flag into text. The table is wrapped in Data with the caller's specification.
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
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardSaleListRepository extends BaseListDbDataRepository
{
    /**
     * Every row of this card shares this one group id and group name.
     */
    private int _groupId = 1;
    private String _groupName = "Informacje handlowe";
    public CustomerCardSaleListRepository(RepositoryIdentity identity)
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
        String paymentFormName = null;
        DataTable dataTableArg = new DataTable();
        // Columns are loaded before the Customer check, so the table exists even on the path that
        // throws.
        dataTableArg.loadColumns(createColumns());
        Entity entCustomer = new Entity(EntityType.Customer.getValue());
        Customer customerArg = (Customer) requestEntityData.getFirstElement(entCustomer);
        if(customerArg==null)
        {
            // A request without a Customer element fails with a translated LibraryException.
            String msg = Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Customer w żądanych danych", ContextType.Error);
            throw new LibraryException(msg);
        }
        String payerName = null;
        // With a payer id, the payer is loaded by id. If no such customer exists, payerName stays
        // null and the row shows no value.
        if (customerArg.getPayerId() != null)
        {
            Customer payer = Customer.find(customerArg.getPayerId());
            if (payer != null)
            {
                payerName = payer.getName();
            }
        }
        else
        {
            // Without a payer id, the customer is treated as its own payer, and its own name is
            // shown.
            payerName = customerArg.getName();
        }
        // The payment form is optional. With no id, or an id not in the cached dictionary, the row
        // gets a null value.
        if (customerArg.getDefPaymentFormId() != null)
        {
            PaymentForm paymentForm = (PaymentForm)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, customerArg.getDefPaymentFormId());
            if (paymentForm != null)
            {
                paymentFormName = paymentForm.getName();
            }
        }

        String personalDataAgreement = customerArg.isPersDataAgreement() ? "Tak" : "Nie";

        createRow(dataTableArg, ColumnPayerName, payerName, _groupId,_groupName);
        createRow(dataTableArg, ColumnPaymentFormName, paymentFormName, _groupId, _groupName);
        createRow(dataTableArg, ColumnTermReceivablesName, customerArg.getTermReceivables(), _groupId, _groupName);
        createRow(dataTableArg, ColumnTermLiabilitiesName, customerArg.getTermLiabilities(), _groupId, _groupName);
        // A null discount is shown as 0.0 rather than left blank. The value is formatted with the
        // "C" format of ValueFormatter.
        createRow(dataTableArg, ColumnDefDiscountName, ValueFormatter.formatDoubleValue(customerArg.getDefDiscount() == null ? 0.0 : customerArg.getDefDiscount().doubleValue(), "C"), _groupId, _groupName);
        createRow(dataTableArg, ColumnCustomerDataAgreementName, personalDataAgreement, _groupId, _groupName);
        // Rows come out in the order they were added here.
        Data dataRes = new Data(dataTableArg);
        dataRes.setSpecification(dataSpecificationArg);
        return dataRes;
    }
    
    /**
     * These are instance fields holding the row captions, each passed to createRow as the row
     * name.
     */
    private final String ColumnPaymentFormName = "Forma płatności";
    private final String ColumnTermReceivablesName = "Termin sp. należności";
    private final String ColumnTermLiabilitiesName = "Termin sp. zobowiązań";
    private final String ColumnPayerName = "Płatnik";
    private final String ColumnDefDiscountName = "Domyślny rabat/narzut";
    private final String ColumnCustomerDataAgreementName = "Zgoda na przetwarzanie danych osobowych";
}

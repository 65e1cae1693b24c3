/*
 * Builds the read-only detail card of one customer as a grouped table of label/value rows. getData
 * takes the Customer out of the request, resolves the classification and price-group names through
 * the cached dictionary, turns flags into display text, and adds rows in three groups: basic data,
 * remarks and additional fields. The additional fields come from the request or, if it has none,
 * are loaded by customer id. Each additional field is shown only if canShowItem finds read access
 * for its sequence. The table is then wrapped in Data with the caller's specification.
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

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerClassification;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardDetailListRepository extends BaseListDbDataRepository
{
    /**
     * The identity is stored through the base class; this repository keeps no other per-instance
     * state, since all its constants are static.
     */
    public CustomerCardDetailListRepository(RepositoryIdentity identity)
    {
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData requestEntityData, DataSpecification dataSpecification) throws Exception
    {
        // Delegates to the full overload with no sort or filter manager, so both entry points
        // produce the same rows.
        return getData(clientRequestInfo,requestEntityData,dataSpecification, null,null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo,EntityData requestEntityData, DataSpecification dataSpecificationArg, SortManager sortManager, FilterManager filterManager) throws Exception
    {
        // Both names stay null when there is no id or no matching dictionary entry, and the row is
        // then still added with a null value.
        String classificationName = null, priceGroupName = null;
        Entity entCustomer = new Entity(EntityType.Customer.getValue());
        Entity entCustomerAttributes = new Entity(EntityType.CustomerAttributes.getValue());
        // Only the first Customer element of the request is used; any further Customer elements
        // are ignored.
        Customer customerArg = (Customer) requestEntityData.getFirstElement(entCustomer);
        if(customerArg==null)
        {
            // A request without a Customer cannot produce a card, so it fails with a translated
            // LibraryException before any table is built.
            String msg = Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Customer w żądanych danych", ContextType.Error);
            throw new LibraryException(msg);
        }
        DataTable dataTableArg = new DataTable();
        // Columns must be loaded before any createRow call adds rows to the table.
        dataTableArg.loadColumns(createColumns());

        // The classification is optional, so the dictionary is queried only when an id is present.
        if (customerArg.getClassificationId() != null)
        {
            CustomerClassification cachedClassification = (CustomerClassification)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerClassification, customerArg.getClassificationId());
            if (cachedClassification != null)
            {
                classificationName = cachedClassification.getName();
            }
        }
        // The group id is passed to the dictionary as it is, without the null check used for the
        // classification.
        CustomerGroup cachedPriceGroup = (CustomerGroup)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerGroup, customerArg.getGroupId());
        if (cachedPriceGroup != null)
        {
            priceGroupName = cachedPriceGroup.getName();
        }

        // Prepare texts for recipient and supplier
        String reipientAndSupplierInfo = "";
        // Example: recipient and supplier give "Odbiorca, Dostawca", supplier only gives
        // "Dostawca", and neither gives an empty string.
        reipientAndSupplierInfo += customerArg.isRecipient() ? RecipientValue : "";
        if (customerArg.isSupplier())
        {
            // The separator is added only when a recipient label is already present, so the text
            // never starts with a comma.
            reipientAndSupplierInfo += (reipientAndSupplierInfo.length() > 0 ? ", " : "") + SupplierValue;
        }

        // A null tax-payer value counts as 0, so only the value 1 selects the NIP label and every
        // other value selects PESEL.
        int tax = customerArg.getTaxPayer() == null ? 0 : customerArg.getTaxPayer();
        String vatText = tax == 1 ? TaxPayerNipValue : TaxPayerPeselValue;
        String showWarning = customerArg.isShowWarning() ? "Tak" : "Nie";
        String participatesInPromotion = customerArg.isInPromotion() ? "Tak" : "Nie";

        // Rows are added in display order, and each row is added even when its value is null,
        // except for the country code.
        createRow(dataTableArg, ColumnFullNameName, customerArg.getFullName(), _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnClassificationNameName, classificationName, _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnPriceGroupName, priceGroupName, _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnNipName, customerArg.getNip(), _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnPeselName, customerArg.getPesel(), _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnRegonName, customerArg.getRegon(), _basicGroupId, _basicGroupName);
        // The country-code row is skipped entirely when there is no code, rather than shown empty.
        if (customerArg.getCountryCode() != null)
            createRow(dataTableArg, ColumnCountryCodeName, customerArg.getCountryCode(), _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnRecipientSupplierName, reipientAndSupplierInfo, _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnTaxPayerName, vatText, _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnSystemName, customerArg.getSystemId(), _basicGroupId, _basicGroupName);
        createRow(dataTableArg, ColumnInPromotion, participatesInPromotion, _basicGroupId, _basicGroupName);
        // The remark-related rows go into group 2, after the basic-data rows of group 1.
        createRow(dataTableArg, ColumnDistinguishFeatName, customerArg.getDistinguishFeat(), _remarksGroupId, _remarksGroupName);
        createRow(dataTableArg, ColumnRemarksName, customerArg.getRemarks(), _remarksGroupId, _remarksGroupName);
        createRow(dataTableArg, ColumnShowWarningName, showWarning, _remarksGroupId, _remarksGroupName);
        createRow(dataTableArg, ColumnWarningName, customerArg.getWarning(), _remarksGroupId, _remarksGroupName);
        // Additional fields already present in the request take priority, which avoids a lookup.
        CustomerAttributes additionalFieldsArg = (CustomerAttributes)requestEntityData.getFirstElement(entCustomerAttributes);
        // The lookup by id is attempted only when the request had no attributes and the customer
        // has an id. A new, unsaved customer therefore shows no additional fields.
        if (additionalFieldsArg == null && customerArg.getCustomerId() != null)
            additionalFieldsArg = CustomerAttributes.find(customerArg.getCustomerId());

        if (additionalFieldsArg != null)
        {
            for (int i = 0; i < additionalFieldsArg.getSize(); i++)
            {
                // Fields whose sequence is outside the permitted range, or for which the user
                // lacks read access, are left out entirely.
                if (canShowItem(additionalFieldsArg.getSequence(i)))
                {
                    String name = additionalFieldsArg.getName(i);
                    // A field without a name falls back to a generated label, for example sequence
                    // 4 gives "Pole4".
                    if (name == null)
                        name = "Pole" + additionalFieldsArg.getSequence(i);
                    String value = additionalFieldsArg.getValue(i);
                    // Only a non-empty value of a Hyperlink-type field gets a click action. Other
                    // fields, and empty links, become plain rows.
                    if (value != null && value.length() > 0 && additionalFieldsArg.getAttributeType(i) == AttributeType.Hyperlink)
                    {
                        // The row gets no icon (-1) and uses the URL itself as the argument of the
                        // click action.
                        createRow(dataTableArg, name, value, _attributesGroupId, _attributesGroupName, -1, AttributeListClickAction.ShowUrlWithoutCheck, value);
                    }
                    else
                        createRow(dataTableArg, name, value, _attributesGroupId, _attributesGroupName);
                }
            }
        }

        // The data specification is attached to the result as it is; this repository does not sort
        // or filter the rows.
        Data dataRes = new Data(dataTableArg);
        dataRes.setSpecification(dataSpecificationArg);
        return dataRes;
    }

    /**
     * Maps an additional-field sequence to a read-access check. Sequences 1 to 10 become access
     * codes 101 to 110, so sequence 3 checks code 103. Any other sequence returns false without a
     * check.
     */
    private boolean canShowItem(int sequence) throws Exception
    {

        if (sequence>=1 && sequence<=10)
        {
            int accessCode = sequence+100;
            AccessCode accesCodeType = AccessCode.getType(accessCode);
            // A new access repository is created for each field checked, and the result reflects
            // the current access definitions.
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            return accessDefinitionRepository.CheckAccessDefinition(accesCodeType, AccessRange.KOdczyt, null, null);
        }

        return false;
    }
    
    /**
     * The labels below are shown to the user as row captions, and each one is passed to createRow
     * as the row name.
     */
    private final static String ColumnFullNameName = "Pełna nazwa";
    private final static String ColumnClassificationNameName = "Klasyfikacja";
    private final static String ColumnPriceGroupName = "Grupa cenowa";
    private final static String ColumnNipName = "NIP";
    private final static String ColumnPeselName = "PESEL";
    private final static String ColumnRegonName = "REGON";
    private final static String ColumnTaxPayerName = "Podlega ewidencji";
    private final static String ColumnRecipientSupplierName = "Typ";
    private final static String ColumnCountryCodeName = "Kod kraju";
    private final static String ColumnSystemName = "Numer kontrahenta";
    private final static String ColumnDistinguishFeatName = "Wyróżnik";
    private final static String ColumnRemarksName = "Uwagi";
    private final static String ColumnShowWarningName = "Pokazuj ostrzeżenie przy wyborze";
    private final static String ColumnWarningName = "Tekst ostrzeżenia";
    private final static String ColumnInPromotion = "Czy uczestniczy w promocji";

    /**
     * These labels are joined into the text of the type row.
     */
    private final static String RecipientValue = "Odbiorca";
    private final static String SupplierValue = "Dostawca";
    private final static String TaxPayerNipValue = "NIP";
    private final static String TaxPayerPeselValue = "PESEL";

    private final static String _basicGroupName = "Dane podstawowe";
    /**
     * The group ids set the order of the three sections of the card: basic data 1, remarks 2,
     * additional fields 3.
     */
    private final static int _basicGroupId = 1;
    private final static String _remarksGroupName = "Uwagi";
    private final static int _remarksGroupId = 2;
    private final static String _attributesGroupName = "Pola dodatkowe";
    private final static int _attributesGroupId = 3;
    
}

/*
 * Shows the address and contact data of one customer as label and value rows under a single
 * heading. getData takes the first Customer from the entity data, looks up the region name in the
 * cached dictionary, and adds rows for city, postal code, street, unit number, region, e-mail and
 * home page. The e-mail and home page rows carry click actions, so the list can send an e-mail or
 * open the page.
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
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardAddressListRepository extends BaseListDbDataRepository
{
    /**
     * Every row of this list shares this one group id and heading.
     */
    private final int _contactGroupId = 1;
    private final String _contactGroupName = "Adres";


    private final String ColumnCityName = "Miasto";
    private final String ColumnStreetName = "Ulica";
    private final String ColumnPostalCodeName = "Kod pocztowy";
    private final String ColumnLocumNumberName = "Nr lokalu";
    private final String ColumnCountryRegionName = "Wojew\u00f3dztwo";
    private final String ColumnEmailName = "e-mail";
    private final String ColumnHomePageName = "www";

    public CustomerCardAddressListRepository(RepositoryIdentity repositoryIdentity)
    {
        setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataSourceList, DataSpecification dataSpecification) throws Exception
    {
        return getData(clientRequestInfo, dataSourceList, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataSourceList, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception
    {
        // Only the first Customer element is used; with none the call fails with a translated
        // error.
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Customer customer = (Customer)dataSourceList.getFirstElement(customerEntity);
        if (customer == null)
            throw new LibraryException(
                    Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Customer w żądanych danych", ContextType.Error));

        DataTable resultDataTable = new DataTable();
        resultDataTable.loadColumns(createColumns());

        String countryRegionName = null;
        // The region row stays empty (null) when the customer has no region id or the dictionary
        // has no element with that id.
        Integer countryRegionId = customer.getRegionId();
        if (countryRegionId != null)
        {
            CountryRegion countryRegion =
                    (CountryRegion)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CountryRegion, countryRegionId);
            if (countryRegion != null)
                countryRegionName = countryRegion.getName();
        }

        createRow(resultDataTable, ColumnCityName, customer.getCity(), _contactGroupId, _contactGroupName);
        createRow(resultDataTable, ColumnPostalCodeName, customer.getPostalCode(), _contactGroupId, _contactGroupName);
        createRow(resultDataTable, ColumnStreetName, customer.getStreet(), _contactGroupId, _contactGroupName);
        createRow(resultDataTable, ColumnLocumNumberName, customer.getLocumNumber(), _contactGroupId, _contactGroupName);
        createRow(resultDataTable, ColumnCountryRegionName, countryRegionName, _contactGroupId, _contactGroupName);

        // With an e-mail the row gets image 301, the SendEmail action and the address as its
        // action value; without one it gets no image and NoAction.
        int emailImageId = (customer.getEmail() == null) ? -1 : 301;
        AttributeListClickAction emailClickAction =
                (customer.getEmail() == null) ? AttributeListClickAction.NoAction : AttributeListClickAction.SendEmail;

        createRow(
                resultDataTable,
                ColumnEmailName,
                customer.getEmail(),
                _contactGroupId,
                _contactGroupName,
                emailImageId,
                emailClickAction,
                customer.getEmail());

        // These start as null and are always set on one branch below before the row is created.
        AttributeListClickAction homepageClickAction = null;
        String homepageClickActionValue = null;

        if (customer.getHomepage() == null)
            homepageClickAction = AttributeListClickAction.NoAction;
        else
        {
            homepageClickAction = AttributeListClickAction.ShowUrl;
            String httpPrefix = (customer.getHomepage().indexOf("https://") > -1) ? "https://" : "http://";
            homepageClickActionValue =
                    httpPrefix + customer.getHomepage().replace("http://", "").replace("https://", "");
        }

        // The home page row has no image, and with ShowUrl createRow gives it blue text.
        createRow(
                resultDataTable,
                ColumnHomePageName,
                customer.getHomepage(),
                _contactGroupId,
                _contactGroupName,
                -1,
                homepageClickAction,
                homepageClickActionValue);

        Data resultData = new Data(resultDataTable);
        resultData.setSpecification(dataSpecification);
        return resultData;
    }
}

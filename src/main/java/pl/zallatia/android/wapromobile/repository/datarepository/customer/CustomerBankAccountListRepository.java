/*
 * Shows the bank accounts of a customer as a list of label and value rows, with four rows per
 * account. getData takes every CustomerBankAccount element from the entity data it is given and,
 * for each account, adds the bank name, account number, description and default flag under a
 * heading. Each account gets its own group id, so the rows of one account stay together under that
 * heading.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerBankAccountListRepository extends BaseListDbDataRepository
{
    /**
     * Incremented once per account before its rows are added, so the accounts of one call get
     * different group ids.
     */
    private int _groupId = 0;
    private String GroupName = "Szczeg\u00F3\u0142y";

    private static final String ColumnBankNameName = "Bank";
    private static final String ColumnAccountNumberName = "Nr rachunku";
    private static final String ColumnDescriptionName = "Opis";
    private static final String ColumnIsDefaultName = "Domy\u015Blne";

    public CustomerBankAccountListRepository(RepositoryIdentity repositoryIdentity)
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
        DataTable resultDataTable = new DataTable();
        resultDataTable.loadColumns(createColumns());

        // An Entity built from the CustomerBankAccount type value selects which elements of the
        // entity data are returned.
        Entity customerBankAccountEntity = new Entity(EntityType.CustomerBankAccount.getValue());
        List<IEntityElement> customerBankAccountList = dataSourceList.getEntityElementList(customerBankAccountEntity);
        for(IEntityElement customerBankAccountElement : customerBankAccountList)
	    {
            CustomerBankAccount customerBankAccount = (CustomerBankAccount)customerBankAccountElement;
            // An element that casts to null ends the whole call with a translated error instead of
            // adding an empty group.
            if (customerBankAccount == null)
                throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji CustomerBankAccount w żądanych danych", ContextType.Error));


            // All accounts share the same heading text and differ only by this group id.
            _groupId = _groupId + 1;
            String groupName = GroupName;

            // The flag is shown as the text "Tak" or "Nie" instead of a boolean.
            String isDefaultText = (customerBankAccount.isDefault()) ? "Tak" : "Nie";

            createRow(resultDataTable, ColumnBankNameName, customerBankAccount.getBankName(), _groupId, groupName);
            createRow(resultDataTable, ColumnAccountNumberName, customerBankAccount.getAccountNumber(), _groupId, groupName);
            createRow(resultDataTable, ColumnDescriptionName, customerBankAccount.getDescription(), _groupId, groupName);
            createRow(resultDataTable, ColumnIsDefaultName, isDefaultText, _groupId, groupName);
        }

        Data resultData = new Data(resultDataTable);
        resultData.setSpecification(dataSpecification);
        return resultData;
    }
}

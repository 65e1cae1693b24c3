/*
 * Shows the sales blockade settings of one customer as four label and value rows under one
 * heading. getData takes the first Customer from the entity data and adds the warehouse lock flag,
 * the trade credit limit formatted as currency, the days after the due date and a text that
 * describes the sale lock setting. The sale lock number is turned into text by indexing a fixed
 * table.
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

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardBlockadeListRepository extends BaseListDbDataRepository
{
    private int _groupId = 1;
    private String _groupName = "Blokady";

    private final String ColumnWarehouseLockName = "Blokuj obr\u00F3t magazynowy";
    private final String ColumnTradeLimitName = "Limit kupiecki";
    private final String ColumnDaysDelayName = "Dni po terminie";
    private final String ColumnBlockadeName = "Blokada";


    private static final String DontBlockText = "nie blokuj";
    private static final String BlockAlwaysText = "blokuj";
    private static final String BlockOverdueText = "blokuj dla przeterminowanych nale\u017Cno\u015Bci";
    private static final String BlockOverdueLimitText = "blokuj dla przeterminowanych nale\u017Cno\u015Bci powy\u017Cej limitu";
    private static final String BlockAllOverLimitText = "blokuj dla wszystkich nale\u017Cno\u015Bci powy\u017Cej limitu";
    private static final String BlockAllOverLimitOrOverdueText = "blokuj dla wszystkich nale\u017Cno\u015Bci powy\u017Cej limitu lub przeterminowanych";

    /**
     * The position of each text is the sale lock value it stands for, so the order of this array
     * must match those values, 0 to 5.
     */
    private static final String[] saleLockTextList = {
            DontBlockText,
            BlockAlwaysText,
            BlockOverdueText,
            BlockOverdueLimitText,
            BlockAllOverLimitText,
            BlockAllOverLimitOrOverdueText
    };

    public CustomerCardBlockadeListRepository(RepositoryIdentity repositoryIdentity)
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

        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Customer customer = (Customer)dataSourceList.getFirstElement(customerEntity);
        if (customer == null)
            throw new LibraryException(
                    Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Customer w żądanych danych", ContextType.Error));

        createRow(resultDataTable, ColumnWarehouseLockName, (customer.isWarehouseLock()) ? "Tak" : "Nie", _groupId, _groupName);

        // A missing trade credit is shown as 0.0, formatted with the "C" format of ValueFormatter.
        String tradeCredit = ValueFormatter.formatDoubleValue(customer.getTradeCredit() == null ? 0.0 : customer.getTradeCredit().doubleValue(), "C") ;
        createRow(resultDataTable, ColumnTradeLimitName, tradeCredit, _groupId,_groupName);

        // The days value is passed as the customer returns it, with no formatting.
        createRow(resultDataTable, ColumnDaysDelayName, customer.getDaysDelay(), _groupId, _groupName);

        // A null sale lock maps to 0, the first text in the table. Any value must lie from 0 to 5,
        // the bounds of saleLockTextList.
        int saleLockIndex = (customer.getSaleLock() == null) ? 0 : customer.getSaleLock();

        // Example: a sale lock of 2 gives the third text, the one for overdue amounts only.
        createRow(resultDataTable, ColumnBlockadeName, saleLockTextList[saleLockIndex], _groupId, _groupName);

        Data resultData = new Data(resultDataTable);
        resultData.setSpecification(dataSpecification);
        return resultData;
    }
}

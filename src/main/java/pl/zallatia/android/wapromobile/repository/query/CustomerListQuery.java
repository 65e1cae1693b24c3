/*
 * Builds the customer list query: customer columns, a combined street address and a colour value
 * for outstanding bills. Rows are filtered by deletion flag, classification, group and customer
 * type. Each filter defaults to no filter and takes its value from the given entity data when that
 * data holds it, and the constructor stores the data before prepareQuery reads it.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class CustomerListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    public CustomerListQuery(EntityData entityData)
    {
        super();
        _entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery() 
    {
        // Subquery x gives, per payer, the minimum Paid and earliest PaymentDate of unpaid bills.
        // A customer that is its own payer joins on its own id, otherwise on its PayerId. Color is
        // -65536 when that earliest date is before now, -16776961 when unpaid bills exist but none
        // is overdue, and -16777216 otherwise, including when no row of x joins.
        // DeleteProposalIcon is the flag plus 10, e.g. 1 gives 11.
        String query = "select " +
                "c.CustomerId, " +
                "c.PayerId, " +
				"c.CustomerStatus, " +
                "c.GroupId, " +
                "c.ClassificationId, " +
                "c.Name, " +
                "c.FullName, " +
                "c.DistinguishFeature, " +
                "c.NIP, " +
				"c.NIPL, " +
                "c.REGON, " +
                "coalesce(c.Recipient,0) as Recipient, " +
                "coalesce(c.Supplier,0) as Supplier, " +
                "coalesce(c.TaxPayer, 0) as TaxPayer, " +
                "c.PersDataAgreement, " +
                "c.RegionId, " +
                "c.PostalCode, " +
                "c.City, " +
                "coalesce(c.Street,'') " +
                " || ' '|| coalesce(c.LocumNumber,'') as Address, " +
                "c.Homepage, " +
                "c.Email, " +
                "c.TradeCredit, " +
                "c.DaysDelay, " +
                "c.SaleLock, " +
                "c.DefDiscount, " +
                "c.DefPaymentForm, " +
                "c.TermReceivables, " +
                "c.TermLiabilities, " +
                "c.ShowWarning, " +
                "c.Warning, " +
                "c.Remarks, " +
                "c.UserId, " +
                "c.WarehouseLock, " +
                "c.RouteKindId, " +
                "c.PESEL, " +
                "c.DeleteProposal + 10 as DeleteProposalIcon, " +
                "case when julianday(x.przet)-julianday('now') < 0 then -65536 when x.Paid=0 then -16776961 else -16777216 end as Color " +
                "from dbo_Customer c left outer join (select b.PayerId, min(b.Paid) as Paid, min(b.PaymentDate) as Przet from dbo_Bill b where b.Paid = 0 group by b.PayerId ) as x  " +
                "on (case when c.CustomerId = c.PayerId then x.PayerId = c.CustomerId else x.PayerId = c.PayerId end) " +
                "where " +
                "c.DeleteProposal = coalesce( @DeleteProposal, c.DeleteProposal) " +
				"and coalesce(c.ClassificationId,-1) = coalesce( @ClassificationId, coalesce(c.ClassificationId,-1) ) " +
                "and coalesce( c.GroupId, -1) = coalesce( @GroupId, coalesce(c.GroupId,-1) ) " +
                "and case when @CustomerTypeId = 1 " +
                "then coalesce(c.Recipient,0) = 1 when @CustomerTypeId = 2 then coalesce(c.Supplier,0) = 1 else 1=1 end";
		
        // A null filter compares a column with itself. ClassificationId and GroupId are wrapped in
        // coalesce(..., -1) on both sides, so customers with null values still pass when
        // unfiltered. DeleteProposal is not wrapped, so a row with a null DeleteProposal never
        // matches. @CustomerTypeId 1 keeps recipients, 2 keeps suppliers, and any other value
        // keeps every row.
        this.setQueryTemplate(query);


        try
        {
            List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
            queryParameters.add(new QueryParameter("DeleteProposal", null, DbType.Boolean));                        // null oznacza brak filtra
            queryParameters.add(new QueryParameter("ClassificationId", null, DbType.Integer));                        // null oznacza brak filtra
            queryParameters.add(new QueryParameter("CustomerTypeId", 0, DbType.Integer));                        // 0 oznacza brak filtra; 1-odbiorca; 2-dostawca
			queryParameters.add(new QueryParameter("GroupId", null, DbType.Integer));                        // null oznacza brak filtra
            this.addParameterListWithValue(CustomerListQuery.createParameterList(queryParameters, _entityData));
        }
        catch (Exception e)
        {
			// Parameter failures go to ExceptionHandler, leaving the template without parameters.
			ExceptionHandler.handleException(e);
        }
    }

    /**
     * A Customer entity is used when asking entityData whether it holds each name. For example, a
     * CustomerTypeId of 1 there replaces the default 0 and limits the list to recipients.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData entityData) throws Exception
    {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity(EntityType.Customer.getValue());

        for (QueryParameter queryParameter : queryParameterList)
        {
            String entityName = queryParameter.getName();
            Object value = queryParameter.getValue();
            if ( (entityData != null) && entityData.isEntityValueFromDataCollection(entityName, entity) )
                value = entityData.getValue(entity, entityName);
            parameterList.add(new DbParameterSingleValue("@" + entityName, queryParameter.getType(), value));
        }

        return parameterList;
    }
}

/*
 * Builds a query for one customer's bank accounts, default account first. The @CustomerId and
 * @AccountId values come from the given entity data when it holds them. The constructor stores
 * that data before prepareQuery so that building the parameters can read it.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class CustomerBankAccountListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    public CustomerBankAccountListQuery(EntityData entityData)
    {
        super();
        _entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery()
    {
        // A null @CustomerId becomes -1, so only rows with CustomerId -1 match. A null @AccountId
        // compares AccountId with itself, which keeps every row whose AccountId is not null. A
        // null IsDefault sorts as 0.
        String query = "select CustomerId, AccountId, BankName, AccountNumber, IsDefault, BankNumber, Description from dbo_CustomerBankAccount where CustomerId = coalesce( @CustomerId, -1 ) and AccountId = coalesce( @AccountId, AccountId ) order by coalesce( IsDefault, 0 ) desc";

        this.setQueryTemplate(query);

        try
        {
            List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
            queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
            queryParameters.add(new QueryParameter("AccountId", null, DbType.Integer));
            this.addParameterListWithValue(CustomerBankAccountListQuery.createParameterList(queryParameters, _entityData));
        }
        catch(Exception e)
        {
            // On failure the stack trace is printed and the query keeps its template with no
            // parameters added.
            e.printStackTrace();
        }
    }

    /**
     * Each parameter keeps its default unless entityData is non-null and reports the name for a
     * CustomerBankAccount entity, in which case its value is used. Each name gets an @ prefix to
     * match the template.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData entityData) throws Exception
    {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());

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

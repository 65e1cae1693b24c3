/*
 * Builds a query for a customer's contacts, default contact first. The @CustomerId and @ContactId
 * values come from the given entity data when present. The constructor is package-private, so only
 * code in this package creates it, and it stores the data before prepareQuery reads it.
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

public class CustomerContactListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    CustomerContactListQuery(EntityData entityData)
    {
        super();
        _entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery()
    {
        // Name is last name followed by first name. GotPhoneNumber is 1 only when PhoneNo and
        // CellPhoneNo are both null, else 0. A missing @CustomerId becomes -1 and matches only
        // CustomerId -1, and a missing @ContactId keeps every row with a non-null ContactId.
        String query = "select CustomerId, ContactId, LastName || ' ' || FirstName as Name, FirstName, LastName, Position, IsDefault, " +
                "PhoneNo, CellPhoneNo, Email, " +
                "Remarks,  " +
                "case when PhoneNo is null and CellPhoneNo is null then 1 else 0 end as GotPhoneNumber " +
                "from dbo_CustomerContact where CustomerId = coalesce( @CustomerId, -1 ) and ContactId = coalesce( @ContactId, ContactId ) order by coalesce( IsDefault, 0 ) desc";
        this.setQueryTemplate(query);

        try
        {
            List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
            queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
            queryParameters.add(new QueryParameter("ContactId", null, DbType.Integer));
            this.addParameterListWithValue(CustomerContactListQuery.createParameterList(queryParameters, _entityData));
        }
        catch(Exception e)
        {
            // On failure the stack trace is printed and the template stays without parameters.
            e.printStackTrace();
        }
    }

    /**
     * Each default is replaced by the entity data's value when entityData is non-null and reports
     * the name for a CustomerContact entity; names get an @ prefix.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData entityData) throws Exception
    {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity(EntityType.CustomerContact.getValue());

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

/*
 * Builds the query that lists a customer's producer orders with Status 0. The constructor stores
 * the entity data and calls prepareQuery, which sets the SQL template and binds @CustomerId
 * through createParameterList. That helper starts from each QueryParameter's default value and
 * replaces it with the value held in the entity data under the DocumentList entity when one is
 * present.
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

public class OrderProducerDocumentListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    public OrderProducerDocumentListQuery(EntityData entityData) {
        this._entityData = entityData;
        this.prepareQuery();
    }

    private void prepareQuery() {
        // With no CustomerId in the entity data the parameter stays null, and CustomerId=NULL
        // matches no row in SQL, so the list comes back empty.
        String query = "SELECT DocumentId, NumOrderProd, CustomerId, DATE(OrderDate) as OrderDate, PaymentFormId, PaymentTerm, Status, Remarks, WarehouseId, AlertPointer FROM dbo_DocOrderProducer WHERE CustomerId=@CustomerId AND Status=0";
        this.setQueryTemplate(query);
        try {
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            parameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
            // If building the parameters throws, the handler receives the exception and no
            // parameter list is added, while the template already set remains.
            this.addParameterListWithValue(createParameterList(parameters, this._entityData));
        } catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData entityData) throws Exception {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity(EntityType.DocumentList.getValue());
        for (QueryParameter parameter : queryParameterList) {
            String paramName = parameter.getName();
            Object value = parameter.getValue();
            if (entityData != null && entityData.isEntityValueFromDataCollection(paramName, entity))
                value = entityData.getValue( entity, paramName );
            // Each name gets the @ prefix so it matches the placeholder in the SQL text, e.g.
            // CustomerId becomes @CustomerId.
            parameterList.add(new DbParameterSingleValue("@" + paramName, parameter.getType(), value));
        }
        return parameterList;
    }
}

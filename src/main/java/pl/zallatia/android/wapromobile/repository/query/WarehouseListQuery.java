/*
 * Lists warehouses that have a resource assignment for the warehouse card id. The list can be
 * limited to assignments with a given ReadOnly value. The ReadOnly filter defaults to null, and
 * createParameterList replaces it with a value from EntityData under the Warehouse entity when one
 * exists.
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
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

public class WarehouseListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

	public WarehouseListQuery(EntityData entityData)
	{
        // Assigned first because prepareQuery reads it.
        _entityData = entityData;
        prepareQuery();
	}

	private void prepareQuery()
	{
		// The ReadOnly test sits in the join condition. A null @ReadOnly accepts any assignment
		// whose ReadOnly is not null, and a warehouse with several matching assignments appears
		// once per assignment.
		String queryStr = "" +
			"select w.WarehouseId, w.Name, w.Symbol " +
			"from dbo_Warehouse w " +
			"join dbo_ResourceAssignment ra on ( ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue() + " " +
                "and rA.SourceId = w.WarehouseId " +
                "and ra.ReadOnly = coalesce( @ReadOnly, ra.ReadOnly ) )";

		setQueryTemplate(queryStr);
        // Exceptions are only printed, so a failed lookup leaves the template without a bound
        // @ReadOnly.
        try
        {
			List<QueryParameter> queryParameters = new ArrayList<>();
            queryParameters.add(new QueryParameter("ReadOnly", null, DbType.Integer));
            addParameterListWithValue(WarehouseListQuery.createParameterList(queryParameters, _entityData));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameters, EntityData entityData)
		throws Exception
    {
        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        Entity warehouseEntity = new Entity(EntityType.Warehouse.getValue());

        for (QueryParameter param : queryParameters)
        {
            String key = param.getName();
            Object value = param.getValue();

            // Only a value stored under the same key as the parameter name replaces the default.
            // Otherwise the default is kept.
            if((entityData != null) && (entityData.isEntityValueFromDataCollection(key, warehouseEntity)))
            {
                value = entityData.getValue(warehouseEntity, key);
            }

            parameters.add(
                new DbParameterSingleValue("@" + key, param.getType(), value));

        }

        return parameters;
    }
}

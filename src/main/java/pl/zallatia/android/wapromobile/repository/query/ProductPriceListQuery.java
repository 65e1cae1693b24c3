/*
 * Builds the query that lists net and gross prices of products together with the name of each
 * price from dbo_Price. The constructor keeps the entity data and calls prepareQuery, which sets
 * the template and binds @ProductUniqueId through createParameterList, looking the value up under
 * the ProductWarehouse entity.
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

public class ProductPriceListQuery extends DbExecuteSingleQuery {

	private final EntityData _entityData;

	public ProductPriceListQuery( EntityData entityData )
	{
		super();
		
		this._entityData = entityData;
		this.prepareQuery();
	}

	private void prepareQuery()
	{
		// Description is returned as a constant null. When @ProductUniqueId is null, coalesce
		// compares the column with itself, so prices of all products with a non-null id are
		// returned.
		String query = "select pp.ProductUniqueId, pp.PriceId, pp.NetPrice, pp.GrossPrice, p.Name as PriceName, null as Description from dbo_ProductPrice pp, dbo_Price p where p.PriceId = pp.PriceId and pp.ProductUniqueId = coalesce( @ProductUniqueId, ProductUniqueId )";
		this.setQueryTemplate( query );

		try {

			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add( new QueryParameter( "ProductUniqueId", null, DbType.Integer ) );
			this.addParameterListWithValue( createParameterList( parameters, _entityData ) );

		} catch (Exception e) {
			// A failure while building parameters is only printed; the template stays set without
			// the parameter list.
			e.printStackTrace();
		}

	}

	public static List<DbParameterSingleValue> createParameterList( List<QueryParameter> queryParameterList, EntityData entityData ) throws Exception
	{
		List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
		for( QueryParameter parameter : queryParameterList )
		{
			String paramName = parameter.getName();
			Object value = parameter.getValue();
			if( entityData != null && entityData.isEntityValueFromDataCollection( paramName, entity ) )
				value = entityData.getValue( entity, paramName );
			parameterList.add( new DbParameterSingleValue( "@" + paramName, parameter.getType(), value ) );
		}
		return parameterList;
	}
}

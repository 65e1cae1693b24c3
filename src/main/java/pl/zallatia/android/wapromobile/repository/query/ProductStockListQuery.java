/*
 * Builds the query that reports, per product and warehouse, stock, reserved and available
 * quantities expressed in the product's sale unit. prepareQuery reads the quantity decimal places
 * from the parameter store, substitutes them into the SQL text, sets the template and binds the
 * optional filters WarehouseId, ProductUniqueId and ProductId. createParameterList looks each one
 * up in the entity data under the ProductWarehouse entity. A filter left null matches every row
 * through coalesce.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ProductStockListQuery extends DbExecuteSingleQuery {

	private final EntityData _entityData;

	public ProductStockListQuery( EntityData entityData )
	{
		super();
		
		this._entityData = entityData;
		this.prepareQuery();
	}

	private void prepareQuery()
	{
		// Starts at 2 so that this value remains when the parameter lookup below throws.
		int decimalPlaces = 2;

		try
		{
			decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		}
		catch (Exception e)
		{
		}

		// Quantities are divided by the sale unit's conversion rate, or by 1.0 when no
		// dbo_ProductUnit row exists, then rounded. With stock 10, reserved 3, rate 4 and 2
		// places, LocalStock is 2.5, LocalReserved 0.75 and Available 1.75, since Available
		// subtracts the already rounded values. The WHERE conditions on pw, w and u drop products
		// with no warehouse row despite the outer join.
		String query = "select p.ProductId, pw.ProductUniqueId, w.Name as WarehouseName, " +
				"round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock, " +
				"round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalReserved, " +
				"round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - " +
				"round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available, " +
				"u.Name as UnitName, pw.WarehouseId " +
				"from dbo_Product p left outer join " +
				"dbo_ProductWarehouse pw on (pw.ProductId = p.ProductId) left outer join " +
				"dbo_ProductUnit pu on (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.SaleUnitId), " +
				"dbo_Warehouse w, dbo_Unit u " +
				"where w.WarehouseId = pw.WarehouseId and u.UnitId = pw.SaleUnitId and pw.WarehouseId = coalesce( @WarehouseId, pw.WarehouseId ) " +
				"and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) and p.ProductId = coalesce( @ProductId, p.ProductId )";
		// The placeholder is replaced as plain text, so the rounding precision is a literal in the
		// SQL and not a bound parameter.
		query = query.replace("#decimalPlaces#", Integer.toString(decimalPlaces));
		this.setQueryTemplate( query );

		try {

			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add( new QueryParameter( "WarehouseId", null, DbType.Integer ) );
			parameters.add( new QueryParameter( "ProductUniqueId", null, DbType.Integer ) );
			parameters.add( new QueryParameter( "ProductId", null, DbType.Integer ) );
			this.addParameterListWithValue( createParameterList( parameters, _entityData ) );

		} catch (Exception e) {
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

/*
 * Builds the product browse query: one row per product and warehouse, limited to warehouses listed
 * in dbo_ResourceAssignment under the Warehouse card id. Each row carries stock and available
 * quantities, the sale unit name, and placeholder columns for prices, conversion rate, unit and
 * stock flags. prepareQuery reads the quantity decimal places, substitutes them into the SQL text
 * and sets the template. It then binds WarehouseId, ProductTypeId, CategoryId and Available
 * through createParameterList, which looks each up in the entity data under the Product entity.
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
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ProductWarehouseListQuery extends DbExecuteSingleQuery {

	private final EntityData _entityData;

	public ProductWarehouseListQuery(EntityData entityData) {
		super();

		this._entityData = entityData;
		this.prepareQuery();
	}

	private void prepareQuery() {
		int decimalPlaces;

		try {
			// If the lookup throws, 2 decimal places are used.
			decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		} catch (Exception e) {
			decimalPlaces = 2;
		}

		// Rows with ProductType 2 report 0.0 for both stock and available. Otherwise Available is
		// 0.0 when stock minus reserved is negative; else it is rounded stock minus rounded
		// reserved after dividing by the conversion rate of pw.UnitId, or by 1.0. For example,
		// stock 10, reserved 4 and rate 2 give 5.00 - 2.00 = 3.00.
		String query = "select p.ProductId, pw.ProductUniqueId, p.CategoryId, p.Name, p.CatalogIndex, " +
				"p.TradeIndex, w.Name as WarehouseName, case p.ProductType when 2 then 0.0 else round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) end as LocalStock, " +
				"case p.ProductType when 2 then 0.0 else case when coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) < 0 then 0.0 else round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) " +
				"- round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) end end " +
				"as Available, 0.0 as NetPrice, 0.0 as GrossPrice, u.Name as UnitName, " +
				"pw.WarehouseId, p.ProductType as ProductTypeIcon, null as ConversionRate, null as UnitId, 0 as PriceCalculated, '' as StockAvailable " +
				"from dbo_ProductWarehouse pw " +
				"join dbo_Product p on (pw.ProductId = p.ProductId) " +
				"left outer join dbo_ProductUnit pu on (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), " +
				"dbo_ResourceAssignment ra, dbo_Warehouse w, dbo_Unit u " +
				"where ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue() + " and ra.SourceId = w.WarehouseId " +
				"and w.WarehouseId = pw.WarehouseId and u.UnitId = pw.SaleUnitId " +
				"and pw.WarehouseId = coalesce( @WarehouseId, pw.WarehouseId ) " +
				"and p.CategoryId = coalesce( @CategoryId, p.CategoryId) " +
				"and p.ProductType = coalesce( @ProductTypeId, p.ProductType) " +
				"and (coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) > @Available ";
		// The decimal places become a literal in the round calls, not a bound parameter.
		query = query.replace("#decimalPlaces#", Integer.toString(decimalPlaces));
		this.setQueryTemplate(query);

		try {
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			// WarehouseId, ProductTypeId and CategoryId default to null, which coalesce turns into
			// no filter on that column.
			parameters.add( new QueryParameter( "WarehouseId", null, DbType.Integer ) );
			parameters.add( new QueryParameter( "ProductTypeId", null, DbType.Integer ) );
			parameters.add( new QueryParameter( "CategoryId", null, DbType.Integer ) );
			// The last WHERE condition compares unconverted stock minus reserved with @Available.
			// The default -10000 lets through rows whose difference exceeds it, e.g. 2 > -10000,
			// while a value of 0 from the entity data keeps only products with positive free
			// stock.
			parameters.add(new QueryParameter("Available",-10000, DbType.Integer));
			this.addParameterListWithValue(createParameterList(parameters, _entityData));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static List<DbParameterSingleValue> createParameterList( List<QueryParameter> queryParameterList, EntityData entityData ) throws Exception {
		List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(EntityType.Product.getValue());
		for( QueryParameter parameter : queryParameterList ) {
			String paramName = parameter.getName();
			Object value = parameter.getValue();
			if( entityData != null && entityData.isEntityValueFromDataCollection( paramName, entity ) )
				value = entityData.getValue( entity, paramName );
			parameterList.add( new DbParameterSingleValue( "@" + paramName, parameter.getType(), value ) );
		}
		return parameterList;
	}
}

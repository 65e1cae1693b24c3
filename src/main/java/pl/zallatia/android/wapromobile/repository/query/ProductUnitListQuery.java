/*
 * Builds the query that lists the units in which a product can be entered, each with its
 * conversion rate and a 'Tak' or 'Nie' divisibility text. prepareQuery uses canShowFullList, which
 * reads the detail save mode, to choose between a full list and a base-unit-only list. It then
 * sets the template and binds @ProductUniqueId and @TradeOperation through createParameterList,
 * which takes values from the entity data under the ProductWarehouse entity. TradeOperation
 * defaults to 1, and ProductUniqueId defaults to null, which matches all products.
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

public class ProductUnitListQuery extends DbExecuteSingleQuery {

	private final EntityData _entityData;

	public ProductUnitListQuery( EntityData entityData )
	{
		super();

		this._entityData = entityData;
		this.prepareQuery();
	}

	/**
	 * Returns true only for DetailSaveMode 0 or 2. Any exception is swallowed and yields false,
	 * which selects the short list; this includes the NullPointerException from unboxing a null
	 * Integer in the comparison.
	 */
	private boolean canShowFullList()
	{
		boolean result = false;
		try
		{
			Integer detailSaveOption = ParameterManager.getInteger( ParameterType.DetailSaveMode );
			if( detailSaveOption == 0 || detailSaveOption == 2 )
				result = true;
		}
		catch (Exception ex)
		{
		}
		return result;
	}
	
	private void prepareQuery()
	{
		String query = "";

		// Three parts are joined by union all. First: units defined in dbo_ProductUnit, with
		// divisibility from the product unit or, if null, from the unit. Second: the sale unit
		// when @TradeOperation is 1, otherwise the purchase unit, at rate 1.0 when it has no
		// dbo_ProductUnit row. Third: the base unit pw.UnitId at rate 1.0 when it has no such row
		// and the second part's conditions, repeated under new aliases, find nothing. Example:
		// unit 3 (rate 12) defined and sale unit 1 undefined gives units 1 and 3, with no
		// base-unit row.
		if( canShowFullList() )
			query = query + "select pu.ProductUniqueId, pu.UnitId as UnitId, pu.ConversionRate as ConversionRate, " +
				"u.Name as UnitName, case when coalesce( pu.Divisible, u.Divisible ) = 0 then 'Nie' " +
				"else 'Tak' end as DivisibleText " +
				"from dbo_ProductUnit pu, dbo_Unit u " +
				"where u.UnitId = pu.UnitId " +
				"and pu.ProductUniqueId = coalesce( @ProductUniqueId, pu.ProductUniqueId ) " +
				"union all " +
				"select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " +
				"case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +
				"from dbo_ProductWarehouse pw, dbo_Unit u " +
				"where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end " +
				"and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
				"and not exists (select null                   from dbo_ProductUnit pu1                   where pu1.ProductUniqueId = pw.ProductUniqueId                 and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) ) " +
				"union all " +
				"select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +
				"from dbo_ProductWarehouse pw, dbo_Unit u " +
				"where u.UnitId = pw.UnitId " +
				"and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
				"and not exists (select null                   from dbo_ProductUnit pu1                   where pu1.ProductUniqueId = pw.ProductUniqueId                 and pu1.UnitId = pw.UnitId ) " +
				"and not exists (select null                  from dbo_ProductWarehouse pw, dbo_Unit u                  where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end                  and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId )                  and not exists (select null                                  from dbo_ProductUnit pu1                                  where pu1.ProductUniqueId = pw.ProductUniqueId                                  and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) )                 ) " +
				"order by UnitId";

		else
			query = query + "select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, " +
				"u.Name as UnitName, case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +
				"from dbo_ProductWarehouse pw, dbo_Unit u " +
				"where u.UnitId = pw.UnitId " +
				"and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ";

		this.setQueryTemplate( query );

		try {

			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add( new QueryParameter( "ProductUniqueId", null, DbType.Integer ) );
			// @TradeOperation is bound in both branches, though only the full list text refers to
			// it.
			parameters.add(new QueryParameter("TradeOperation", 1, DbType.Integer));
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

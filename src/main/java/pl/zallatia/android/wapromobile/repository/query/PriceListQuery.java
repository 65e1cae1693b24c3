/*
 * Builds the price list query either from the database or from an in-memory list of ProductPrice
 * objects. The constructor looks for a ProductPriceList value in the entity data under the
 * ProductPrice entity. When one is found it calls createStaticQuery, which turns the list into a
 * chain of literal SELECTs; otherwise prepareQuery reads dbo_Price ordered by name.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;

public class PriceListQuery extends DbExecuteSingleQuery {

	/**
	 * Holds the list taken from the entity data; it stays null when there is none or when reading
	 * it throws, and null selects the database query.
	 */
	List<ProductPrice> priceList;

	public PriceListQuery( EntityData entityData )
	{
		super();
		
		if( entityData != null ) {
			Entity entity = new Entity( EntityType.ProductPrice.getValue() );
			if( entityData.isEntityValueFromDataCollection( "ProductPriceList", entity ) )
			{
				try {
					priceList = (List<ProductPrice>)entityData.getValue(entity, "ProductPriceList");
				} catch (LibraryException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (priceList != null)
			createStaticQuery();
		else
			prepareQuery();
	}

	private void prepareQuery()
	{
		String query = "select PriceId, Name from dbo_Price order by Name";

		this.setQueryTemplate( query );
	}
	
	private void createStaticQuery() {
		int i = 0;
		int itemCount = priceList.size();
		String query = "select PriceId, Name from dbo_Price where PriceId=-999";
		// An empty list, or one where every item is Deleted, leaves the builder empty, so the
		// fallback text above is kept.
		if (itemCount > 0) {
			i = 0;
			StringBuilder sb = new StringBuilder();
			for (ProductPrice price : priceList) {
				if (price.getState() == EntityState.Deleted)
					continue;
				// Counting only emitted rows keeps union from leading the text: prices 1 'A' and 2
				// 'B' give select 1 as PriceId, 'A' as Name union select 2 as PriceId, 'B' as Name
				// order by Name.
				if (i != 0)
					sb.append(" union ");
				
				sb.append(" select ");
				sb.append(price.getPriceId().intValue());
				sb.append(" as PriceId, '");
				// single quotes are doubled so the name stays inside the SQL literal
				String name = price.getName();
				sb.append(name != null ? name.replace("'", "''") : name);
				sb.append("' as Name ");
				i++;
			}
			
			query = sb.length() > 0 ? sb.append(" order by Name ").toString() : query;
		}
		this.setQueryTemplate( query );
	}

}

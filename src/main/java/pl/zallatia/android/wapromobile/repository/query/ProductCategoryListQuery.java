/*
 * Builds a fixed query listing every product category id and name, sorted by name; the entity data
 * given to the constructor is ignored.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class ProductCategoryListQuery extends DbExecuteSingleQuery {


	public ProductCategoryListQuery( EntityData entityData )
	{
		super();
		this.prepareQuery();
	}

	private void prepareQuery()
	{
		String query = "select CategoryId, Name from dbo_ProductCategory order by Name";
		this.setQueryTemplate( query );
	}
}

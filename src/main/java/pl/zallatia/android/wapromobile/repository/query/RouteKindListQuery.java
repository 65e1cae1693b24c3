/*
 * Selects every row of dbo_RouteKind with four columns and no filter or ordering. The EntityData
 * argument is ignored, so nothing is bound.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class RouteKindListQuery extends DbExecuteSingleQuery
{
	public RouteKindListQuery(EntityData entityData)
	{
		prepareQuery();
	}

	private void prepareQuery()
	{
		String queryStr = "" +
			"SELECT RouteKindId, RouteKindItr, RouteName, RouteNameButton FROM dbo_RouteKind";

		setQueryTemplate(queryStr);
	}
}

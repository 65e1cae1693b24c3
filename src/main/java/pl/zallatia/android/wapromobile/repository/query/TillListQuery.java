/*
 * Lists tills joined to resource assignments for the till card id. The id is concatenated into the
 * SQL text rather than bound, EntityData is ignored, and a till appears once per matching
 * assignment row.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

public class TillListQuery extends DbExecuteSingleQuery
{
	public TillListQuery(EntityData entityData)
	{
		prepareQuery();
	}
	
	private void prepareQuery()
	{
		String queryStr = "" +
				"SELECT T.TillId, T.Name, T.Symbol FROM dbo_Till T " +
				"JOIN dbo_ResourceAssignment RA ON RA.AppCardId=" + AppCardIdentifier.Till.getValue() + " AND RA.SourceId=T.TillId";

		setQueryTemplate(queryStr);
	}
}

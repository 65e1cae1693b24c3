/*
 * Defines a fixed query listing classification ids and names from dbo_CustomerClassification
 * sorted by name, with no parameters, set once at construction.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class CustomerClassifacitionListQuery extends DbExecuteSingleQuery
{
    public CustomerClassifacitionListQuery(EntityData entityData)
    {
        super();

        prepareQuery();
    }

    private void prepareQuery()
    {
        String query = "select ClassificationId, Name from dbo_CustomerClassification order by Name";
        this.setQueryTemplate(query);
    }
}

/*
 * Defines a fixed query listing region ids and names from dbo_Region, with no parameters and no
 * ordering, set once when the object is built.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class CountryRegionListQuery extends DbExecuteSingleQuery
{
    public CountryRegionListQuery(EntityData entityData)
    {
        super();

        prepareQuery();
    }

    private void prepareQuery()
    {
        String query = "select RegionId, Name from dbo_Region";
        this.setQueryTemplate(query);
    }
}

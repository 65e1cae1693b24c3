/*
 * Defines a fixed query listing customer groups with their price id, discount and name from
 * dbo_CustomerGroup, sorted by name, set at construction.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class CustomerGroupListQuery extends DbExecuteSingleQuery
{
    public CustomerGroupListQuery(EntityData entityData)
    {
        super();

        prepareQuery();
    }

    private void prepareQuery()
    {
        String query = "select GroupId, PriceId, Discount, Name from dbo_CustomerGroup order by Name";
        this.setQueryTemplate(query);
    }
}

/*
 * Defines a fixed query listing each currency's id, symbol and rate from dbo_Currency, with no
 * parameters or ordering, set at construction.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class CurrencyListQuery extends DbExecuteSingleQuery
{
    public CurrencyListQuery(EntityData entityData)
    {
        super();

        prepareQuery();
    }

    private void prepareQuery()
    {
        String query = "SELECT CurrencyId, Symbol, Rate FROM dbo_Currency";
        this.setQueryTemplate(query);
    }
}

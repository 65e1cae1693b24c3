/*
 * Returns two constant rows, SourceType 2 and 32, each with a fixed name, without reading any
 * table.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class IndividualPriceSourceListQuery extends DbExecuteSingleQuery
{
    public IndividualPriceSourceListQuery(EntityData entityData)
    {
        super();

        prepareQuery();
    }

    private void prepareQuery()
    {
        // Sorting by Name descending puts SourceType 2 first, since after the shared prefix 'k'
        // sorts after 'g'.
        String query = "select 'Cena indywidualna kontrahenta' as Name, 2 as SourceType " +
                " union select 'Cena indywidualna grupy kontrahenta' as Name, 32 as SourceType order by Name desc";

        this.setQueryTemplate(query);
    }
}

/*
 * Builds a query over three literal rows with ProductTypeId 0, 1 and 2, named 'Towar', 'Usługa'
 * and 'Opakowanie'. They are wrapped in a derived table aliased dbo_ProductType, so no stored
 * table is read; the entity data is unused.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class ProductTypeListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select ProductTypeId, Name from ( select 0 as ProductTypeId, 'Towar' as Name union all select 1, 'Usługa' union all select 2, 'Opakowanie' ) dbo_ProductType";

    public ProductTypeListQuery(EntityData entityData) {

        super();
        this.prepareQuery();
    }

    private void prepareQuery() {
        this.setQueryTemplate(SelectQuery);
    }
}

/*
 * Lists rows of dbo_StawkaVat with Active = 1, ordered by Sort. The template is a field set before
 * the constructor body runs, and EntityData is unused.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class TaxListQuery extends DbExecuteSingleQuery {

    String queryStr =  "select TaxId, VatCode, Name, Rate, Active, Sort from dbo_StawkaVat "
    + "where Active = 1 order by Sort";

    public TaxListQuery(EntityData data) {
        super();
        setQueryTemplate(queryStr);
    }

}

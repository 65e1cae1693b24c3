/*
 * Builds an unfiltered query returning every row of dbo_PaymentForm with its receivable and
 * liability terms; the entity data argument is not used.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class PaymentFromListQuery extends DbExecuteSingleQuery
{
    public PaymentFromListQuery(EntityData entityData) {

        super();
        this.prepareQuery();
    }

    private void prepareQuery() {
        String query = "select PaymentFormId, Name, TermReceivables, TermLiabilities from dbo_PaymentForm";
        this.setQueryTemplate(query);
    }
}

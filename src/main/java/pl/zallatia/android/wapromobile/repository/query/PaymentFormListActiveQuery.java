/*
 * Builds a fixed, parameterless query for the payment forms marked Active = 1, with their
 * receivable and liability terms; the entity data passed to the constructor is not read.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class PaymentFormListActiveQuery extends DbExecuteSingleQuery
{
    public PaymentFormListActiveQuery(EntityData entityData) {
        this.prepareQuery();
    }

    private void prepareQuery() {
        String query = "select PaymentFormId, Name, TermReceivables, TermLiabilities from dbo_PaymentForm where Active = 1";
        this.setQueryTemplate(query);
    }
}

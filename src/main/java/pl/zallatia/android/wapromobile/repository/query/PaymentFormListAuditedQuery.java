/*
 * Builds a payment-form query that returns one chosen form, or every form, plus the cash payment
 * form configured in the parameter store. The constructor stores the entity data and runs
 * prepareQuery, catching anything it throws. prepareQuery reads the cash payment id, formats it
 * into the SQL text and binds @PaymentFormId through createParameterList, which looks the value up
 * in the entity data under the PaymentForm entity.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class PaymentFormListAuditedQuery extends DbExecuteSingleQuery {
    private final EntityData _entityData;

    public PaymentFormListAuditedQuery(EntityData entityData) {

        super();

        this._entityData = entityData;
        try
        {
            // If reading the cash payment id throws, control reaches this catch before any
            // template is set.
            prepareQuery();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private void prepareQuery() throws Exception
    {
        int paymentFormWithAmount = ParameterManager.getInteger(ParameterType.CashPaymentId);
        // The cash id is written into the text with %d rather than bound. With @PaymentFormId = 5
        // and cash id 1 the result holds forms 5 and 1; with @PaymentFormId null, coalesce makes
        // the first branch match every form, and UNION drops the duplicate cash row.
        String query = String.format("select distinct PaymentFormId, Name, TermReceivables, TermLiabilities from dbo_PaymentForm where PaymentFormId = coalesce( @PaymentFormId, PaymentFormId ) " +
                "union select PaymentFormId, Name, TermReceivables, TermLiabilities from dbo_PaymentForm where PaymentFormId = %d", paymentFormWithAmount);
        this.setQueryTemplate(query);
        try {
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            parameters.add(new QueryParameter("PaymentFormId", null, DbType.Integer));
            this.addParameterListWithValue(createParameterList(parameters, this._entityData));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }


    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData entityData) throws Exception {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity( EntityType.PaymentForm.getValue() );
        for( QueryParameter parameter : queryParameterList )
        {
            String paramName = parameter.getName();
            Object value = parameter.getValue();
            if( entityData != null && entityData.isEntityValueFromDataCollection( paramName, entity ) )
                value = entityData.getValue( entity, paramName );
            // A value from the entity data overrides the null default only when
            // isEntityValueFromDataCollection reports the name as present for the PaymentForm
            // entity.
            parameterList.add( new DbParameterSingleValue( "@" + paramName, parameter.getType(), value ) );
        }
        return parameterList;
    }
}

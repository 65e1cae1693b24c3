/*
 * Builds the SQL that lists one customer's bills and binds its two parameters. The constructor
 * stores the entity data, then prepareQuery sets the query template and resolves parameter values
 * through createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.document.bills;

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
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class BillsListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;
	
	public BillsListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}
	
	private void prepareQuery()
	{
		String expr;
		// With this parameter on, the join also takes bills whose payer is the customer's own
		// PayerId; true is the fallback. The closing parenthesis of the where group is in expr, so
		// both branches must keep it.
		boolean showPayerBills_ON_OFF = ParameterManager.getBoolean(ParameterType.ShowPayerBills_ON_OFF, true);
		if(showPayerBills_ON_OFF){
			expr = " or b.PayerId = c.PayerId) ";
		}else{
			expr = ")";
		}
		// Overdue is whole days from PaymentDate to today, floored at zero: a date three days ago
		// gives '3 dni', a future one '0 dni'. WorthToPay is WorthGross minus WorthPayments, so
		// 100 and 40 give 60. A null @Type keeps every type. CustomerId is compared directly, so a
		// value must be bound for any row to match.
		String queryStr = "select b.BillId, b.Type, b.PayerId, b.DocumentId, b.Number, DATE(b.IssueDate) as IssueDate, DATE(b.CreateDate) as CreateDate, DATE(b.PaymentDate) as PaymentDate, b.WorthGross, b.WorthPayments, " +
		"b.UserId, cast( b.Paid as text) as Paid, " +
				"cast( cast( round( case when ( julianday(Date('now')) - julianday(Date(b.PaymentDate)) ) <= 0 then 0 else ( julianday(Date('now')) - julianday(Date(b.PaymentDate)) ) end, 0 ) as INTEGER ) as TEXT )|| ' dni' as Overdue, (b.WorthGross - b.WorthPayments) as WorthToPay " +
				"from dbo_Bill b, dbo_Customer c " +
				"where (b.PayerId = c.CustomerId"
				 + expr +
				"and b.Type = coalesce(@Type, b.Type) " +
				"and c.CustomerId = @CustomerId";

		setQueryTemplate(queryStr);

		try
		{
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
			parameters.add(new QueryParameter("Type", null, DbType.Integer));

			List<DbParameterSingleValue> parameterList = createParameterList(parameters, _entityData);
			addParameterListWithValue(parameterList);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Maps each QueryParameter, in input order, to an '@'-prefixed value. The value comes from
	 * entityData under a DocumentList entity when it holds one for that name; otherwise the
	 * parameter's default is used. A null entityData keeps every default.
	 */
	public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameters,
			EntityData entityData) throws Exception
	{
		List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();

		Entity entity = new Entity(EntityType.DocumentList.getValue());

		for (QueryParameter item : parameters)
		{
			String name = item.getName();
			Object value = item.getValue();

			if (entityData != null && entityData.isEntityValueFromDataCollection(name, entity))
			{
				value = entityData.getValue(entity, name);
			}

			DbParameterSingleValue param = new DbParameterSingleValue("@" + name, item.getType(), value);
			
			parameterList.add(param);
		}

		return parameterList;
	}
}

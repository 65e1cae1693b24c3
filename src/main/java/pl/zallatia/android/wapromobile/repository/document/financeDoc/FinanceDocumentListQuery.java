/*
 * Builds the SQL that lists cash documents of the Kp and Kw types, and binds a document type and a
 * customer filter. The constructor stores the entity data and calls prepareQuery. That method
 * formats the type ids into the template, sets it, and resolves both parameters through
 * createParameterList. Because each filter goes through coalesce, a null value leaves that filter
 * open.
 */
package pl.zallatia.android.wapromobile.repository.document.financeDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class FinanceDocumentListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;
	
	public FinanceDocumentListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}
	
	private void prepareQuery()
	{
		// The status CASE expressions get their bodies from DocumentStatus. No comma is written
		// between them, so the SQL parses only if those fragments supply their own endings as
		// needed. A null CurrencySymbol reports amount 0, symbol 'PLN' and converter 1.
		// AmountInformation puts a euro or dollar prefix before the zloty amount: EUR 10 with
		// Amount 43 gives '€ 10  43 zł', and a plain row gives '43 zł'.
		String queryStr = "SELECT D.FinDocId, D.CreateDate, D.PayerId, D.Type, D.Status, D.Number, DATE(D.IssueDate) as IssueDate,"
					+ "C.Name as Payer, D.RemoteDelFlag, D.Amount, T.Name as Cash, D.CustomerId,"
					+ " CASE D.Status " + DocumentStatus.getSqlCaseItems()
					+ "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors()
					+ ", CASE WHEN D.CurrencySymbol is null THEN 0 ELSE D.CurrencyAmount END as CurrencyAmount , CASE WHEN D.CurrencySymbol is null THEN 'PLN' ELSE D.CurrencySymbol END as CurrencySymbol , CASE WHEN D.CurrencySymbol is null THEN 1 ELSE D.CurrencyConverter END as CurrencyConverter , CASE D.CurrencySymbol  WHEN 'EUR' THEN '\u20AC ' || D.CurrencyAmount || '  ' WHEN 'USD' THEN '$ ' || D.CurrencyAmount || '  ' ELSE '' END || D.Amount || ' z\u0142' as AmountInformation"
                    + " FROM dbo_FinancialDocument D,"
                        + " dbo_Customer C, "
                        + "dbo_Till T "
                    + "WHERE D.PayerId=C.CustomerId AND D.TillId=T.TillId "
                    + "AND D.Type = coalesce( @DocumentTypeId, D.Type ) "
                    + "and D.Type IN (%d, %d) "
                    + "and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
		// The two %d slots take the Kp and Kw ids in that order, so no other type is listed even
		// when @DocumentTypeId is null.
		queryStr = String.format(queryStr, DocumentType.Kp.getValue(), DocumentType.Kw.getValue());
		setQueryTemplate(queryStr);

		// The template is already set here. If building the parameters throws, the handler gets
		// the exception and the query keeps its template without bound values.
		try
		{
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
			parameters.add(new QueryParameter("CustomerId", null, DbType.Integer));

			List<DbParameterSingleValue> parameterList = createParameterList(parameters, _entityData);
			addParameterListWithValue(parameterList);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Each parameter becomes '@' plus its name so it matches the template's placeholders.
	 * entityData overrides the default null value only when it holds a value for that name under a
	 * DocumentList entity. An empty input list gives an empty result.
	 */
	public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameters, EntityData entityData) throws Exception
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

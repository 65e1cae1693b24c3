/*
 * Builds the SQL that lists order-type documents with customer name and optional extended status,
 * filtered by document type and customer. A static template with a %s slot is filled with three
 * type ids in prepareQuery. The MobileTrader variant gets an extra status filter. The result is
 * set as the template, then both parameters are resolved through createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.document.orderDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class OrderDocumentListQuery extends DbExecuteSingleQuery
{
	/**
	 * Built once when the class loads, so the DocumentStatus fragments are read at that point. The
	 * LEFT OUTER JOIN keeps documents with no extended status, and those show a single space as
	 * SysStatus. Type 7 rows report a null WorthPayments. The colors fragment is followed directly
	 * by FROM, with no comma.
	 */
	private static String queryStr = "SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type, D.Status, D.Number, DATE(D.IssueDate) as IssueDate, "
									+ "C.Name, D.RemoteDelFlag, D.WorthNet, D.WorthGross, "
									+ "CASE D.Type WHEN 7 THEN NULL "
									+ "ELSE D.WorthPayments END as WorthPayments, "
									+ "coalesce(SE.Name,' ') as SysStatus, D.DocStatusExtRemarks, "
									+ "CASE D.Status " + DocumentStatus.getSqlCaseItems()
									+ "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors()
									+ "FROM dbo_Document D JOIN dbo_Customer C ON D.CustomerId = C.CustomerId "
									+ "LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId "
									+ "WHERE D.Type = coalesce( @DocumentTypeId, D.Type )"
									+ " and D.Type IN (%s) "
					                + "and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
	
	private final EntityData _entityData;
	
	public OrderDocumentListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}
	
	private void prepareQuery()
	{
		// Joins the ids with commas into the IN list. If the values were 1, 2 and 3, the clause
		// would read D.Type IN (1,2,3).
		String query = String.format(queryStr, (DocumentType.ZamowienieOdb.getValue() + ","+ DocumentType.ZamowienieDost.getValue() + ","+ DocumentType.Offer.getValue()));

		// MobileTrader leaves out orders received for edit
		if (Variant.getVariant() == ApplicationVariant.MobileTrader)
			query += " AND D.Status<>" + DocumentStatus.KReceivedForEdit.getValue();
		
		// The variant filter must be appended before this call, because the template is fixed
		// here.
		setQueryTemplate(query);

		try
		{
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
			parameters.add(new QueryParameter("CustomerId", null, DbType.Integer));

			List<DbParameterSingleValue> parameterList = createParameterList(parameters, _entityData);
			addParameterListWithValue(parameterList);
		}
		catch(Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Every output value starts as the parameter's own value, null here, unless entityData holds
	 * one for that name under a DocumentList entity. Output order follows input order, which is
	 * the order prepareQuery adds them.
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

/*
 * Builds the SQL that lists Paragon and Faktura documents for the document list. Along with
 * amounts and status, it adds a type label and a color for the number. The constructor stores the
 * entity data and calls prepareQuery, which formats the two type ids into the template and sets
 * it. It then binds the document type and customer filters through createParameterList, where a
 * null value leaves a filter open.
 */
package pl.zallatia.android.wapromobile.repository.document.tradeDoc;

import android.graphics.Color;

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

public class TradeDocumentListQuery extends DbExecuteSingleQuery
{
	/**
	 * Labels written into TypeDescription for Faktura and Paragon rows. Any other type gets an
	 * empty string.
	 */
	private final String DocTypeFaktura = "Faktura";
	private final String DocTypeParagon = "Paragon";
	
	private final EntityData _entityData;
	
	public TradeDocumentListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}
	
	private void prepareQuery()
	{
		// NumberColor is set only for Paragon rows: null while PrintCount is null or 0, and
		// Color.GRAY's int value once printed. Every other type gets null. Concatenating the Java
		// null writes the word null, which SQL reads as NULL.
		String queryStr = "SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type ,D.Status, D.Number, DATE(D.IssueDate) as IssueDate,"
                    + "C.Name, D.RemoteDelFlag "
                    + ",D.WorthNet, D.WorthGross, D.WorthPayments, D.PrintCount, "

                    + "CASE D.Status "    	+ DocumentStatus.getSqlCaseItems()

        		    // dodaj opis typu dokumentu
                    + "case D.Type "
                           + "when " + DocumentType.Faktura.getValue() + " then '" + DocTypeFaktura + "' "
                           + " when " + DocumentType.Paragon.getValue() + " then '" + DocTypeParagon + "' else '' end as TypeDescription, "

                    // kolor nazwy dokumentu
                    + "CASE D.Status "  + DocumentStatus.getSqlCaseItemsForColors()

                    // kolor numeru
                    + ", CASE D.Type WHEN " + DocumentType.Paragon.getValue() + " THEN CASE coalesce(D.PrintCount,0) WHEN 0 THEN "+ null + " ELSE " + Color.GRAY + " END ELSE " + null + " END as NumberColor, D.PriceForm "

                   + "FROM dbo_Document D, dbo_Customer C "

                   + "WHERE D.CustomerId=C.CustomerId "
                   + "AND D.Type = coalesce( @DocumentTypeId, D.Type ) "
                   + "and D.Type IN (%d, %d) "
                   + "and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
                   
		// The first %d takes the Paragon id and the second the Faktura id. Together they limit the
		// list to those two types even when @DocumentTypeId is null.
		queryStr = String.format(queryStr, DocumentType.Paragon.getValue(), DocumentType.Faktura.getValue());
		setQueryTemplate(queryStr);
		
		// The template is already set. If building the parameters fails, the exception goes to the
		// handler and no values are bound.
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
	 * Prefixes each name with '@' to match the placeholders. When a non-null entityData holds a
	 * value for that name under a DocumentList entity, that value replaces the parameter's
	 * default. One bound value is produced per input item.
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

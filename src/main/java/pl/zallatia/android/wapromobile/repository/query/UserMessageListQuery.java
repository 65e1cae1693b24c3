/*
 * Lists user messages newest first with a preview of the first 100 characters, optionally filtered
 * by Status and capped by a row limit. Default values come from QueryParameter entries.
 * createParameterList replaces each default with a value from EntityData under the UserMessage
 * entity when one is present.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class UserMessageListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

	public UserMessageListQuery(EntityData entityData)
	{
        // Stored before prepareQuery runs, because prepareQuery reads it.
        _entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		String queryStr = "select MessageId, MessageDate, MessageBody, "
                + " substr(MessageBody,1,100) as MessageShort, Status"
                + " from dbo_Message"
                + " where Status = coalesce( @Status, Status )"
                + " order by MessageDate desc limit @Limit";

		setQueryTemplate(queryStr);
        try
        {
			List<QueryParameter> queryParameters = new ArrayList<>();
            // The defaults allow at most 10000 rows. A null Status makes coalesce compare Status
            // with itself, which keeps every row whose Status is not null.
            queryParameters.add(new QueryParameter("Limit", 10000, DbType.Integer));
            queryParameters.add(new QueryParameter("Status", null, DbType.Integer));
            addParameterListWithValue(UserMessageListQuery.createParameterList(queryParameters, _entityData));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameters, EntityData entityData)
            throws Exception
    {
        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        Entity messageEntity = new Entity(EntityType.UserMessage.getValue());

        for (QueryParameter param : queryParameters)
        {
            String key = param.getName();
            Object value = param.getValue();

            if((entityData != null) && (entityData.isEntityValueFromDataCollection(key, messageEntity)))
            {
                value = entityData.getValue(messageEntity, key);
            }

            parameters.add(
                new DbParameterSingleValue("@" + key, param.getType(), value));

        }

        return parameters;
    }
}

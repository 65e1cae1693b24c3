/*
 * Lists units by name with a text column derived from Divisible. The list is optionally filtered
 * by a Divisible flag taken from EntityData under the Unit entity. Without that flag, every unit
 * with a non-null Divisible is returned.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class UnitListQuery extends DbExecuteSingleQuery
{
	public UnitListQuery(EntityData entityData)
	{
		// A LibraryException from the lookup is only printed. The template stays set, but
		// @Divisible may never be bound.
		try
		{
			prepareQuery(entityData);
		}
		catch (LibraryException e)
		{
			e.printStackTrace();
		}
	}

	private void prepareQuery(EntityData entityData) throws LibraryException
	{
		String queryStr =  "select UnitId, Name, Divisible, case when Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +
						   "from dbo_Unit " +
						   "where Divisible = ifnull(@Divisible, Divisible) " +
						   "order by Name";

		setQueryTemplate(queryStr);
        Boolean divisible = null;

        if(entityData != null)
        {
            Entity unitEntity = new Entity(EntityType.Unit.getValue());
            // The stored value must be a Boolean, because it is cast directly. A missing key
            // leaves divisible null.
            if(entityData.isEntityValueFromDataCollection("Divisible", unitEntity))
            {
                divisible = (Boolean) entityData.getValue(unitEntity, "Divisible");
            }
        }

        List<DbParameterSingleValue> toBeAddedParams = new ArrayList<DbParameterSingleValue>();
        // Always bound, even when null. With null, ifnull makes Divisible compare with itself,
        // which turns the filter off.
        DbParameterSingleValue paramDivisible = new DbParameterSingleValue("@Divisible", DbType.Boolean, divisible);
        toBeAddedParams.add(paramDivisible);
        addParameterListWithValue(toBeAddedParams);
	}
}

/*
 * Builds the SQL for the calendar's route list. Each route detail row, joined to its route,
 * customer, route kind and optionally a customer contact, becomes one calendar entry with times,
 * status, icons and an address. The default entry length comes from the RoutePlanHourIncrement
 * parameter and is written into the text once, at construction.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class CalendarRoutesListQuery extends DbExecuteSingleQuery
{
    /**
     * An entry starts at HourBeg, else HourPlan, and ends at HourEnd, else start plus #1 minutes.
     * Completed maps status 2 to 1, 3 to 2 and all else to 0. IsAllDayEvent is true when the end
     * (or start plus #2 minutes), plus one minute, is a whole day or more after the start. With #2
     * as 14, a missing end gives 15 minutes, far below a day. Rows are ordered by planned hour.
     */
    private static final String SelectRoutesQuery = "select  " +
    "r.RouteId as Id, " +

    "1 as TypeId, " +
    "142 as Type, " +
    "140 as EntityTypeId, " +
    "rk.RouteName as Header, " +
    "null as SecondHeader, " +
    "rd.Remarks as Description, " +
    "coalesce( rd.HourBeg, rd.HourPlan ) as StartDate, " +
    "ifnull( rd.HourEnd, strftime('%Y-%m-%d %H:%M:%f', datetime( coalesce( rd.HourBeg, rd.HourPlan ), '+#1 minutes'))) as EndDate, " +
    
    "case " +
    "  when rk.RouteKindItr = 'E' then 1280 " +
    "  when rk.RouteKindItr = 'T' then 1278 " +
    "  else 1277 " +
    "end as SmallIconId, " +

    "case " +
    "  when rk.RouteKindItr = 'E' then 1280 " +
    "  when rk.RouteKindItr = 'T' then 1278 " +
    "  else 1277 " +
    "end as BigIconId, " +

    "case " +
    "  when rk.RouteKindItr = 'E' then 1280 " +
    "  when rk.RouteKindItr = 'T' then 1278 " +
    "  else 1277 " +
    "end as CalendarBigIconId, " +

// status
    "case " +
    "  when rd.Status = 2 then 1 " +        // wykonana
    "  when rd.Status = 3 then 2 " +        // niewykonana
    "  else 0 " +									// zaplanowana lub rozpoczęta
    "end as Completed, " +

    "2 as Priority, " +
    "1036 as PriorityImageId, " +

    "(((julianday(datetime(ifnull(rd.HourEnd, datetime(coalesce( rd.HourBeg, rd.HourPlan ), '+#2 minutes')),'+1 minutes')) - julianday(coalesce( rd.HourBeg, rd.HourPlan ))) >= 1.0) ) as IsAllDayEvent, " +

    "date(coalesce( rd.HourBeg, rd.HourPlan )) as TaskDate, " +

    " c.Name as Context, " +
    "'1401' as ActivityType, " +
    "c.City || case ifnull(c.City,'') when '' then '' else ', ' end " +
    " || c.Street || ' ' || cast( c.LocumNumber as TEXT) " +
    "|| case ifnull(cc.ContactId,0) when 0 then '' else ', ' || cc.FirstName || ' ' || cc.LastName end as Address, " +

    "case rd.Status " +
    "  when 0 then 'Zaplanowana' " +
    "  when 1 then 'Rozpoczęta' " +
    "  when 2 then 'Wykonana' " +
    "  when 3 then 'Niewykonana' " +
    "  else 'Nieznany status' " +
    "end as NameStatus, " +

    "2 as ActivityStereotypeId, " +
    "0 as ColumnLevel, " +
    "r.RouteDate as DateCreated, " +
    " c.Name as ShortName, " +
    "'TS' as ColumnFormat, " +
    "rd.CustomerId, " +
    "cc.FirstName || ' ' || cc.LastName as NameContact " +
    "from dbo_Route r, dbo_RouteDetail rd, dbo_Customer c, dbo_RouteKind rk  " +
    "left join dbo_CustomerContact cc on cc.ContactId = rd.ContactId " +
    "where rd.RouteId = r.RouteId " +
    "and c.CustomerId = rd.CustomerId " +
    "and rd.RouteKindId = rk.RouteKindId " +
    "order by rd.HourPlan";

    public CalendarRoutesListQuery(EntityData entityData)
    {
        super();
        // A failure while reading the parameter goes to ExceptionHandler instead of being thrown,
        // so construction completes but setQueryTemplate is not reached.
        try
        {
			this.prepareQuery();
		}
        catch (Exception e)
        {
			ExceptionHandler.handleException(e);
		}
    }

    private void prepareQuery() throws Exception
    {
		Integer planHourIncrement = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement);
		// An increment of 0 falls back to 15, giving a 15 minute default length; the increment must not be
		// null, or unboxing throws.
		if (planHourIncrement == 0)
			planHourIncrement = 15;
		// #1 takes the full increment and #2 one less, so the one minute added in IsAllDayEvent
		// gives a missing end the same length as EndDate.
		String sql = SelectRoutesQuery.replace("#1", String.valueOf(planHourIncrement));
		// With planHourIncrement 15, #1 becomes 15 and #2 becomes 14.
		planHourIncrement -= 1;
		sql = sql.replace("#2", String.valueOf(planHourIncrement));
		setQueryTemplate(sql);
	}
}

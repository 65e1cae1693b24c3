/*
 * Represents one user's route for a day: a header with id, user, date and approval flag, and an
 * in-memory list of RouteDetail visits. The static find overloads build an EntityIdentity keyed by
 * "RouteId" or "RouteDate" and pass it with a RouteContext to RouteRepository, and the
 * one-argument forms use NoContext. Instance methods scan the visit list to test for a customer,
 * count or finish visits by status, and check whether a planned time overlaps another visit's
 * slot, whose width comes from the RoutePlanHourIncrement parameter. setDefaults prepares a new
 * route for the current user.
 */
package pl.zallatia.android.wapromobile.entity.route;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;

public class Route extends BasePersistanceEntityElement
{

	private static final Entity _entity = new Entity(EntityType.Route.getValue());

	private Integer _routeId;
	private Integer _userId;
	private Date _routeDate;
	private Boolean _approved;

	/**
	 * Never null; getRouteDetails returns this same list, so callers can change it in place.
	 */
	private List<RouteDetail> _routeDetails = new ArrayList<RouteDetail>();

	public static Route find(Integer routeId) throws LibraryException, Exception
	{
		return find(routeId, RouteContext.NoContext);
	}

	/**
	 * A null is passed to the repository constructor, and the cast assumes the repository returns
	 * a Route.
	 */
	public static Route find(Integer routeId, RouteContext context) throws LibraryException, Exception
	{
		RouteRepository repository = new RouteRepository(null);
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("RouteId", routeId);
		return (Route)repository.find(identity, context);
	}

	public static Route find(Date dateId) throws LibraryException, Exception
	{
		return find(dateId, RouteContext.NoContext);
	}

	public static Route find(Date dateId, RouteContext context) throws LibraryException, Exception
	{
		RouteRepository repository = new RouteRepository(null);
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("RouteDate", dateId);
		return (Route)repository.find(identity, context);
	}

	public Route(Entity entity)
	{
		super(entity);
	}

	public Route()
	{
		this(_entity);
	}

	public Route(Entity entity, EntityIdentity identity)
	{
		this(entity);
		super.setIdentity(identity);
	}

	public Route(Integer routeId, Integer userId, Date routeDate, Boolean approved)
	{
		// The identity key "RouteId" matches the one find(Integer) builds.
		this(_entity, new EntityIdentity("RouteId", routeId));

		_routeId = routeId;
		_userId = userId;
		_routeDate = routeDate;
		_approved = approved;
	}

	public Integer getRouteId()
	{
		return _routeId;
	}

	public void setRouteId(Integer routeId) throws Exception
	{
		_routeId = routeId;
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public void setUserId(Integer userId) throws Exception
	{
		_userId = userId;
	}

	public Date getRouteDate()
	{
		return _routeDate;
	}

	public void setRouteDate(Date routeDate) throws Exception
	{
		_routeDate = routeDate;
	}

	public Boolean isApproved()
	{
		return _approved;
	}

	public void setisApproved(Boolean approved) throws Exception
	{
		_approved = approved;
	}

	public void addAllRouteDetails(List<RouteDetail> details)
	{
		// Copies each item into the existing list, keeping earlier entries; the passed list itself
		// is not kept.
		for (RouteDetail routeDetail : details)
		{
			_routeDetails.add(routeDetail);
		}
	}

	public List<RouteDetail> getRouteDetails()
	{
		return _routeDetails;
	}

	public boolean hasCustomerInside(Integer customerId)
	{
		boolean result = false;
		// A null customer returns false without scanning the visits.
		if (customerId != null)
		{
			for (RouteDetail routeDetail : _routeDetails)
			{
				// equals compares the Integer ids by value, not by reference.
				if (customerId.equals(routeDetail.getCustomerId()))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public void setDefaults() throws Exception
	{
		_routeId = null;
		// The user comes from the application context and the id stays null until the route is
		// stored; the date comes from RouteDetail.GenRouteDate applied to the current time.
		_userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
		_approved = false;
		_routeDate = RouteDetail.GenRouteDate(new Date());
	}

	public boolean isExistsVisitsWithStatus(RouteDetailStatus status)
	{
		for (RouteDetail routeDetail : _routeDetails)
		{
			// Raw visit statuses are mapped through RouteDetailStatus.getStatus before comparing,
			// and the scan stops at the first match.
			if (RouteDetailStatus.getStatus(routeDetail.getStatus()) == status)
				return true;
		}
		return false;
	}

	public int countVisit(RouteDetailStatus status)
	{
		int number = 0;
		for (RouteDetail routeDetail : _routeDetails)
		{
			if (RouteDetailStatus.getStatus(routeDetail.getStatus()) == status)
				number++;
		}
		return number;
	}

	public void finishAllVisits(RouteDetailStatus visitStatus) throws Exception
	{
		for (RouteDetail routeDetail : _routeDetails)
		{
			// If finish throws, the loop stops and the visits already finished stay finished.
			if (RouteDetailStatus.getStatus(routeDetail.getStatus()) == visitStatus)
				routeDetail.finish();
		}
	}

	public void finishAllVisitsLockNoVisit(RouteDetailStatus visitStatus) throws Exception
	{
		for (RouteDetail routeDetail : _routeDetails)
		{
			if (RouteDetailStatus.getStatus(routeDetail.getStatus()) == visitStatus)
				routeDetail.finishLockNoVisit();
		}
	}

	public boolean isHourBusy(int hour, int minute, Integer routeId, Integer customerId) throws Exception
	{
		for (RouteDetail routeDetail : _routeDetails)
		{
			// Skips the visit identified by both routeId and customerId, the one being planned;
			// both arguments must be non-null or compareTo throws.
			if (!(routeId.compareTo(routeDetail.getRouteId()) == 0 && customerId.compareTo(routeDetail.getCustomerId()) == 0))
			{
				// A slot ends at its start plus the increment minus one minute; with an increment
				// of 30, a visit at 9:00 holds 9:00 to 9:29, so 9:30 is free but 9:15 is busy.
				int addMinute = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement) - 1;

				Calendar calendarCurrentFrom = Calendar.getInstance();
				// The date fields are set to the same fixed values on all four calendars, so the
				// comparisons turn on the hour and minute.
				calendarCurrentFrom.set(0, 0, 0, hour, minute);
				Calendar calendarCurrentTo = Calendar.getInstance();
				calendarCurrentTo.set(0, 0, 0, hour, minute);
				calendarCurrentTo.add(Calendar.MINUTE, addMinute);
				Calendar calendarRouteFrom = Calendar.getInstance();
				calendarRouteFrom.set(0, 0, 0, routeDetail.getHourPlan().getHours(), routeDetail.getHourPlan().getMinutes());
				Calendar calendarRouteTo = Calendar.getInstance();
				calendarRouteTo.set(0, 0, 0, routeDetail.getHourPlan().getHours(), routeDetail.getHourPlan().getMinutes());
				// Both slots have the same width, so testing whether either end of the new slot
				// falls within the existing slot, ends included, catches any overlap.
				calendarRouteTo.add(Calendar.MINUTE, addMinute);

				// (NewFrom >= PlannedFrom and NewFrom <= PlannedTo) or (NewTo
				// >=
				// PlannedFrom and NewTo <= PlannedTo)

				if ((calendarCurrentFrom.after(calendarRouteFrom) && calendarCurrentFrom.before(calendarRouteTo))
					|| (calendarCurrentFrom.compareTo(calendarRouteFrom) == 0)
					|| (calendarCurrentFrom.compareTo(calendarRouteTo) == 0)
					|| (calendarCurrentTo.after(calendarRouteFrom) && calendarCurrentTo.before(calendarRouteTo))
					|| (calendarCurrentTo.compareTo(calendarRouteFrom) == 0)
					|| (calendarCurrentTo.compareTo(calendarRouteTo) == 0))
					return true;
			}
		}
		return false;
	}

	public static int getPlannedVisitInDate(Date planDate) throws Exception
	{
		// Delegates the count of planned visits on the given date to RouteRepository.
		return (new RouteRepository(null)).getPlannedVisitOnDate(planDate);
	}
}

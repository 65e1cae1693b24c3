/*
 * Models a user's request for a report over a date range with a status code, and keeps that range
 * ordered: moving either date past the other pulls the other date to a copy of it. Each setter
 * stores the value, calls onPropertyChange with the property name and then modified, so inherited
 * change tracking sees every write made through setters. StatusDescription turns RepRequestStatus
 * codes into display labels. find loads a request by id through ReportRequestRepository.
 */
package pl.zallatia.android.wapromobile.entity.report;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;
import pl.zallatia.android.wapromobile.repository.report.ReportRequestRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class ReportRequest extends BasePersistanceEntityElement
{
	/**
	 * Shared entity descriptor used when no entity is given.
	 */
	private static final Entity _entity = new Entity(EntityType.ReportRequest.getValue());

	// Statusu zleceń
	private final static String strKNotRequested = "Niezamówiony";
	private final static String strKRequested = "Zamówiony";
	private final static String strKWaiting = "Oczekujący";
	private final static String strKReady = "Gotowy";

	private Integer _userId;
	private Integer _reportId;
	private Date _dateFrom;
	private Date _dateTo;
	private Integer _status;

	public ReportRequest(Entity entity)
	{
		super(entity);
	}

	public ReportRequest(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}

	public ReportRequest()
	{
		this(_entity);
	}

	/**
	 * Fields are assigned directly and no identity is set, so no notifications or date ordering
	 * run during construction.
	 */
	public ReportRequest(Entity entity, Integer userId, Integer reportId, Date dateFrom, Date dateTo, Integer status)
	{
		super(entity);
		_userId = userId;
		_reportId = reportId;
		_dateFrom = dateFrom;
		_dateTo = dateTo;
		_status = status;
	}

	public ReportRequest(Integer userId, Integer reportId, Date dateFrom, Date dateTo, Integer status)
	{
		this(_entity, userId, reportId, dateFrom, dateTo, status);
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public void setUserId(Integer userId) throws Exception
	{
		_userId = userId;
		onPropertyChange("UserId", userId);
		this.modified();
	}

	public Integer getReportId()
	{
		return _reportId;
	}

	public void setReportId(Integer reportId) throws Exception
	{
		_reportId = reportId;
		onPropertyChange("ReportId", reportId);
		this.modified();
	}

	public Date getDateFrom()
	{
		return _dateFrom;
	}

	public void setDateFrom(Date dateFrom) throws Exception
	{
		// Compares by compareTo, so two distinct Date objects at the same instant count as
		// unchanged; null to null is also unchanged.
		boolean changed;
		if (_dateFrom == null)
			changed = dateFrom != null;
		else
			changed = dateFrom == null || _dateFrom.compareTo(dateFrom) != 0;

		_dateFrom = dateFrom;
		// Ordering runs before this property's notification, so listeners may see DateTo change
		// before DateFrom is reported.
		handleDateFromChange(changed);
		onPropertyChange("DateFrom", dateFrom);
		this.modified();
	}

	private void handleDateFromChange(boolean changed) throws Exception
	{
		// With DateTo at 10 March, setting DateFrom to 12 March makes DateTo a copy of 12 March
		// through setDateTo, which fires its own notifications; that call does not come back here,
		// because the dates are then equal and handleDateToChange needs DateTo strictly earlier.
		if (getDateFrom() != null && getDateTo() != null && changed && getDateFrom().compareTo(getDateTo()) > 0)
		{
			// A clone is stored so the two fields never share one mutable Date.
			setDateTo(Cloner.clone(_dateFrom));
		}
	}

	public Date getDateTo()
	{
		return _dateTo;
	}

	public void setDateTo(Date dateTo) throws Exception
	{
		boolean changed;
		if (_dateTo == null)
			changed = dateTo != null;
		else
			changed = dateTo == null || _dateTo.compareTo(dateTo) != 0;

		_dateTo = dateTo;
		handleDateToChange(changed);
		onPropertyChange("DateTo", dateTo);
		this.modified();
	}

	private void handleDateToChange(boolean changed) throws Exception
	{
		// Mirror of handleDateFromChange: a DateTo earlier than DateFrom drags DateFrom down to a
		// copy of DateTo.
		if (getDateFrom() != null && getDateTo() != null && changed && getDateTo().compareTo(getDateFrom()) < 0)
		{
			setDateFrom(Cloner.clone(_dateTo));
		}
	}

	public Integer getStatus()
	{
		return _status;
	}

	public void setStatus(Integer status) throws Exception
	{
		_status = status;
		onPropertyChange("Status", status);
		this.modified();
	}

	public static String StatusDescription(final int status)
	{
		// Codes that match none of the four statuses return this empty string.
		String output = "";
		if (status == RepRequestStatus.KNotRequested.getValue())
			output = strKNotRequested;
		else if (status == RepRequestStatus.KRequested.getValue())
			output = strKRequested;
		else if (status == RepRequestStatus.KWaiting.getValue())
			output = strKWaiting;
		else if (status == RepRequestStatus.KReady.getValue())
			output = strKReady;

		return output;
	}

	public static ReportRequest find(final Integer Id) throws Exception
	{
		// The id goes to the repository as a plain Integer rather than an EntityIdentity.
		return new ReportRequestRepository(null).find(Id);
	}

}

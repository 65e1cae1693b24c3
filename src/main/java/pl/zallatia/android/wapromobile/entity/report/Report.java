/*
 * Holds one report's header (id, name, two named value slots with their type codes, a date range
 * and a request status) plus an in-memory list of ReportValues rows added through addAllDetails.
 * The full-argument constructors go through the entity-plus-identity constructor, which keys the
 * identity on "ReportId" with the given id, so identity and _reportId start equal. find loads a
 * report through ReportRepository by that same key and casts the result. Unlike ReportRequest,
 * these setters only assign the field and raise no property-change or modified notifications.
 */
package pl.zallatia.android.wapromobile.entity.report;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;
import pl.zallatia.android.wapromobile.repository.report.ReportRepository;

public class Report extends BasePersistanceEntityElement
{
	/**
	 * Shared entity descriptor that the no-argument and entity-less constructors pass to the base
	 * class.
	 */
	private static final Entity _entity = new Entity(EntityType.Report.getValue());
	private Integer _reportId;
	private String _name;
	private String _nameValue1;
	private String _nameValue2;
	private Integer _typeValue1;
	private Integer _typeValue2;
	private Date _dateFrom;
	private Date _dateTo;
	/**
	 * Package-visible and starts empty, never null; getDetails hands out this same list, so
	 * changes made by callers reach the report directly.
	 */
	List<ReportValues> details = new ArrayList<ReportValues>();
	private Integer _status;

	public Report(Entity entity)
	{
		super(entity);
	}

	public Report(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}

	public Report()
	{
		this(_entity);

	}

	public Report(Entity entity, Integer reportId, String name, String nameValue1, String nameValue2,
		Integer typeValue1, Integer typeValue2)
	{
		// The identity uses the key "ReportId", the same key find looks up, so a report built here
		// matches one loaded by find.
		this(entity, new EntityIdentity("ReportId", reportId));
		_reportId = reportId;
		_name = name;
		_nameValue1 = nameValue1;
		_nameValue2 = nameValue2;
		_typeValue1 = typeValue1;
		_typeValue2 = typeValue2;
	}

	public Report(Integer reportId, String name, String nameValue1, String nameValue2, Integer typeValue1,
		Integer typeValue2)
	{
		this(_entity, reportId, name, nameValue1, nameValue2, typeValue1, typeValue2);
	}

	public Report(Integer reportId, String name, String nameValue1, String nameValue2, Integer typeValue1,
		Integer typeValue2, Date dateFrom, Date dateTo, Integer status)
	{
		// Same as the six-value form, but also carries the date range and status through the
		// ten-argument constructor below.
		this(_entity, reportId, name, nameValue1, nameValue2, typeValue1, typeValue2, dateFrom, dateTo, status);
	}

	public Report(Entity entity, Integer reportId, String name, String nameValue1, String nameValue2,
		Integer typeValue1, Integer typeValue2, Date dateFrom, Date dateTo, Integer status)
	{
		this(entity, new EntityIdentity("ReportId", reportId));
		_reportId = reportId;
		_name = name;
		_nameValue1 = nameValue1;
		_nameValue2 = nameValue2;
		_typeValue1 = typeValue1;
		_typeValue2 = typeValue2;
		_dateFrom = dateFrom;
		_dateTo = dateTo;
		// A null status becomes the RepRequestStatus.KNotRequested value; the shorter constructors
		// leave _status null instead.
		_status = (status == null ? RepRequestStatus.KNotRequested.getValue() : status);
	}

	public Integer getReportId()
	{
		return _reportId;
	}

	/**
	 * Changes only the field; the identity set at construction keeps the id it was built with.
	 */
	public void setReportId(Integer reportId) throws Exception
	{
		_reportId = reportId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name) throws Exception
	{
		_name = name;
	}

	public String getNameValue1()
	{
		return _nameValue1;
	}

	public void setNameValue1(String nameValue1) throws Exception
	{
		_nameValue1 = nameValue1;
	}

	public String getNameValue2()
	{
		return _nameValue2;
	}

	public void setNameValue2(String nameValue2) throws Exception
	{
		_nameValue2 = nameValue2;
	}

	public Integer getTypeValue1()
	{
		return _typeValue1;
	}

	public void setTypeValue1(Integer typeValue1) throws Exception
	{
		_typeValue1 = typeValue1;
	}

	public Integer getTypeValue2()
	{
		return _typeValue2;
	}

	public void setTypeValue2(Integer typeValue2) throws Exception
	{
		_typeValue2 = typeValue2;
	}

	public Date getDateFrom()
	{
		return _dateFrom;
	}

	public void setDateFrom(Date dateFrom)
	{
		_dateFrom = dateFrom;
	}

	public Date getDateTo()
	{
		return _dateTo;
	}

	public void setDateTo(Date dateTo)
	{
		_dateTo = dateTo;
	}

	public Integer getStatus()
	{
		return _status;
	}

	public void setStatus(Integer status)
	{
		_status = status;
	}

	public static Report find(Integer reportId) throws LibraryException, Exception
	{
		// A null is passed to the repository constructor, and the cast throws ClassCastException
		// if the repository returns anything but a Report.
		return (Report)new ReportRepository(null).find(new EntityIdentity("ReportId", reportId));
	}

	public void addAllDetails(List<ReportValues> reportValues)
	{
		// Appends after any rows already held, keeping duplicates; a null list makes addAll throw
		// NullPointerException.
		details.addAll(reportValues);
	}

	public List<ReportValues> getDetails()
	{
		return details;
	}
}

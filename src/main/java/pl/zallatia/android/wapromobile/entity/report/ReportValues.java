/*
 * Plain holder for one row of report values: the report and resource it belongs to by id, a name
 * and two BigDecimal amounts. Setters only assign, with no change notifications, and
 * Report.addAllDetails collects these rows into a report's detail list. Only the constructor
 * taking an EntityIdentity sets an identity.
 */
package pl.zallatia.android.wapromobile.entity.report;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class ReportValues extends BasePersistanceEntityElement
{
	/**
	 * Shared entity descriptor used by the no-argument and entity-less constructors.
	 */
	private static final Entity _entity = new Entity(EntityType.ReportValues.getValue());
	private Integer _reportId;
	private Integer _resourceId;
	private String _name;
	/**
	 * BigDecimal keeps exact decimal amounts; null is accepted and stored as given.
	 */
	private BigDecimal _value1;
	private BigDecimal _value2;

	public ReportValues(Entity entity)
	{
		super(entity);
	}

	public ReportValues(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}

	public ReportValues()
	{
		this(_entity);

	}

	public ReportValues(Entity entity, Integer reportId, Integer resourceId, String name, BigDecimal value1,
		BigDecimal value2)
	{
		// Only the entity is passed on, so a row built this way has no identity until one is set
		// elsewhere.
		this(entity);
		_reportId = reportId;
		_resourceId = resourceId;
		_name = name;
		_value1 = value1;
		_value2 = value2;
	}

	public ReportValues(Integer reportId, Integer resourceId, String name, BigDecimal value1, BigDecimal value2)
	{
		this(_entity, reportId, resourceId, name, value1, value2);
	}

	public Integer getReportId()
	{
		return _reportId;
	}

	public void setReportId(Integer reportId) throws Exception
	{
		_reportId = reportId;
	}

	public Integer getResourceId()
	{
		return _resourceId;
	}

	public void setResourceId(Integer resourceId) throws Exception
	{
		_resourceId = resourceId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name) throws Exception
	{
		_name = name;
	}

	public BigDecimal getValue1()
	{
		return _value1;
	}

	public void setValue1(BigDecimal value1) throws Exception
	{
		_value1 = value1;
	}

	public BigDecimal getValue2()
	{
		return _value2;
	}

	public void setValue2(BigDecimal value2) throws Exception
	{
		_value2 = value2;
	}

}

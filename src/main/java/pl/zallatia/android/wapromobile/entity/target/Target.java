/*
 * Holds one target record: name and description, template id and name, a date range, a target
 * value, the current value, and three percentage figures, plus profile and algorithm names. Unlike
 * the survey entities here, its setters only assign fields and raise no change notification. The
 * 12-argument constructor passes the shared descriptor to the 13-argument one. That constructor
 * sets a "TargetId" identity and then applies each value through the setters. Profile and
 * algorithm names are not taken by any constructor. The static find method loads a target by id
 * through TargetRepository.
 */
package pl.zallatia.android.wapromobile.entity.target;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.target.TargetRepository;

public class Target extends BasePersistanceEntityElement {
	
	/**
	 * One descriptor built from EntityType.Target is shared by the no-argument and 12-argument
	 * constructors.
	 */
	private static final Entity _entity = new Entity(
			EntityType.Target.getValue());
	
	private Integer _targetId;
	private String _name;
	private String _description;
	private Integer _targetTemplateId;
	private String _targetTemplateName;
	private Date _dateFrom;
	private Date _dateTo;
	private BigDecimal _targetValue;
	private BigDecimal _currentValue;
	/**
	 * The percentage fields are stored exactly as supplied; nothing in this class derives them
	 * from _currentValue, _targetValue or the dates.
	 */
	private BigDecimal _currentValueInPercent;
	private BigDecimal _timeInPercent;
	private BigDecimal _currentTimeInPercent;
	private String _profileName;
	private String _algorithmName;
	

	public Target(Entity entity) {
		super(entity);
	}
	
	/**
	 * The identity is applied after the base constructor has received the entity.
	 */
	public Target(Entity entity, EntityIdentity i) {
		super(entity);
		super.setIdentity(i);
	}

	public Target(){
		this(_entity);
	}
	
	public Target(Integer targetId, String name, String description, 
			Integer targetTemplateId, String targetTemplateName, Date dateFrom, Date dateTo, 
			BigDecimal targetValue, BigDecimal currentValue, BigDecimal currentValueInPercent,
			BigDecimal timeInPercent, BigDecimal currentTimeInPercent) {
		// Passes the shared _entity, so this is the 13-argument constructor with the default
		// descriptor.
		this(_entity, targetId, name, description, targetTemplateId, targetTemplateName, dateFrom, dateTo, targetValue, 
				currentValue, currentValueInPercent, timeInPercent, currentTimeInPercent);
	}

	public Target(Entity entity, Integer targetId, String name,
			String description, Integer targetTemplateId, 
			String targetTemplateName, Date dateFrom, Date dateTo,
			BigDecimal targetValue, BigDecimal currentValue,
			BigDecimal currentValueInPercent, BigDecimal timeInPercent, BigDecimal currentTimeInPercent) {
		// The identity is built from targetId before any field is set. Because the setters here
		// only assign, calling them is equivalent to direct assignment.
		this(entity, new EntityIdentity("TargetId", targetId));
		this.setTargetId(targetId);
		this.setName(name);
		this.setDescription(description);
		this.setTargetTemplateId(targetTemplateId);
		this.setTargetTemplateName(targetTemplateName);
		this.setDateFrom(dateFrom);
		this.setDateTo(dateTo);
		this.setTargetValue(targetValue);
		this.setCurrentValue(currentValue);
		this.setCurrentValueInPercent(currentValueInPercent);
		this.setTimeInPercent(timeInPercent);
		this.setCurrentTimeInPercent(currentTimeInPercent);
	}
	
	/**
	 * Plain string concatenation: a current value of 40 and a target of 100 give "40 / 100". A
	 * null on either side appears as "null", and BigDecimal.toString may print a value such as
	 * 1E+3 in exponent form.
	 */
	public String getTargetValueAndCurrentValueString(){
		return _currentValue + " / " + _targetValue;
	}
	
	
	public Integer getTargetId() {
		return _targetId;
	}
	public void setTargetId(Integer id) {
		this._targetId = id;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	
	public String getDescription() {
		return _description;
	}
	public void setDescription(String description) {
		this._description = description;
	}

	public Integer getTargetTemplateId() {
		return _targetTemplateId;
	}
	public void setTargetTemplateId(Integer targetTemplateId) {
		this._targetTemplateId = targetTemplateId;
	}
	
	public String getTargetTemplateName() {
		return _targetTemplateName;
	}
	public void setTargetTemplateName(String targetTemplateName) {
		this._targetTemplateName = targetTemplateName;
	}
	
	public Date getDateFrom() {
		return _dateFrom;
	}
	public void setDateFrom(Date dateFrom) {
		this._dateFrom = dateFrom;
	}
	
	public Date getDateTo() {
		return _dateTo;
	}
	public void setDateTo(Date dateTo) {
		this._dateTo = dateTo;
	}
	
	public BigDecimal getTargetValue() {
		return _targetValue;
	}
	public void setTargetValue(BigDecimal targetValue) {
		this._targetValue = targetValue;
	}
	
	public BigDecimal getCurrentValue() {
		return _currentValue;
	}
	public void setCurrentValue(BigDecimal currentValue) {
		this._currentValue = currentValue;
	}
	
	public BigDecimal getCurrentValueInPercent() {
		return _currentValueInPercent;
	}
	public void setCurrentValueInPercent(BigDecimal currentValueInPercent) {
		this._currentValueInPercent = currentValueInPercent;
	}
	
	public BigDecimal getTimeInPercent() {
		return _timeInPercent;
	}
	public void setTimeInPercent(BigDecimal timeInPercent) {
		this._timeInPercent = timeInPercent;
	}
	
	public BigDecimal getCurrentTimeInPercent() {
		return _currentTimeInPercent;
	}

	public void setCurrentTimeInPercent(BigDecimal currentTimeInPercent) {
		this._currentTimeInPercent = currentTimeInPercent;
	}
	
	/**
	 * Looks the target up under the identity key "T.TargetId", creating the repository with a null
	 * argument. The cast throws ClassCastException if the repository returns an object that is not
	 * a Target; a null result passes through as null.
	 */
	public static Target find(Integer targetID) throws LibraryException, Exception{
		TargetRepository targetRepo = new TargetRepository(null);
		return (Target) targetRepo.find(new EntityIdentity("T.TargetId",targetID));
	}

	/**
	 * The profile and algorithm names stay null until their setters are called, since no
	 * constructor assigns them.
	 */
	public String getProfileName() {
		return _profileName;
	}

	public void setProfileName(String profileName) {
		this._profileName = profileName;
	}

	public String getAlgorithmName() {
		return _algorithmName;
	}

	public void setAlgorithmName(String algorithmName) {
		this._algorithmName = algorithmName;
	}


	
}

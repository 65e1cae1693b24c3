/*
 * Holds a per-user value record identified by user id, pool type and starting date, together with
 * the next value. find combines those three parts into one identity for UserPoolRepository, taking
 * the type as a UserPoolType and converting it with getValue(). The constructor and setType take
 * the raw Integer instead. Every setter calls modified() after assigning.
 */
package pl.zallatia.android.wapromobile.entity.userpool;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class UserPool extends BasePersistanceEntityElement {
	
	private static final Entity _entity = new Entity(EntityType.UserPool.getValue());
	
	private Integer _userId;
	private Integer _type;
	private Date _fromDate;
	private Integer _nextValue;
	
	/**
	 * A null userPoolType throws NullPointerException at getValue() before the repository is
	 * reached.
	 */
	public static UserPool find (Integer userId, UserPoolType userPoolType, Date fromDate)  throws Exception {
		UserPoolRepository userPoolRepository = new UserPoolRepository(null);
		
		EntityIdentity entityIdentity = new EntityIdentity();
		
		entityIdentity.addValue("UserId", userId);
		// The Type part of the identity holds the enum's numeric value, the same form that _type
		// keeps.
		entityIdentity.addValue("Type", userPoolType.getValue());
		entityIdentity.addValue("FromDate", fromDate);
		
		return (UserPool)userPoolRepository.find(entityIdentity);
	}
	
	public UserPool(Entity entity) {		
		super(entity);		
	}
	
	public UserPool(Entity entity, EntityIdentity entityIdentity) {
		super(entity);
		super.setIdentity(entityIdentity);
	}
	
	public UserPool(Integer userId, Integer type, Date fromDate, Integer nextValue) {
		// Only the shared entity is set here; unlike the other entities' full constructors, no
		// identity is attached.
		this(_entity);
		
		_userId = userId;
		_type = type;
		_fromDate = fromDate;
		_nextValue = nextValue;
	}
	
	public Integer getUserId() 
	{
	  return _userId;
	}
	
	public void setUserId(Integer userId) throws Exception 
	{
	  _userId = userId;
	  modified();
	}
	
	public Integer getType() 
	{
	  return _type;
	}
	
	public void setType(Integer type) throws Exception {
	  _type = type;
	  modified();
	}
	
	public Date getFromDate(){
	  return _fromDate;
    }
	
	public void setFromDate(Date fromDate) throws Exception {
	  _fromDate = fromDate;
	  modified();
	}
	
	public Integer getNextValue() {
	  return _nextValue;
	}
	
	public void setNextValue(Integer nextValue) throws Exception {
	  _nextValue = nextValue;
	  modified();
	}
	
}

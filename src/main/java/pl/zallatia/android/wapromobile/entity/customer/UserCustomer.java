/*
 * Links a user to a customer as a persistable entity with an integer IsHided value. Only IsHided
 * has a setter, which stores the value, raises a change under IsHided and marks the entity
 * modified; the user and customer ids are set only at construction. find loads the row for one
 * user and customer pair through a new UserCustomerRepository.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.customer.UserCustomerRepository;

public class UserCustomer extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.UserCustomer.getValue());

	private Integer _userId;
	private Integer _customerId;
	private Integer _isHided;

	public UserCustomer(Entity entity)
	{
		super(entity);
	}
	
	public UserCustomer(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}
	
	public UserCustomer(Integer userId, Integer customerId, Integer isHided)
	{
		// The identity is keyed by UserId alone; customerId is kept only as a field.
		this(_entity, new EntityIdentity("UserId", userId));
		_userId = userId;
		_customerId = customerId;
		_isHided = isHided;
	}

	public UserCustomer()
	{
		this(_entity);
	}
	
	public Integer getUserId() 
	{
		return _userId; 
	}
	
	public Integer getCustomerId() 
	{
		return _customerId; 
	}
	
	public Integer getIsHided() 
	{
		return _isHided; 
	}
	
	public void setIsHided(Integer isHided) throws Exception 
	{
		this._isHided = isHided; 
		this.onPropertyChange("IsHided", isHided);
		this.modified();
	}
	
	public static UserCustomer find(int userId, int customerId) throws Exception
	{
		UserCustomerRepository repository = new UserCustomerRepository(null);
		UserCustomer UCDataRow =  repository.findUCDataRow(userId, customerId);
		return UCDataRow;
	}
}

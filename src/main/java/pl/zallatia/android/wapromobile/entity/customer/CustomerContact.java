/*
 * Models a customer's contact person as a persistable entity that carries the shared
 * CustomerContact entity descriptor, an identity keyed by ContactId, and the contact's names,
 * position, phones, fax, email and remarks. Most setters store the value, raise a property-change
 * notification under a property name and then mark the entity modified, in that order. Static
 * helpers create a CustomerContactRepository for each call to load one contact, a customer's first
 * default contact, or all of a customer's contacts. getValidateInfo checks single text properties,
 * using the same names the setters raise.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;

public class CustomerContact extends BasePersistanceEntityElement
{
	private static final String FieldPhoneNoLabel = "Telefon";
	private static final String FieldCellPhoneLabel = "Tel. komórkowy";
	private static final String FieldFaxLabel = "Fax";
	private static final String FieldEmailLabel = "Email";
	private static final String FieldRemarksLabel = "Uwagi";
	private static final String FieldFirstNameLabel = "Imię";
	private static final String FieldLastNameLabel = "Nazwisko";
	
	/**
	 * Entity descriptor shared by every instance built through the constructors that take no
	 * Entity argument.
	 */
	private static final Entity _entity = new Entity(EntityType.CustomerContact.getValue());
	
	private Integer _contactId;
	private Integer _customerId;
	private Boolean _isDefault;
	private String _position;
	private String _firstName;
	private String _lastName;
	private String _phoneNo;
	private String _cellPhoneNo;
	private String _fax;
	private String _email;
	private String _remarks;

	public CustomerContact(Entity entity)
	{
		super(entity);
	}
	
	/**
	 * Attaches a ready-made identity; the field values stay unset.
	 */
	public CustomerContact(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}
	
	public CustomerContact()
	{
		this(_entity);
	}
	
	public CustomerContact(Integer contactId, Integer customerId, Boolean isDefault, String position, String firstName, String lastName, String phoneNo, String cellPhoneNo, String fax, String email, String remark)
	{
		this(_entity, contactId, customerId, isDefault, position, firstName, lastName, phoneNo, cellPhoneNo, fax, email, remark);
	}
	
	/**
	 * Builds the identity from contactId under the key ContactId before copying the fields, so the
	 * identity and _contactId match at construction. Fields are assigned directly, so no change
	 * notifications fire and the entity is not marked modified.
	 */
	public CustomerContact(Entity entity, Integer contactId, Integer customerId, Boolean isDefault, String position, String firstName, String lastName, String phoneNo, String cellPhoneNo, String fax, String email, String remark)
	{
		this(entity, new EntityIdentity("ContactId", contactId));
		
		_contactId = contactId;
		_customerId = customerId; 
		_isDefault = isDefault;
		_position = position;
		_firstName = firstName;
		_lastName = lastName;
		_phoneNo= phoneNo;
		_cellPhoneNo = cellPhoneNo;
		_fax = fax;
		_email = email;
		_remarks = remark;
		
	}
	
	public Integer getContactId() 
	{
		return _contactId; 
	}

	/**
	 * Unlike the setters below, sets only the field: the identity built in the constructor is left
	 * as it was, and there is no notification or modified mark.
	 */
	public void setContactId(Integer contactId) 
	{
		this._contactId = contactId; 
	}

	public Integer getCustomerId() 
	{
		return _customerId;
	}

	public void setCustomerId(Integer customerId) 
	{
		this._customerId = customerId; 
	}

	public Boolean isDefault() 
	{
		return _isDefault; 
	}
	
	/**
	 * Raises the change under the name Default; getValidateInfo has no branch for that name.
	 */
	public void setisDefault(Boolean isDefault) throws Exception 
	{
		this._isDefault = isDefault; 
		this.onPropertyChange("Default", isDefault);
		this.modified();
	}

	public String getPosition() 
	{
		return _position; 
	}

	public void setPosition(String position) throws Exception 
	{		
		this._position = position; 
		this.onPropertyChange("Position", position);
		this.modified();
	}
	
	public String getFirstName() 
	{
		return _firstName;
	}
	
	public void setFirstName(String firstName) throws Exception
	{
		this._firstName = firstName;
		this.onPropertyChange("FirstName", firstName);
		this.modified();
	}

	public String getLastName() 
	{
		return _lastName;
	}

	public void setLastName(String lastName) throws Exception
	{
		this._lastName = lastName;
		this.onPropertyChange("LastName", lastName);
		this.modified();
	}
	
	public String getPhoneNo() 
	{
		return _phoneNo;
	}

	public void setPhoneNo(String phoneNo) throws Exception 
	{			
		this._phoneNo = phoneNo; 
		this.onPropertyChange("PhoneNo", phoneNo);
		this.modified();
	}

	public String getCellPhoneNo() 
	{
		return _cellPhoneNo;
	}

	public void setCellPhoneNo(String cellPhoneNo) throws Exception 
	{
		this._cellPhoneNo = cellPhoneNo; 
		this.onPropertyChange("CellPhoneNo", cellPhoneNo);
		this.modified();
	}

	public String getFax() 
	{		
		return _fax;
	}

	public void setFax(String fax) throws Exception 
	{		 
		this._fax = fax; 
		this.onPropertyChange("Fax", fax);
		this.modified();
	}

	public String getEmail() 
	{		
		return _email;
	}

	public void setEmail(String email) throws Exception 
	{
		this._email = email; 
		this.onPropertyChange("Email", email);
		this.modified();
	}

	public String getRemarks() 
	{
		return _remarks;
	}

	public void setRemarks(String remarks) throws Exception 
	{
		this._remarks = remarks; 
		this.onPropertyChange("Remarks", remarks);
		this.modified();
	}
	
	/**
	 * Looks a contact up by an identity keyed ContactId and casts whatever the repository's find
	 * returns.
	 */
	public static CustomerContact find(int contactId) throws Exception
	{
		CustomerContactRepository repository = new CustomerContactRepository(null);
		EntityIdentity identity = new EntityIdentity("ContactId", contactId);
		
		CustomerContact result = (CustomerContact) repository.find(identity);
		
		return result;
	}
	
	public static CustomerContact GetFirstDefaultContact(int customerId) throws Exception
	{
		CustomerContactRepository repository = new CustomerContactRepository(null);
		
		CustomerContact result = repository.findDefault(customerId);
		
		return result;
	}
	
	/**
	 * Queries with this instance's current _customerId and _contactId, so both should be set
	 * before calling.
	 */
	public boolean existDefaultContact() throws LibraryException, Exception
	{
		return new CustomerContactRepository(null).existsDefaultContact(_customerId, _contactId);
	}
	
	/**
	 * Uses an identity keyed CustomerId rather than ContactId to select the contacts of one
	 * customer.
	 */
	public static List<CustomerContact> getCustomerContactList(Integer customerId) throws Exception
	{
		CustomerContactRepository repository = new CustomerContactRepository(null);
		EntityIdentity identity = new EntityIdentity("CustomerId", customerId);
		
		List<CustomerContact> result = repository.getCustomerContactList(identity);
		
		return result;
	}
	
	/**
	 * Returns null when isConnectionAvailable is false for the property, or when the name matches
	 * no branch, e.g. Position or Default; names are matched case-sensitively. First and last name
	 * go to validateText with a limit of 50 and the flag true. Phone, mobile, fax and email use 50
	 * and false, and remarks use 200 and false. The label constants supply the display names.
	 */
	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception
	{
		PropertyValidation result = null;
		
		if(isConnectionAvailable(propertyName))
		{			
			if(propertyName.equals("FirstName"))
				result = EntityValidationHelper.validateText(propertyName, FieldFirstNameLabel, this._firstName, 50, true);
			else if(propertyName.equals("LastName"))
				result = EntityValidationHelper.validateText(propertyName, FieldLastNameLabel, this._lastName, 50, true);
			else if(propertyName.equals("PhoneNo"))
				result = EntityValidationHelper.validateText(propertyName, FieldPhoneNoLabel, this._phoneNo, 50, false);
			else if(propertyName.equals("CellPhoneNo"))
				result = EntityValidationHelper.validateText(propertyName, FieldCellPhoneLabel, this._cellPhoneNo, 50, false);
			else if(propertyName.equals("Fax"))
				result = EntityValidationHelper.validateText(propertyName, FieldFaxLabel, this._fax, 50, false);
			else if(propertyName.equals("Email"))
				result = EntityValidationHelper.validateText(propertyName, FieldEmailLabel, this._email, 50, false);
			else if(propertyName.equals("Remarks"))
				result = EntityValidationHelper.validateText(propertyName, FieldRemarksLabel, this._remarks, 200, false);
		}
		return result;		
	}
}

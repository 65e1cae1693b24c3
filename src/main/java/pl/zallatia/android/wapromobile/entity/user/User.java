/*
 * Holds a user account record: id, name, login, password, admin flag, system id, global
 * autoincrement value and report warehouse id. Three static lookups go through UserRepository: by
 * the "UserId" key, by a two-value identity of "Login" and "Password", and the repository's first
 * record. Unlike Unit's setters, these setters only assign their field and never call
 * onPropertyChange or modified(). The licence count is set by no constructor and only through its
 * setter.
 */
package pl.zallatia.android.wapromobile.entity.user;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository;

public class User extends BasePersistanceEntityElement {
	/**
	 * Shared entity descriptor used by the full constructor.
	 */
	private static final Entity _entity = new Entity(EntityType.User.getValue());
	
	/**
	 * Stays null until setITextLicences is called, so getITextLicences can return null.
	 */
	private Integer _iTextLicences;
	private Integer _userId;
	private String _name;
	private String _login;
	private String _password;
	private Boolean _isAdmin;
	private String _systemId;
	private Integer _globalAutoincrement;
	private Integer _reportWarehouseId;
	
	public static User find(int userId) throws Exception {
		EntityIdentity entityIdentity = new EntityIdentity("UserId", userId);
		
		return (User)(new UserRepository(null)).find(entityIdentity);
	}
	
	/**
	 * Builds an identity carrying two values, Login and then Password, instead of the single
	 * "UserId" key used by find(int).
	 */
	public static User find (String login, String password) throws Exception {
		UserRepository userRepository = new UserRepository(null);
		
		EntityIdentity entityIdentity = new EntityIdentity();

		entityIdentity.addValue("Login", login);
		entityIdentity.addValue("Password", password);
		
		return (User)userRepository.find(entityIdentity);
	}
	
	public User(Entity entity) {
		super(entity);
	}
	
	public User(Entity entity, EntityIdentity entityIdentity) {
		super(entity);
		
		super.setIdentity(entityIdentity);
	}
	
	public User(Integer userId, String name, String login, String password, Boolean isAdmin, String systemId, Integer globalAutoincrement, Integer reportWarehouseId){
		// Identity key "UserId" matches the one used by find(int).
		this(_entity, new EntityIdentity("UserId", userId));
		
		_userId = userId;
		_name = name;
		_login = login;
		_password = password;
		_isAdmin = isAdmin;
		_systemId = systemId;
		_globalAutoincrement = globalAutoincrement;
		_reportWarehouseId = reportWarehouseId;
	}
	
	public Integer getITextLicences() {
		return _iTextLicences;
	}

	/**
	 * Takes a primitive int, so null cannot be stored through this setter; the value is autoboxed
	 * into the Integer field.
	 */
	public void setITextLicences(int iTextLicences) {
		_iTextLicences = iTextLicences;
	}

	public Integer getUserId() {
		return _userId;
	}

	/**
	 * Plain assignment. Unlike Unit, it does not call modified(), so the change is not flagged on
	 * the object.
	 */
	public void setUserId(Integer userId) throws Exception {
		_userId = userId;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) throws Exception {
		_name = name;
	}

	public String getLogin() {
		return _login;
	}

	public void setLogin(String login) throws Exception {
		_login = login;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) throws Exception {
		_password = password;
	}

	/**
	 * Returns a Boolean that is null when no value was set; unboxing that into a boolean throws
	 * NullPointerException.
	 */
	public Boolean isIsAdmin() {
		return _isAdmin;
	}
	
	public void setIsAdmin(Boolean isAdmin) throws Exception {
		_isAdmin = isAdmin;
	}
	
	public Integer getGlobalAutoincrement() {
		return _globalAutoincrement;
	}

	public void setGlobalAutoincrement(Integer globalAutoincrement) throws Exception {
		_globalAutoincrement = globalAutoincrement;
	}

	public Integer getReportWarehouseId() {
		return _reportWarehouseId;
	}

	public void setReportWarehouseId(Integer reportWarehouseId) throws Exception {
		_reportWarehouseId = reportWarehouseId;
	}

	public String getSystemId() {
		return _systemId;
	}

	public void setSystemId(String systemId) {
		this._systemId = systemId;
	}
	
	/**
	 * Returns the repository's result without a cast, so UserRepository.findFirst must already be
	 * typed as User.
	 */
	public static User findFirst() throws LibraryException, Exception {
		UserRepository userRepository = new UserRepository(null);
		return userRepository.findFirst();
	}
}

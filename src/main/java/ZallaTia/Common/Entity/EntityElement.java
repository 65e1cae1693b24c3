package ZallaTia.Common.Entity;

import ZallaTia.Common.Validation.INotifyPropertyChange;
import ZallaTia.Common.Validation.IValidationSupport;
import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyBehaviorHandler;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Element encji.
 * Standardowa implementacja dziedziczy bezpośrednio po interfejsie {@link ZallaTia.Common.Entity.IEntityElement}.
 * W innym przypadku należy tworzyć implementację elementu na podstawie klasy {@link ZallaTia.Common.Entity.EntityElement}.
 * @see {@link ZallaTia.Common.Entity.IEntityElement}
 * 
 */
public abstract class EntityElement implements IEntityElement
											  ,IValidationSupport
											  ,INotifyPropertyChange {

	/**
	 * Encja.
	 */
	private Entity _entity = null;
	
	/**
	 * Połączenia.
	 */
	private Map<String, Boolean> _connections = new HashMap<String, Boolean>();
	
	/**
	 * Kolekcja encji nadrzędnych.
	 */
	protected final List<Entity> _parentEntities = new ArrayList<Entity>();

	/**
	 * Handler zdarzenia zmiany zachowania właściwości elementu.
	 */
	private final PropertyBehaviorHandler _propertyBehaviorHandler = new PropertyBehaviorHandler();
	
	/**
	 * Handler zdarzenia zmiany wartości właściwości elementu.
	 */
	private final PropertyChangeHandler _propertyChangedHandler = new PropertyChangeHandler(this);
	
	/**
	 * Identyfikator encji.
	 */
	private EntityIdentity _identity;
	
	/**
	 * Stan encji.
	 */
	private EntityState _state;
	
	/**
	 * Konstruktor.
	 * @param identity - identyfikator.
	 * @param state - stan.
	 * @param entity - encja.
	 */
	public EntityElement(EntityIdentity identity, EntityState state, Entity entity) {
		
		_identity = identity;
		_state = state;
		this._entity = entity;
		
		// The element's own entity is always the first parent entity, so the list is never empty.
		_parentEntities.add(entity);
	}
	
	/**
	 * Konstruktor.
	 * @param state - stan.
	 * @param entity - encja.
	 */
	public EntityElement(EntityState state, Entity entity) {
		
		// Leaves the identity null until setIdentity is called.
		this(null, state, entity);
	}
	
	@Override
	public EntityIdentity getIdentity() {
		return _identity;
	}

	/**
	 * @param identity the identity to set
	 */
	public void setIdentity(EntityIdentity identity) {
		this._identity = identity;
	}

	/**
	 * Metoda definiuje równoważność encji.
	 * @param element - element encji.
	 * @return - true/false jeżeli encja elementu jest sobie równa.
	 */
	@Override
	public boolean equals(Object element) {
		
		// The instanceof test already covers null; subclasses of EntityElement compare equal to
		// one another.
		if (element == null || !(element instanceof EntityElement)) {
			
            return false;
        }

        // Equality uses only the entity, not the identity, so two different records of the same
        // entity are equal.
        return this._entity.equals(((EntityElement)element)._entity);
	}
	
	@Override
	public Entity getEntity() {
		
		return _entity;
	}

	@Override
	public EntityState getState() {
		return _state;
	}
	
	@Override
	public int hashCode() {
		
		// Consistent with equals, since both use only the entity; a null entity throws here.
		return _entity.getId();
	}

	@Override
	public void setState(EntityState state) {

		this._state = state;
	}

	@Override
	public PropertyBehaviorHandler getPropertyBehaviorChangeHandler() {
		
		return this._propertyBehaviorHandler;
	}
	
	@Override
	public PropertyChangeHandler getPropertyHandler() {
		
		return this._propertyChangedHandler;
	}
	
	@Override
	public PropertyBehavior getBehaviors(String propertyName) throws Exception {
		// The default is no behaviours; subclasses override this to supply them.
		return null;
	}

	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception {
		return null;
	}

	@Override
	public void onPropertyBehaviorChange(PropertyBehavior behavior) {
		
		if(this._propertyBehaviorHandler != null) {
			
			this._propertyBehaviorHandler.firePropertyBehaviorChanged(behavior);
		}
	}

	@Override
	public void onPropertyChange(String propertyName, Object value) throws Exception {
		
		if(this._propertyChangedHandler != null) {
			
			this._propertyChangedHandler.firePropertyChange(propertyName, value);
		}
	}
	
	@Override
	public List<PropertyValidation> validate() throws Exception {
		// The default is no validation errors; the returned list is a new one on every call.
		return new ArrayList<PropertyValidation>();
	}
	
	/**
	 * Metoda ustawia połączenie.
	 * @param connectionId - nazwa połączenia.
	 */
	@Override
	public void connect(String connectionId) {
		
		_connections.put(connectionId, true);
	}
	
	/**
	 * Metoda definiuje, czy dane połączenie jest ustawione.
	 * @param connectionId - nazwa połączenia.
	 * @return - true/false.
	 */
	public boolean isConnectionAvailable(String connectionId) {
		
		Boolean result = _connections.get(connectionId);
		// Unknown connection ids count as not connected.
		return (result != null)? result : false;
	}
	
	/**
	 * Metoda sprawdza czy dowolne połączenie jest ustawione.
	 * @return - true/false.
	 */
	public boolean isAnyConnectionAvailable() {
		
		Boolean result = false;
		
		for(Boolean connection : _connections.values()) {
			
			// Stops taking new values once one true is found; the loop still visits every entry.
			if(connection != null && result == false) {
				result = connection;
			}
		}
		
		return result;
	}
	
	/**
	 * Zwraca zbiór encji nadrzędnych.
	 * @return - encje nadrzędne.
	 */
	public List<Entity> getParentEntities() {
		
		// Returns the live list, so callers can add parents.
		return _parentEntities;
	}
	
	/**
	 * Metoda uruchamiana jest po poprawnym utworzeniu obiektu encji.
	 * @throws Exception - wyjątek.
	 */
	public void afterCreation() throws Exception { }
}

package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.Action;
import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Component.IComponentDataProcessor;
import ZallaTia.Common.Component.IComponentDataRelationship;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.List;
import java.util.Map;

/**
 * Klasa odpowiedzialna za wykonanie przetwarzania obsługi modułu encji.
 *
 */
public class EntityDataProcessor implements IComponentDataProcessor {

	/**
	 * Instancja singletonu.
	 */
	private static volatile EntityDataProcessor _instance;
	
	/**
	 * Pobiera instancję obiektu klasy {@link ZallaTia.Common.Entity.EntityDataProcessor}.
	 * @return - obiekt klasy {@link ZallaTia.Common.Entity.EntityDataProcessor}.
	 */
	public static EntityDataProcessor getInstance() {
		
		// Lazily creates the single instance; the second null check inside the lock keeps two
		// threads from each building one, and the volatile field makes the finished object visible
		// to other threads.
		if (_instance == null) {
		
			// The lock is taken on the Dictionary class, so this also contends with any other code
			// that synchronizes on that class.
			synchronized (Dictionary.class) {              
            
				if (_instance == null) {

					_instance = new EntityDataProcessor();
				}
            }
		}
		
		return _instance;
	}
	
	/**
	 * Dostawca encji. 
	 */
	private IEntityProvider _entityProvider = null;
	
	/**
	 * Konstruktor.
	 */
	private EntityDataProcessor() {
		
	}

	/**
	 * Metoda wykonuje żądania pobrania nowego elementu encji, a następnie informuje zmianie.
	 * @param data - element bieżacy danych.
	 * @param entity - encja.
	 * @param relationships - zbiór relacji.
	 * @return - element encji.
	 * @throws Exception - wyjątek.
	 */
	private EntityElement createEntity(EntityData data
									  ,Entity entity
									  ,List<IComponentDataRelationship> relationships) throws Exception {
		// Requires setEntityProvider to have been called first; otherwise _entityProvider is null
		// and this throws.
		EntityElement result = _entityProvider.createEntity(entity, data);
		// Relationships are applied only when the provider returned an element; a null result
		// skips them and is returned as is.
		if(relationships != null && result != null) {
		
			for(IComponentDataRelationship relationShip : relationships) {
				
				if(relationShip instanceof EntityDataRelationship) {
				
					createDataEntity((EntityDataRelationship)relationShip, data, result);
				}
				else if(relationShip instanceof EntityRelationship) {
					
					// Resolves to the overload taking EntityRelationship, not a recursive call of
					// this method.
					createEntity((EntityRelationship)relationShip, data, result);
				}
			}
		}
		
		if(result != null) {
			// Runs after every relationship has been applied, so the hook sees the fully populated
			// element.
			result.afterCreation();
		}
		
		return result;
	}
	
	/**
	 * Metoda ustawia element encji.
	 * @param relationship - relacja.
	 * @param data - element bieżacy danych.
	 * @param result - wynik.
	 */
	private void createEntity(EntityRelationship relationship, EntityData data, EntityElement result) 
																					throws Exception {
		
		// When no element of the source entity exists yet, the setter is never called and the
		// field keeps its current value.
		IEntityElement element = data.getFirstElement(new Entity(relationship.getSourceEntityId()));
		if(element != null) {
			
			String methodName = "set" + relationship.getEntityField().getEntityMapping();
			// The setter is looked up by the runtime class of the element, so a setter declared
			// with a supertype parameter is not found and the call fails.
			Class<?> param = element.getClass();
			
			try {
				// The setter name is "set" plus the mapping, e.g. mapping "Customer" calls
				// setCustomer.
				result.getClass().getMethod(methodName, param).invoke(result, element);
			} catch(Exception e) {
				
				// Any reflection failure (missing method, access, or an exception thrown by the
				// setter) becomes a LibraryException and the original cause is not kept.
				throw new LibraryException(Dictionary.getInstance().translate(
					   "fef6b2ef-39e9-4134-9186-36b928074496"
					  ,String.format("Nie udało się wykonać metody %s z encji %s dla wartości typu %s."
					  ,methodName
					  ,result.getClass().getName()
					  ,param.getName())
					  , ContextType.Error));
			}
		}
	}
	
	/**
	 * Metoda ustawia pole encji.
	 * @param relationship - relacja.
	 * @param data - element bieżacy danych.
	 * @param result - wynik.
	 */
	private void createDataEntity(EntityDataRelationship relationship, EntityData data, EntityElement result) throws Exception {
		
		EntityField srcField = relationship.getSourceEntityField();
		String fieldMapping = srcField.getEntityMapping();
		Object value = data.getValue(srcField.getEntity(), fieldMapping);
		
		// A null source value skips the setter, so nulls are never written through this path.
		if(value != null) {
			
			String methodName = "set" + relationship.getEntityField().getEntityMapping();
			// The exact runtime type is used for lookup, e.g. an Integer value needs
			// setX(Integer); setX(int) is not matched.
			Class<?> param = value.getClass();
			
			try {
				result.getClass().getMethod(methodName, param).invoke(result, value);
				
			} catch(Exception e) {
				
				throw new LibraryException(Dictionary.getInstance().translate(
											"3485eea4-6e6d-4ada-bb5a-156792999fc9",
										    String.format("Nie udało się wykonać metody %s z encji %s dla wartości %s typu %s.",
										    methodName,
										    result.getClass().getName(),
										    value.toString(),
										    param.getName()),
										    ContextType.Error));
			}
		}
	}

	/**
	 * Metoda pobiera właściwy obiekt encji według mappingu.
	 * @param data - element bieżacy danych.
	 * @param entity - encja.
	 * @param relationships - zbiór relacji.
	 * @return - element encji.
	 * @throws Exception - wyjątek.
	 */
	private EntityElement loadEntity(EntityData data, Entity entity, List<IComponentDataRelationship> relationships) 
																					throws Exception {
		// Every relationship adds one key to the identity; an unknown relationship kind aborts the
		// whole load.
		EntityIdentity identity = new EntityIdentity();
		
		// Unlike createEntity, this loop has no null check, so a missing relationship list for
		// this entity throws.
		for(IComponentDataRelationship relationShip : relationships) {
			
			if(relationShip instanceof EntityDataRelationship) {
				
				setEntityField(identity, data, relationShip);
			}
			else if(relationShip instanceof EntityRelationship) {
				
				setEntity(identity, data, relationShip);
			}
			
			else {
				
				throw new LibraryException(Dictionary.getInstance().translate(
										   "f2c1ff6d-08cd-42cc-a1bf-56ffcd017fa6",
										   "Relacja dla ładowania encji nie może być zdefiniowana dla żądania encji.",
										   ContextType.Error));
			}
		}
		
		 // Fails when nothing identifies the element, e.g. every EntityRelationship source was
		 // absent and there were no data relationships.
		 if(identity.size() == 0){
			 
			 throw new LibraryException(Dictionary.getInstance().translate(
						  				"69a23481-8264-4f32-b442-9e3370b13e32",
										"Nie odnaleziono elementu identyfikującego encję.",
										ContextType.Error));			 
		 }
		 
		return _entityProvider.getEntity(entity, identity);
	}
	
	/**
	 * Metoda ustawia dane identyfikujące encję.
	 * @param identity - element identyfikatora encji.
	 * @param data - element bieżacy danych.
	 * @param relationship - relacja.
	 */
	private void setEntityField(EntityIdentity identity, EntityData data, IComponentDataRelationship relationship) throws LibraryException  {
		
		EntityDataRelationship entRelationship = (EntityDataRelationship)relationship;
		EntityField srcField = entRelationship.getSourceEntityField();
		EntityField dstField = entRelationship.getEntityField();
		Object value = data.getValue(srcField.getEntity(), srcField.getEntityMapping());
		// Null values are still added, so the key counts toward identity size even when its value
		// is null.
		identity.addValue(dstField.getEntityMapping(), value);
	}
	
	/**
	 * Metoda ustawia dane encji.
	 * @param identity - element identyfikatora encji.
	 * @param data - element bieżacy danych.
	 * @param relationship - relacja.
	 */
	private void setEntity(EntityIdentity identity, EntityData data, IComponentDataRelationship relationship) {
		
		EntityRelationship entRelationship = (EntityRelationship)relationship;
		Entity entity = new Entity(entRelationship.getSourceEntityId());
		EntityField dstField = entRelationship.getEntityField();
		IEntityElement value = data.getFirstElement(entity);
		// A missing source element adds no key, unlike setEntityField, which adds null values.
		if(value != null) {
			
			identity.addValue(dstField.getEntityMapping(), value);
		}
	}

	@Override
	public IComponentData processData(IComponentData data,
									   Map<Integer, Boolean> entities,
									   Map<Integer, List<IComponentDataRelationship>> relationships,
									   Action action)  throws Exception {
		
		EntityData entityData = (EntityData)data;
		EntityElement element = null;
		boolean foundIdentity = false;
		
		// Dla kazdej encji w zbiorze.
		for(Map.Entry<Integer, Boolean> entry : entities.entrySet()) {
			
			// Pobiera aktualna encje.
			Entity entity = new Entity(entry.getKey());
			// True means create a new element, false means load an existing one by identity.
			boolean createNew = entry.getValue();
			List<IComponentDataRelationship> currRelationships = relationships.get(entry.getKey());
			
			// Jeżeli wymagane jest utworzenie nowego elementu.
			if(createNew) {
				
				// element is reassigned on every pass, so a null from one entity does not undo an
				// earlier success.
				element = createEntity(entityData
									   ,entity
									   ,currRelationships);
			}
			else {
				
				element = loadEntity(entityData
						 			 ,entity
						 			 ,currRelationships);
			}
			
			// Jeżeli element został poprawnie odnaleziony lub utworzony.
			if(element != null) {
				
				foundIdentity = true;
				// Only non-null elements are stored; a null result is silently skipped here.
				entityData.addEntityElement(entity, element);
			}
		}
 
		// Ostrzerzenie, jezeli nie udalo sie znalezc zadnego elementu (zlecono dodanie/modyfikacje i nie udalo sie wykonac zlecenia).
		if(entities.size() > 0 && !foundIdentity) {
			
			throw new LibraryException(Dictionary.getInstance().translate(
											   "3cebba0f-0602-487d-9b60-187975b83f90",
											   "Nie udało się odnaleźć elementu encji.",
											   ContextType.Error));
		}
		
		return entityData;
	}

	/**
	 * @param entityProvider the _entityProvider to set
	 */
	public void setEntityProvider(IEntityProvider entityProvider) throws LibraryException {
		
		// Rejects null so later calls always have a provider once one has been set.
		if(entityProvider == null) {
			
			throw new LibraryException(Dictionary.getInstance().translate(
					   "9e273e7a-8e75-4b85-9063-8dd3b9dede37",
					   "Dostawca encji nie może być nullem.",
					   ContextType.Error));
		}
		
		this._entityProvider = entityProvider;
	}
	
	/**
	 * Metoda zwraca element encji na podstawie jej identyfikatora.
	 * @param entity - encja.
	 * @param identity - identyfikator encji.
	 * @return - encja.
	 * @throws Exception - wyjątek.
	 */
	public EntityElement getEntity(Entity entity, EntityIdentity identity) throws Exception {
		
		// Delegates directly to the provider; like the other calls, it needs setEntityProvider to
		// have run first.
		return _entityProvider.getEntity(entity, identity);
	}
}

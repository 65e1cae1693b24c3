/*
 * Holds component values in two stores: a list of EntityDataElement maps keyed by EntityField, and
 * an insertion-ordered map from Entity to lists of entity elements. getValue looks in the data
 * list first, then falls back to a public getter called by reflection on the entity's elements.
 * Writers keep each field in the first list element that already holds it and append only when
 * none does. reloadEntities refreshes stored elements through EntityDataProcessor.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EntityData implements IComponentData
{
	private static final String GetterPrefix = "get";
	
	/**
	 * Searched front to back, so the first element holding a field is the one read and updated.
	 */
	private final List<EntityDataElement> _dataCollection;
	/**
	 * LinkedHashMap keeps insertion order, which getFirstEntity and the flattened element
	 * collection rely on.
	 */
	private final Map<Entity, List<IEntityElement>> _entityCollection;
	
	//region Constructors
	
	public EntityData()
	{
		_dataCollection = new ArrayList<EntityDataElement>();
		_entityCollection = new LinkedHashMap<Entity, List<IEntityElement>>();
	}
	
	//endregion
	
	public Collection<IEntityElement> getEntityElementEntryIterator()
	{
		Collection<IEntityElement> elements = new ArrayList<IEntityElement>();
		for(List<IEntityElement> entityElements : _entityCollection.values())
		{
			elements.addAll(entityElements);		
		}

		return elements;
	}
	
	public void addAllDataCollection(List<EntityDataElement> dataCollection)
	{
		for(EntityDataElement item : dataCollection)
		{
			addEntityDataElement(item);
		}
	}
	
	public void addEntityDataElement(EntityDataElement dataElement)
	{
		addEntityDataElement(dataElement, false);
	}
	
	/**
	 * For each field in dataElement, the first stored element already holding that field gets the
	 * new value, unless onlyValue is true, in which case the stored value is kept. A field held by
	 * no stored element appends dataElement itself. Example: stored [{A:1}] and input {A:5, B:2}
	 * with onlyValue false sets A to 5 in the stored element and appends the input.
	 */
	public void addEntityDataElement(EntityDataElement dataElement, boolean onlyValue)
	{
		for (Map.Entry<EntityField, Object> data : dataElement.entrySet())
		{
			EntityDataElement entryElement = null;
			Iterator<EntityDataElement> iterator = getDataCollectionIterator();
			while (iterator.hasNext() && entryElement == null)
			{
				EntityDataElement existingEntry = iterator.next();
				if (existingEntry.containsKey(data.getKey()))
				{
					entryElement = existingEntry;
				}
			}
			if (entryElement != null)
			{
				if (!onlyValue)
				{
					entryElement.put(data.getKey(), data.getValue());
				}
			}
			else
			{
				_dataCollection.add(dataElement);
			}
		}
	}
	
	/**
	 * Replaces whatever the entity held with this single element, reusing the existing list
	 * object.
	 */
	public void addEntityElement(Entity entity, EntityElement entityElement)
	{
		List<IEntityElement> entityElementList;
		if (_entityCollection.containsKey(entity))
		{
			entityElementList = _entityCollection.get(entity);
			entityElementList.clear();
		}
		else
		{
			entityElementList = new ArrayList<IEntityElement>();
			_entityCollection.put(entity, entityElementList);
		}
		entityElementList.add(entityElement);
	}
	
	/**
	 * Merges into the entity's list, skipping elements already contained by equals, and creates
	 * the list when the entity is new.
	 */
	public void addEntityElement(Entity entity, List<IEntityElement> entityElementList)
	{
		List<IEntityElement> existEntityElementList = null;
		
		if (_entityCollection.containsKey(entity))
		{
			existEntityElementList = _entityCollection.get(entity);
		}	
		if(existEntityElementList == null)
		{
			existEntityElementList = new ArrayList<IEntityElement>();
			_entityCollection.put(entity, existEntityElementList);
		}
		
		for(IEntityElement el : entityElementList)
		{
			if(!existEntityElementList.contains(el))
			{
				existEntityElementList.add(el);
			}
		}
	}
	
	/**
	 * Stores the caller's list itself, replacing any earlier list for the entity.
	 */
	public void addEntityElementList(Entity entity, List<IEntityElement> entityElementList)
	{
		_entityCollection.put(entity, entityElementList);
	}
	
	public final void clear()
	{
		_dataCollection.clear();
		_entityCollection.clear();
	}
	
	public boolean entityCollectionContainKey(Entity entity)
	{
		return _entityCollection.containsKey(entity);
	}
		
	public Iterator<EntityDataElement> getDataCollectionIterator()
	{
		return _dataCollection.iterator();
	}
	
	public final List<IEntityElement> getEntityElementList(Entity entity)
	{
		return _entityCollection.get(entity);
	}
	
	/**
	 * Returns the first non-null value for the field in list order; a stored null looks the same
	 * as a missing field, which isEntityValueFromDataCollection tells apart by checking the key.
	 */
	public Object getEntityValueFromDataCollection(String propertyName, Entity entity)
	{
		Object value = null;
		Iterator<EntityDataElement> iterator = _dataCollection.iterator();
		while (iterator.hasNext() && value == null)
		{
			EntityDataElement dataElement = iterator.next();
			value = dataElement.getValue(new EntityField(entity, propertyName));
		}
		return value;
	}
	
	public boolean isEntityValueFromDataCollection(String propertyName, Entity entity)
	{
		boolean value = false;
		Iterator<EntityDataElement> iterator = _dataCollection.iterator();
		while (iterator.hasNext() && value == false)
		{
			EntityDataElement dataElement = iterator.next();
			value = dataElement.containsKey(new EntityField(entity, propertyName));
		}
		
		return value;
	}
	
	/**
	 * Tries each element of the entity in order and stops at the first non-null getter result.
	 */
	private Object getEntityValueFromEntityCollection(String propertyName, Entity entity) throws LibraryException
	{
		Object value = null;
		if (_entityCollection.containsKey(entity))
		{
			Iterator<IEntityElement> iterator = _entityCollection.get(entity).iterator();
			while (iterator.hasNext() && value == null)
			{
				IEntityElement entityElement = iterator.next();
				value = getValueFromEntityElement(entityElement, propertyName);
			}
		}
		return value;
	}
	
	public Object getFirstDataValue()
	{
		Object firstValue = null;
		if(_dataCollection.size() > 0){
			firstValue = _dataCollection.get(0).getFirstValue();
		}
		return firstValue;
	}
	
	/**
	 * Each element with a non-null identity is swapped in place via ListIterator.set for what
	 * EntityDataProcessor returns for its entity and identity; elements without identity stay.
	 */
	public void reloadEntities() throws Exception
	{
		if(hasEntity())
		{
			for (Map.Entry<Entity, List<IEntityElement>> entityEntry : _entityCollection.entrySet())
			{
				ListIterator<IEntityElement> elementList = entityEntry.getValue().listIterator();
				while (elementList.hasNext()){
					IEntityElement element = elementList.next();
					if(element.getIdentity() != null)
					{
						elementList.set(EntityDataProcessor.getInstance().getEntity(element.getEntity(), element.getIdentity()));
					}
				}
			}
		}
	}

	/**
	 * Null when the entity has no list.
	 */
	public IEntityElement getFirstElement(Entity entity)
	{
		IEntityElement result = null;
		List<IEntityElement> elementList = _entityCollection.get(entity);
		if(elementList != null)
		{
			result = elementList.get(0);
		}
		return result;
	}

	/**
	 * Takes the first list in insertion order and returns its first element.
	 */
	public IEntityElement getFirstEntity()
	{
		IEntityElement result = null;
		if(_entityCollection.size() > 0){
			List<IEntityElement> elementList = _entityCollection.values().iterator().next();
			if(elementList != null){
				result = elementList.get(0);
			}
		}
		
		return result;
	}
	
	/**
	 * A non-null value in the data list overrides the entity elements.
	 */
	public Object getValue(Entity entity, String propertyName) throws LibraryException
	{
		Object value = getEntityValueFromDataCollection(propertyName, entity);
		if(value == null){
			value = getEntityValueFromEntityCollection(propertyName, entity);
		}
		return value;
	}
	
	public Object getValue(EntityField entityField) throws LibraryException{
		return getValue(entityField.getEntity(), entityField.getEntityMapping());
	}

	public boolean hasEntity()
	{
		return _entityCollection.size() > 0;
	}
	
	/**
	 * Appends the other data elements and takes over its entity lists by reference, replacing
	 * lists held here for the same entities.
	 */
	public void merge(EntityData entityData)
	{
		if (entityData != null)
		{
			_dataCollection.addAll(entityData._dataCollection);
			_entityCollection.putAll(entityData._entityCollection);
		}
	}
	
	public void putAllEntityCollection(Map<Entity, List<IEntityElement>> entityData)
	{
		_entityCollection.putAll(entityData);
	}
	
	public void setValue(Entity entity, String propertyName, Object value)
	{
		setValue(new EntityField(entity, propertyName), value);
	}
	
	/**
	 * Updates the first element holding the field, or puts the value into a new element.
	 * addEntityDataElement then appends a new element, while an existing one just receives its own
	 * values again.
	 */
	public void setValue(EntityField entityField, Object value){
	    Iterator<EntityDataElement> iterator = _dataCollection.iterator();
		EntityDataElement entryElement = null;
		while (iterator.hasNext() && entryElement == null)
		{
			EntityDataElement existingEntry = iterator.next();
			if (existingEntry.containsKey(entityField))
			{
				entryElement = existingEntry;
			}
		}
		if (entryElement == null)
		{
			entryElement = new EntityDataElement();
		}
		
		entryElement.put(entityField, value);
		addEntityDataElement(entryElement);
    }
	
	/**
	 * Calls the public no-argument getter named get plus propertyName, so "Name" calls getName().
	 * A missing getter or one that throws is wrapped in a LibraryException with a translated
	 * message and the getter and class names.
	 */
	private Object getValueFromEntityElement(IEntityElement entityElement, String propertyName) throws LibraryException
	{
		Object value = null;
		String getterName = GetterPrefix + propertyName;
		try
		{
			Method getMethod = entityElement.getClass().getMethod(getterName);
			if (getMethod != null)
			{
				value = getMethod.invoke(entityElement);
			}
		}
		catch (Exception ex)
		{	
			throw new LibraryException(
					Dictionary.getInstance().translate("ebd0c9ad-c942-4d56-b8ca-ca7a25f0022b", "Błąd w danych.", ContextType.Error),
					"Nie można wywołać metody: " + getterName + " z encji: " + entityElement.getClass().getName(),
					ex);
		}
		return value;
	}
}

/*
 * Declares a container of components keyed by integer id: components are put, removed and looked
 * up by id, and the whole set is exposed as a map. Alongside them it exposes the container window,
 * the context entity and a data processor. getData gathers component data for a given data
 * relation and action and may throw.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IContainerWindow;

import java.util.Map;

public interface IContainer {
	/**
	 * Identyfikator
	 */
	public int getContainerId();

	/**
	 * Obiekt danego wystąpienia (nie widoku, ale ekranu) 
	 */
	public IContainerWindow getContainerWindow();
	
	public void setContainerWindow(IContainerWindow containerWindow);
	
	public int getContainerBaseViewId();
	
	public int getComponentId();
	
	public IComponent getComponent(int id);
	
	public void putComponent(IComponent component);
	
	public void removeComponent(IComponent component);
	
	public IComponentDataProcessor getComponentDataProcessor();

	/**
	 * Encja, w ramach której operujemy.
	 */
	public IEntityElement getContextEntity();
	public void setContextEntity(IEntityElement entityElement);
	
	/**
	 * Unikalny identyfikator wystąpienia kontenera.
	 */
	public int getUniqueContainerId();
	
	/**
	 * Declared to throw LibraryException, so callers must handle it.
	 */
	public IComponent getContainerComponent() throws LibraryException;
	
	public IComponent getOriginalComponent(int id);
	
	public Map<Integer, IComponent> getComponents();
	
	public IComponentData getData(CollectingDataRelation collectingDataRelation, Action action) throws Exception;
}

/*
 * Abstract bridge between an IComponent and the platform object it drives, such as a control, with
 * subclasses supplying visibility, property setting, data retrieval, initialization, actions and
 * refresh passes. The base class keeps the component, the object, the Activity, the object
 * properties and optional listeners, and forwards data and activation calls to the component.
 * setComponent must come before initializeObjectProperties, componentActive and the component data
 * getters, which read _component without a null check. setActivity must come before getTitle and
 * showMessage.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.LayoutData;
import ZallaTia.Common.OnComponentValidation;

import android.app.Activity;
import android.widget.Toast;

import java.util.Iterator;

public abstract class ComponentObjectMediator implements IDataSupport {

    /**
     * Stays null until setComponent, which refuses null.
     */
    private IComponent _component = null;
    private Object _object = null;
    private OnActivateChanged _activateChanged = null;
    private IComponent _parentComponent;
    /**
     * Stored apart from _parentComponent, so an id can be known without the component object;
     * setParentComponent overwrites it.
     */
    private Integer _parentComponentId;
    private OnGetBinaryData _getBinaryData = null;

    /**
     * Callback that supplies raw bytes for an id; onGetBinaryData returns null when none is
     * registered.
     */
    public interface OnGetBinaryData {
        byte[] getBinaryData(int elementId);
    }

    protected Activity _activity = null;

    protected ComponentObjectProperties _properties = null;

    public abstract boolean getVisibility(IEntityElement componentElement) throws Exception;

    public abstract void setObjectProperty(int attributeId, String value) throws Exception;

    @Override
    public abstract IComponentData getData(DataRequestList requestList) throws Exception;

    public abstract void initialize(IControlContainer ownerControl, LayoutData layoutData) throws Exception;

    public abstract void doAction(Action action, IComponentData componentData) throws Exception;
    
    public abstract void parentActive(boolean isParentActive) throws Exception;
    
    public abstract void passRefreshSharedDataAction() throws Exception;

    public abstract void passRefreshStaticDataAction() throws Exception;

    public abstract void passRefreshGlobalDataAction() throws Exception;

    public abstract void afterInitializeChildren() throws Exception;
    
    /**
     * Passes the new active state straight to the component; a NullPointerException follows if
     * setComponent was not called first.
     */
    protected void componentActive(boolean isActive) throws Exception {
        _component.setIsActive(isActive);
    }

    public Activity getActivity() {
        return _activity;
    }

    public IComponent getComponent() {
        return _component;
    }

    public Object getObject() {
        return _object;
    }

    /**
     * Reads the Activity's title and converts it to a String, so setActivity must have been
     * called.
     */
    public String getTitle() {
        return _activity.getTitle().toString();
    }

    /**
     * Applies each stored property in list order through the subclass's setObjectProperty, then
     * lets the component's custom extension react. If two entries share an attribute id, the later
     * one is applied last. With no properties set, only the extension step runs.
     */
    public void initializeObjectProperties() throws Exception {
        if (_properties != null) {
            Iterator<ComponentObjectProperty> iterator = _properties.getListIterator();

            while (iterator.hasNext()) {
                ComponentObjectProperty componentObjectProperty = iterator.next();
                setObjectProperty(componentObjectProperty.getAttribute(), componentObjectProperty.getValue());
            }
        }


        IComponentCustomExtension customExtension = _component.getComponentCustomExtension();
        if (customExtension != null) {
            customExtension.afterObjectPropertiesSet();
        }
    }
    
    /**
     * Does nothing when no listener is registered.
     */
    protected void onActivateChanged(IComponent triggerComponent, boolean isActivate) throws Exception {
        if (_activateChanged != null) {
            _activateChanged.activateChanged(triggerComponent, isActivate);
        }
    }

    protected byte[] onGetBinaryData(int entityFieldId) {
        if(_getBinaryData != null) {
            return _getBinaryData.getBinaryData(entityFieldId);
        }
        return null;
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    public void setComponent(IComponent component) throws LibraryException {
        if (component == null) {
            throw new LibraryException(Dictionary.getInstance().translate("5349e22e-0088-4b4e-9ea8-b5a67420c5c8", "Komponent nie może być nullem.", ContextType.Error));
        }
        _component = component;
    }

    /**
     * Any object type is accepted, but getObjectValue reads a value only from an IControl.
     */
    public void setObject(Object object) throws LibraryException {
        if (object == null) {
            throw new LibraryException(Dictionary.getInstance().translate("1da692e4-7b1b-4f26-8dc0-d886d3b72223", "Obiekt nie może być nullem.", ContextType.Error));
        }
        _object = object;
    }

    public void setObjectProperties(ComponentObjectProperties componentObjectPropertyCollection) throws LibraryException {
        if (componentObjectPropertyCollection == null) {
            throw new LibraryException(Dictionary.getInstance().translate("265882ce-98cb-42b1-b685-b985251f933f", "Właściwości obiektu nie mogą być nullem.", ContextType.Error));
        }
        _properties = componentObjectPropertyCollection;
    }

    public void setOnActivateChanged(OnActivateChanged activateChangedListener) {
        _activateChanged = activateChangedListener;
    }

    public void setOnGetBinaryData(OnGetBinaryData getBinaryData)
    {
        _getBinaryData = getBinaryData;
    }

    /**
     * Shows a long toast on the application context of the Activity.
     */
    public void showMessage(String message) {
        Toast.makeText(_activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public IComponentData getComponentSharedData() {
        return _component.getSharedComponentData();
    }

    public IComponentData getComponentStaticData() {
        return _component.getStaticComponentData();
    }

    public IComponentData getComponentGlobalData() {
        return _component.getGlobalComponentData();
    }

    /**
     * Iterates the component's live data property list.
     */
    public Iterator<IComponentDataProperty> getDataPropertiesIterator() {
        return _component.getDataProperties().iterator();
    }

    /**
     * Returns null when the object is not an IControl, including before setObject, since
     * instanceof is false for null.
     */
    public Object getObjectValue() throws Exception {
        Object value;
        if (_object instanceof IControl) {
            value = ((IControl) _object).getValue();
        } else {
            value = null;
        }
        return value;
    }

    public Iterator<IComponentDataProperty> getDataSourcePropertiesIterator() {
        return _component.getDataSourceProperties().iterator();
    }

    protected OnComponentValidation _onComponentValidation;
    public OnComponentValidation getOnComponentValidation() {
        return _onComponentValidation;
    }
    public void setOnComponentValidation(OnComponentValidation onComponentValidation) {
        _onComponentValidation = onComponentValidation;
    }

    protected IComponent getParentComponent() {
        return _parentComponent;
    }

    public void setParentComponent(IComponent parentComponent) {
        _parentComponent = parentComponent;
        // A null parent also clears the stored id.
        _parentComponentId = (parentComponent != null) ? parentComponent.getComponentId() : null;
    }

    public Integer getParentComponentId() {
        return _parentComponentId;
    }

    /**
     * Changes only the id and leaves _parentComponent as it is, so the two can differ until
     * setParentComponent is called again.
     */
    public void setParentComponentId(Integer parentComponentId) {
        _parentComponentId = parentComponentId;
    }

    public ComponentObjectProperties getObjectProperties() {
        return _properties;
    }

    public IComponentData getComponentData() {
        // The base class provides no data of its own; subclasses may override this.
        return null;
    }
}

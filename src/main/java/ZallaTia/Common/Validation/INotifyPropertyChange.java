/*
 * Contract for objects that expose a PropertyChangeHandler and react to property changes.
 */
package ZallaTia.Common.Validation;

public interface INotifyPropertyChange {

    PropertyChangeHandler getPropertyHandler();

    void onPropertyChange(String propertyName, Object value) throws Exception;

}

/*
 * PropertyChangeSupport subclass that adds a two-argument fire method.
 */
package ZallaTia.Common.Validation;

import java.beans.PropertyChangeSupport;

public class PropertyChangeHandler extends PropertyChangeSupport {

    private static final long serialVersionUID = -5099014628875410263L;

    public PropertyChangeHandler(Object sourceBean) {
        super(sourceBean);
    }

    /**
     * Passes null as the old value; PropertyChangeSupport skips firing only when old and new are
     * equal and non-null, so every call notifies listeners.
     */
    public void firePropertyChange(String propertyName, Object newValue) {
        super.firePropertyChange(propertyName, null, newValue);

    }

}

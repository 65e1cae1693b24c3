/*
 * Observable that broadcasts a PropertyBehavior to all observers; setChanged must come first, or
 * notifyObservers does nothing.
 */
package ZallaTia.Common.Validation;

import java.util.Observable;

public class PropertyBehaviorHandler extends Observable {

    public void firePropertyBehaviorChanged(PropertyBehavior propertyBehavior) {
        this.setChanged();
        super.notifyObservers(propertyBehavior);
    }
}

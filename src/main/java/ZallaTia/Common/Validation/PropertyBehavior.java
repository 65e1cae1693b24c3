/*
 * Associates a property name with the list of Behavior entries that apply to it, such as
 * read-only, required or visible flags.
 */
package ZallaTia.Common.Validation;

import java.util.ArrayList;
import java.util.List;

public class PropertyBehavior {

    private String _propertyName;

    private List<Behavior> _behaviorsList;

    /**
     * Stores the given list by reference without copying, so later changes to it show through
     * getBehaviorsList; a null list is kept as is.
     */
    public PropertyBehavior(String propertyName, List<Behavior> behaviorsList) {
        _propertyName = propertyName;
        _behaviorsList = behaviorsList;
    }

    /**
     * The varargs form builds its own list, skipping a null array and null entries; for example
     * (name, a, null, b) yields [a, b].
     */
    public PropertyBehavior(String propertyName, Behavior... behaviorsList) {
        _propertyName = propertyName;
        _behaviorsList = new ArrayList<Behavior>();
        if (behaviorsList != null) {
            for (Behavior b : behaviorsList) {
                if (b != null) {
                    _behaviorsList.add(b);
                }
            }
        }
    }

    /**
     * @return the _behaviorsList
     */
    public List<Behavior> getBehaviorsList() {
        // Returns the live list, so callers that modify it change this object's behaviors.
        return _behaviorsList;
    }

    /**
     * @return the _propertyName
     */
    public String getPropertyName() {
        return _propertyName;
    }

    /**
     * @param behaviorsList
     *            the _behaviorsList to set
     */
    public void setBehaviorsList(List<Behavior> behaviorsList) {
        _behaviorsList = behaviorsList;
    }

    /**
     * @param propertyName
     *            the _propertyName to set
     */
    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }
}

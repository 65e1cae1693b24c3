/*
 * Pairs a BehaviorType with a boolean flag that defaults to false. The static getBehaviorValue
 * searches a list of such pairs and returns the flag of the first entry matching a type.
 */
package ZallaTia.Common.Validation;

import java.util.Iterator;
import java.util.List;

/**
 * Represents field behavior for example required, readonly
 */
public class Behavior {

    private boolean _value = false;

    private BehaviorType _behaviorType;

    /**
     * Leaves the type null until setBehaviorType is called.
     */
    public Behavior() {}

    public Behavior(BehaviorType behaviorType) {
        super();
        _behaviorType = behaviorType;
    }

    public Behavior(BehaviorType behaviorType, boolean value) {
        _behaviorType = behaviorType;
        _value = value;
    }

    /**
     * @return the _behaviorType
     */
    public BehaviorType getBehaviorType() {
        return _behaviorType;
    }

    /**
     * @return the _value
     */
    public boolean isValue() {
        return _value;
    }

    /**
     * @param behaviorType
     *            the _behaviorType to set
     */
    public void setBehaviorType(BehaviorType behaviorType) {
        _behaviorType = behaviorType;
    }

    /**
     * @param value
     *            the _value to set
     */
    public void setValue(boolean value) {
        _value = value;
    }

    /**
     * Returns the flag of the first behavior whose type is bt, ignoring later duplicates; a
     * missing type yields false. Example: [Required=true, Required=false] gives true for Required
     * and false for Visible.
     */
    public static boolean getBehaviorValue(BehaviorType bt, List<Behavior> sourceBehaviors) {
        Boolean found = null;
        final Iterator<Behavior> it = sourceBehaviors.iterator();
        while (it.hasNext() && (found == null)) {
            final Behavior b = it.next();
            if (b.getBehaviorType() == bt) {
                found = b.isValue();
            }
        }
        return (found != null) ? found.booleanValue() : false;
    }
}

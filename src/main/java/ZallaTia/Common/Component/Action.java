/*
 * A value object holding one immutable action type id; ActionBindValue builds on it.
 */
package ZallaTia.Common.Component;

public class Action {

    private final int _actionTypeId;

    public Action(int actionTypeId) {
        _actionTypeId = actionTypeId;
    }

    public int getActionTypeId() {
        return _actionTypeId;
    }
}

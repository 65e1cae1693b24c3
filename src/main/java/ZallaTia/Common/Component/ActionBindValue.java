/*
 * Extends Action with a fixed element id and an EntityField that is attached later; the field
 * stays null until setEntityField is called.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.EntityField;

public class ActionBindValue extends Action {

    private final int _elementId;
    private EntityField _entityField;
    public ActionBindValue(int actionTypeId, int elementId) {
        super(actionTypeId);
        _elementId = elementId;
    }

    public int getElementId() {
        return _elementId;
    }

    public EntityField getEntityField() {
        return _entityField;
    }

    public void setEntityField(EntityField entityField) {
        _entityField = entityField;
    }
}

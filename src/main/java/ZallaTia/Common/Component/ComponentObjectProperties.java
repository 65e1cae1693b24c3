/*
 * An ordered list of ComponentObjectProperty entries. add and addAll append without checks, while
 * addWithCheck keeps one entry per attribute id and lets an incoming property replace a stored one
 * only by a fixed entity id precedence. findProperty serves addWithCheck with a linear scan.
 */
package ZallaTia.Common.Component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentObjectProperties {

    /**
     * Package-private, and getList returns this live list, so outside changes bypass addWithCheck.
     */
    List<ComponentObjectProperty> _list = new ArrayList<>();

    public void add(ComponentObjectProperty componentObjectProperty) {
        _list.add(componentObjectProperty);
    }

    public void addAll(List<ComponentObjectProperty> componentObjectPropertyList) {
        _list.addAll(componentObjectPropertyList);
    }

    public List<ComponentObjectProperty> getList() {
        return _list;
    }

    public Iterator<ComponentObjectProperty> getListIterator() {
        return _list.iterator();
    }
    /**
     * Sprawdza czy dodawana właściwość istnieje; jeżeli tak i dodawana ma wyższy priorytet entityId,
     * nadpisuje wartość i entityId istniejącej, w przeciwnym razie dodaje nową
     */
    public void addWithCheck(ComponentObjectProperty componentObjectProperty) {
        // Worked case: the stored entry for attribute 7 has entity id -111 and the new one has
        // -107, so the stored value and entity id are overwritten. If the stored id is -107 and
        // the new one is -111, nothing changes. A stored entry with any other entity id is never
        // replaced. In every case with a match, the new object itself is not kept.
        ComponentObjectProperty oldProperty = findProperty(componentObjectProperty.getAttribute());
        if(oldProperty != null) {
            int newEntityId = componentObjectProperty.getEntityId();
            int oldEntityId = oldProperty.getEntityId();
            String value = componentObjectProperty.getValue();
            switch (oldEntityId) {
                case -111:
                    if(newEntityId == -108 || newEntityId == -107) {
                        oldProperty.setValue(value);
                        oldProperty.setEntityId(newEntityId);
                    }
                    break;
                case -107:
                    if(newEntityId == -108) {
                        oldProperty.setValue(value);
                        oldProperty.setEntityId(newEntityId);
                    }
                    break;
            }
        } else {
            _list.add(componentObjectProperty);
        }
    }

    /**
     * Scans linearly, stops at the first entry with the attribute id and returns null when none
     * has it.
     */
    private ComponentObjectProperty findProperty(int attributeId) {
        Iterator<ComponentObjectProperty> iterator = _list.iterator();
        ComponentObjectProperty foundProperty = null;
        while (iterator.hasNext() && foundProperty == null) {
            ComponentObjectProperty componentObjectProperty = iterator.next();
            if(componentObjectProperty.getAttribute() == attributeId) {
                foundProperty = componentObjectProperty;
            }
        }
        return foundProperty;
    }
}

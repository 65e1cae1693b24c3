/*
 * An attribute id fixed at construction, paired with a value and an entity id that can both be
 * rewritten, as ComponentObjectProperties.addWithCheck does when a property for the same attribute
 * arrives with a preferred entity id.
 */
package ZallaTia.Common.Component;

public class ComponentObjectProperty {

    private final int _attributeId;
    private String _value;
    private int _entityId;

    public ComponentObjectProperty(int attributeId, String value, int entityId) {
        _attributeId = attributeId;
        _value = value;
        _entityId = entityId;
    }

    public int getAttribute() {
        return _attributeId;
    }

    public String getValue() {
        return _value;
    }

    public int getEntityId() {
        return _entityId;
    }

    public void setValue(String value){
        _value = value;
    }

    public void setEntityId(int entityId){
        _entityId = entityId;
    }
}

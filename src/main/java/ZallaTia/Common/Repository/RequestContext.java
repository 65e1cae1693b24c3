/*
 * Holds an object id and an optional layout definition id for a request. equals and hashCode
 * compare both fields, so instances can be compared by value or used as map keys.
 */
package ZallaTia.Common.Repository;

public class RequestContext {

    private int _objectId = 0;

    /**
     * Null means no layout definition; equals and hashCode treat null as a distinct value that
     * contributes 0 to the hash.
     */
    private Integer _componentColumnLayoutDefinitionId;

    public RequestContext(int objectId, Integer componentColumnLayoutDefinitionId) {
        _objectId = objectId;
        _componentColumnLayoutDefinitionId = componentColumnLayoutDefinitionId;
    }

    public int getObjectId() {
        return _objectId;
    }

    public void setObjectId(int objectId) {
        _objectId = objectId;
    }

    /**
     * Takes a primitive int, so this setter cannot restore the null state; only the constructor
     * can.
     */
    public void setComponentColumnLayoutDefinitionId(int componentColumnLayoutDefinitionId) {
        _componentColumnLayoutDefinitionId = componentColumnLayoutDefinitionId;
    }

    public Integer getComponentColumnLayoutDefinitionId() {
        return _componentColumnLayoutDefinitionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: layout id 5 and object id 7 give 31*(31*1+5)+7 = 31*36+7 = 1123.
        result = prime * result + ((_componentColumnLayoutDefinitionId == null) ? 0
                : _componentColumnLayoutDefinitionId.hashCode());

        result = prime * result + _objectId;
        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Exact class comparison, so a subclass instance never equals a RequestContext, even with
        // the same fields.
        if (getClass() != obj.getClass())
            return false;

        RequestContext other = (RequestContext) obj;

        // Two nulls count as equal; null against a value, or two differing values, do not.
        if (_componentColumnLayoutDefinitionId == null) {
            if (other._componentColumnLayoutDefinitionId != null)
                return false;
        }
        else if (!_componentColumnLayoutDefinitionId.equals(other._componentColumnLayoutDefinitionId))
            return false;

        if (_objectId != other._objectId)
            return false;

        return true;
    }
}

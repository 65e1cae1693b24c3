/*
 * Holds one attribute value that belongs to an application card and a source and is keyed by
 * attribute id. It carries a text value plus optional binary, catalog and binary-collection
 * references. Constructors either take an explicit Entity or fall back to the shared static one.
 * The public setters store the value and then call onPropertyChange and modified, in that order,
 * while copyValues pulls every field and the state from another instance.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class AttributeValue extends BasePersistanceEntityElement implements Cloneable {
    /**
     * Shared by every instance built through the constructors that take no Entity.
     */
    private static final Entity _entity = new Entity(EntityType.AttributeValue.getValue());

    public AttributeValue(Entity entity) {
        super(entity);
    }

    public AttributeValue(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        this.setIdentity(entityIdentity);
    }

    public AttributeValue() {
        this(_entity);
    }

    /**
     * Assigns the fields directly instead of through the setters, so building an instance this way
     * fires no onPropertyChange or modified calls.
     */
    public AttributeValue(Entity entity, Integer appCardId, Integer sourceId, Integer attributeId,
                          String value, Integer attributeValueBinaryId, String catalogIndex,
                          Integer attributeValueBinaryCollectionId) {
        super(entity);
        _appCardId = appCardId;
        _sourceId = sourceId;
        _attributeId = attributeId;
        _value = value;
        _attributeValueBinaryId = attributeValueBinaryId;
        _catalogIndex = catalogIndex;
        _attributeValueBinaryCollectionId = attributeValueBinaryCollectionId;
    }

    public AttributeValue(Integer appCardId, Integer sourceId, Integer attributeId,
                          String value, Integer attributeValueBinaryId, String catalogIndex,
                          Integer attributeValueBinaryCollectionId) {
        this(_entity, appCardId, sourceId, attributeId, value, attributeValueBinaryId, catalogIndex,
                attributeValueBinaryCollectionId);
    }

    private Integer _appCardId;

    public Integer getAppCardId() {
        return _appCardId;
    }

    /**
     * Each setter assigns before notifying, so code reacting to onPropertyChange already sees the
     * new value through the getter; the property name passed is the field name without its
     * underscore.
     */
    public void setAppCardId(Integer value) throws Exception {
        _appCardId = value;
        onPropertyChange("AppCardId", value);
        modified();
    }

    private Integer _sourceId;

    public Integer getSourceId() {
        return _sourceId;
    }

    public void setSourceId(Integer value) throws Exception {
        _sourceId = value;
        onPropertyChange("SourceId", value);
        modified();
    }

    private Integer _attributeId;

    public Integer getAttributeId() {
        return _attributeId;
    }

    public void setAttributeId(Integer value) throws Exception {
        _attributeId = value;
        onPropertyChange("AttributeId", value);
        modified();
    }

    private String _value;

    public String getValue() {
        return _value;
    }

    public void setValue(String value) throws Exception {
        _value = value;
        onPropertyChange("Value", value);
        modified();
    }

    private Integer _attributeValueBinaryId;

    public Integer getAttributeValueBinaryId() {
        return _attributeValueBinaryId;
    }

    /**
     * Reads the text as an integer flag: "" gives false without parsing, "0" gives false and "3"
     * gives true, while non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    boolean toBool() {
        return (_value.length() > 0) && (Integer.valueOf(_value) != 0);
    }

    /**
     * Writes the fields directly rather than through the setters, so no onPropertyChange or
     * modified calls happen, and the identity is not copied.
     */
    public void copyValues(AttributeValue item) throws CloneNotSupportedException {
        _appCardId = Cloner.clone(item.getAppCardId());
        _sourceId = Cloner.clone(item.getSourceId());
        _attributeId = Cloner.clone(item.getAttributeId());
        _value = Cloner.clone(item.getValue());
        _attributeValueBinaryId = Cloner.clone(item.getAttributeValueBinaryId());
        _catalogIndex = Cloner.clone(item.getCatalogIndex());
        // The state is copied by its numeric value and mapped back through EntityState.getType.
        setState(EntityState.getType(Cloner.clone(item.getState().getValue())));
        _attributeValueBinaryCollectionId = Cloner.clone(item.getAttributeValueBinaryCollectionId());
    }

    private String _catalogIndex;

    public String getCatalogIndex() {
        return _catalogIndex;
    }

    private Integer _attributeValueBinaryCollectionId;

    public Integer getAttributeValueBinaryCollectionId() {
        return _attributeValueBinaryCollectionId;
    }
}

/*
 * Links one binary value id to a binary-collection id as a persistable entity element. Its fields
 * are set only by the constructors or by copyValues, which copies both ids and the entity state
 * from another instance. There are no setters, so nothing here calls onPropertyChange or modified.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class AttributeValueBinaryCollection extends BasePersistanceEntityElement implements Cloneable {
    /**
     * Used by the constructors that take no Entity.
     */
    private static final Entity _entity = new Entity(EntityType.AttributeValueBinaryCollection.getValue());

    public AttributeValueBinaryCollection(Entity entity) {
        super(entity);
    }

    public AttributeValueBinaryCollection(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        this.setIdentity(entityIdentity);
    }

    public AttributeValueBinaryCollection() {
        this(_entity);
    }

    public AttributeValueBinaryCollection(Entity entity, Integer attributeValueBinaryCollectionId,
                                          Integer attributeValueBinaryId) {
        super(entity);
        _attributeValueBinaryCollectionId = attributeValueBinaryCollectionId;
        _attributeValueBinaryId = attributeValueBinaryId;
    }

    public AttributeValueBinaryCollection(Integer attributeValueBinaryCollectionId,
                                          Integer attributeValueBinaryId) {
        this(_entity, attributeValueBinaryCollectionId, attributeValueBinaryId);
    }

    public void copyValues(AttributeValueBinaryCollection item) throws CloneNotSupportedException {
        _attributeValueBinaryCollectionId = Cloner.clone(item.getAttributeValueBinaryCollectionId());
        _attributeValueBinaryId = Cloner.clone(item.getAttributeValueBinaryId());
        // State travels as its numeric value and is mapped back through EntityState.getType.
        setState(EntityState.getType(Cloner.clone(item.getState().getValue())));
    }

    private Integer _attributeValueBinaryCollectionId;

    /**
     * Private, so only code inside this class, such as copyValues reading another instance, can
     * read these ids.
     */
    private Integer getAttributeValueBinaryCollectionId() {
        return _attributeValueBinaryCollectionId;
    }

    private Integer _attributeValueBinaryId;

    private Integer getAttributeValueBinaryId() {
        return _attributeValueBinaryId;
    }
}

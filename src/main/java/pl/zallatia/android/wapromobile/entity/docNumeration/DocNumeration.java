/*
 * Holds one numbering counter record: a user, a document category, a document type, a resource and
 * a period string, together with the next value to hand out. It extends
 * BasePersistanceEntityElement, so the base class holds its entity type and identity, while its
 * own fields are plain values set through the constructors or setters. The setters only assign.
 * Unlike Bill's setters, they fire no property change and do not call modified.
 */
package pl.zallatia.android.wapromobile.entity.docNumeration;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class DocNumeration extends BasePersistanceEntityElement{

    /**
     * Shared entity descriptor for the DocNumeration type, passed to the base class by the value
     * constructor.
     */
    private static final Entity _entity = new Entity(EntityType.DocNumeration.getValue());

    private Integer _UserId;
    private Integer _DocumentCategory;
    private Integer _DocumentType;
    private Integer _ResourceId;
    private String _Period;
    private Integer _NextValue;

    public DocNumeration(Entity entity) {
        super(entity);
    }

    /**
     * Used when the record already has a stored identity; every field stays null until a setter
     * runs.
     */
    public DocNumeration(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * Builds a record from values with no identity, so it uses the shared descriptor; all six
     * values are boxed and may be null.
     */
    public DocNumeration(Integer userId, Integer documentCategory, Integer documentType, Integer resourceId, String period, Integer nextValue) {
        this(_entity);

        this._UserId = userId;
        this._DocumentCategory = documentCategory;
        this._DocumentType = documentType;
        this._ResourceId = resourceId;
        this._Period = period;
        this._NextValue = nextValue;
    }

    public Integer getUserId() {
        return _UserId;
    }

    public void setUserId(Integer userId) {
        this._UserId = userId;
    }

    public Integer getDocumentCategory() {
        return _DocumentCategory;
    }

    public void setDocumentCategory(Integer documentCategory) {
        this._DocumentCategory = documentCategory;
    }

    public Integer getDocumentType() {
        return _DocumentType;
    }

    public void setDocumentType(Integer documentType) {
        this._DocumentType = documentType;
    }

    public Integer getResourceId() {
        return _ResourceId;
    }

    public void setResourceId(Integer resourceId) {
        this._ResourceId = resourceId;
    }

    public String getPeriod() {
        return _Period;
    }

    public void setPeriod(String period) {
        this._Period = period;
    }

    public Integer getNextValue() {
        return _NextValue;
    }

    public void setNextValue(Integer nextValue) {
        this._NextValue = nextValue;
    }
}

/*
 * Holds one read-only entry from the remark dictionary: its id, level, source, document type id,
 * remark text and whether it is the default. The values are fixed at construction because the
 * class has no setters. The no-argument constructor and the value constructor both attach the
 * shared entity descriptor and set no identity.
 */
package pl.zallatia.android.wapromobile.entity.docRemarks;

import ZallaTia.Common.Entity.Entity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class DocRemarks extends BasePersistanceEntityElement {

    private static final Entity _entity = new Entity(EntityType.DocRemarks.getValue());

    private Integer _docRemarksId;
    private Integer _levelId;
    private Integer _sourceId;
    private Integer _docTypeId;
    private String _remarks;
    private Boolean _isDefault;

    public DocRemarks() {
        this(_entity);
    }

    public DocRemarks(Entity entity) {
        super(entity);
    }

    /**
     * Chains through the no-argument constructor so the shared descriptor is used; isDefault is
     * boxed and may be null.
     */
    public DocRemarks(Integer docRemarksId, Integer levelId, Integer sourceId, Integer docTypeId, String remarks, Boolean isDefault) {
        this();

        this._docRemarksId = docRemarksId;
        this._levelId = levelId;
        this._sourceId = sourceId;
        this._docTypeId = docTypeId;
        this._remarks = remarks;
        this._isDefault = isDefault;
    }

    public Integer getLevelId() {
        return _levelId;
    }

    public Integer getSourceId() {
        return _sourceId;
    }

    public Integer getDocTypeId() {
        return _docTypeId;
    }

    public String getRemarks() {
        return _remarks;
    }

    public Boolean getIsDefault() {
        return _isDefault;
    }

    public Integer getDocRemarksId() {
        return _docRemarksId;
    }
}

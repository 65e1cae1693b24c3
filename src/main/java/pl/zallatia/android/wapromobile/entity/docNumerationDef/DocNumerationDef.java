/*
 * Describes how documents of one category and type are numbered: the resource it applies to, a
 * periodicity, a resource dependency, a numeration mode and a number template string. It is a
 * persistable entity element, and BasePersistanceEntityElement keeps its identity. The value
 * constructor attaches the shared entity descriptor and leaves the identity unset. Getters and
 * setters read and assign the fields directly, with no change notification and no call to
 * modified.
 */
package pl.zallatia.android.wapromobile.entity.docNumerationDef;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class DocNumerationDef extends BasePersistanceEntityElement {

    /**
     * Shared entity descriptor for this type; it is not final, so reassigning it would change what
     * later value-constructed instances pass to the base class.
     */
    private static Entity _entity = new Entity(EntityType.DocNumerationDef.getValue());

    private Integer DocumentCategory;
    private Integer DocumentType;
    private Integer ResourceId;
    private Integer Periodicity;
    private Integer ResourceDependency;
    private Integer NumerationMode;
    private String NumberTemplate;

    public DocNumerationDef(Entity entity) {
        super(entity);
    }

    /**
     * Used when the record already has a stored identity; every field stays null until a setter
     * runs.
     */
    public DocNumerationDef(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * Chains to the single-entity constructor with the shared descriptor, then copies all seven
     * values as given, with no range or null check on the integer codes.
     */
    public DocNumerationDef(Integer documentCategory, Integer documentType, Integer resourceId, Integer periodicity, Integer resourceDependency, Integer numerationMode, String numberTemplate) {
        this(_entity);

        this.DocumentCategory = documentCategory;
        this.DocumentType = documentType;
        this.ResourceId = resourceId;
        this.Periodicity = periodicity;
        this.ResourceDependency = resourceDependency;
        this.NumerationMode = numerationMode;
        this.NumberTemplate = numberTemplate;
    }

    public Integer getDocumentCategory() {
        return DocumentCategory;
    }

    public void setDocumentCategory(Integer DocumentCategory) {
        this.DocumentCategory = DocumentCategory;
    }

    public Integer getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(Integer DocumentType) {
        this.DocumentType = DocumentType;
    }

    public Integer getResourceId() {
        return ResourceId;
    }

    public void setResourceId(Integer ResourceId) {
        this.ResourceId = ResourceId;
    }

    public Integer getPeriodicity() {
        return Periodicity;
    }

    public void setPeriodicity(Integer Periodicity) {
        this.Periodicity = Periodicity;
    }

    public Integer getResourceDependency() {
        return ResourceDependency;
    }

    public void setResourceDependency(Integer ResourceDependency) {
        this.ResourceDependency = ResourceDependency;
    }

    public Integer getNumerationMode() {
        return NumerationMode;
    }

    public void setNumerationMode(Integer NumerationMode) {
        this.NumerationMode = NumerationMode;
    }

    public String getNumberTemplate() {
        return NumberTemplate;
    }

    public void setNumberTemplate(String NumberTemplate) {
        this.NumberTemplate = NumberTemplate;
    }
}

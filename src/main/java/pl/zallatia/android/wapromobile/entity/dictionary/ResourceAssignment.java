/*
 * Links an app card id to a source id, with a read-only value held as an Integer. Its setters
 * raise property changes and mark the element modified. The static IsReadOnly answers the
 * read-only question for a card and source through ResourceAssignmentRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ResourceAssignmentRepository;

public class ResourceAssignment extends BasePersistanceEntityElement {

    private final static Entity _entity = new Entity(EntityType.ResourceAssignment.getValue());
    private Integer _AppCardId;
    private Integer _SourceId;
    private Integer _ReadOnly;

    public ResourceAssignment() {
        super(_entity);
    }

    public ResourceAssignment(Entity entity) { super(entity); }

    public ResourceAssignment(Entity entity,EntityIdentity id) {
        super(entity);
        setIdentity(id);
    }

    /**
     * No identity is set here, unlike the constructor taking an EntityIdentity. The values bypass
     * the setters, so nothing is notified or marked modified.
     */
    public ResourceAssignment(Integer appCardId, Integer sourceId, Integer readOnly)
    {
    	super(_entity);
    	_AppCardId = appCardId;
    	_SourceId = sourceId;
    	_ReadOnly = readOnly;
    }

    public Integer getAppCardId() {
        return _AppCardId;
    }

    public void setAppCardId(Integer appCardId) throws Exception {
        _AppCardId = appCardId;
        onPropertyChange("AppCardId", _AppCardId);
        modified();
    }

    public Integer getSourceId() {
        return _SourceId;
    }

    public void setSourceId(Integer sourceId) throws Exception {
        _SourceId = sourceId;
        onPropertyChange("SourceId", _SourceId);
        modified();
    }

    public Integer getReadOnly() {
        return _ReadOnly;
    }

    public void setReadOnly(Integer readOnly) throws Exception {
        _ReadOnly = readOnly;
        onPropertyChange("ReadOnly", _ReadOnly);
        modified();
    }
    /**
     * Takes an AppCardIdentifier rather than the Integer card id stored in the fields, and hands
     * both arguments to the repository unchanged.
     */
    public static boolean IsReadOnly(AppCardIdentifier appCardId, int SourceId) throws LibraryException, Exception
    {
        ResourceAssignmentRepository repos = new ResourceAssignmentRepository(null);
        return repos.IsReadOnly(appCardId, SourceId);
    }
}

/*
 * Collects, for one component, the data it gathers per action type: static component data, one
 * optional DataRequestManager, per-action data-creation flags and per-action lists of data
 * relationships. addDataRelation always appends, while setDataRelation appends only when no
 * matching relationship is listed yet. The getters hand out the live maps and iterator, so callers
 * change this object's state directly. getDataRequestManager returns null until
 * setDataRequestManager has been called.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityDataRelationship;
import ZallaTia.Common.Entity.EntityRelationship;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectingDataRelation implements IRelation {

    /**
     * Kept in insertion order; it never holds null, because addStaticData rejects null.
     */
    private final List<IComponentData> _staticData = new ArrayList<>();
    private DataRequestManager _dataRequestManager;
    /**
     * Filled only by putAllDataCreation, where a later value for the same key replaces the earlier
     * one.
     */
    private final Map<Integer, Boolean> _dataCreation = new HashMap<>();
    /**
     * Each action type id maps to its own list, which is created on the first add or set for that
     * id.
     */
    private final Map<Integer, List<IComponentDataRelationship>> _dataRelation = new HashMap<>();
    private RelationType _relationType = RelationType.CollectingData;

    /**
     * Adds with no duplicate check: adding the same relationship twice for action type 5 leaves a
     * list of two entries.
     */
    public void addDataRelation(int actionTypeId, IComponentDataRelationship dataRelationship) {
        List<IComponentDataRelationship> componentDataRelationshipList;
        if(_dataRelation.containsKey(actionTypeId)) {
            componentDataRelationshipList = _dataRelation.get(actionTypeId);
        } else {
            componentDataRelationshipList = new ArrayList<>();
            _dataRelation.put(actionTypeId, componentDataRelationshipList);
        }
        componentDataRelationshipList.add(dataRelationship);
    }

    /**
     * Compares the new relationship with each listed one, by the listed one's class.
     * EntityDataRelationship entries match on equal entity field and equal source entity field;
     * EntityRelationship entries match on equal entity field and the same source entity id.
     * Entries of any other class never match. The new relationship is cast to the listed entry's
     * class, so it must be of that class.
     */
    public void setDataRelation(int actionTypeId, IComponentDataRelationship dataRelationship) {
        List<IComponentDataRelationship> componentDataRelationshipList;
        boolean alreadyListed = false;
        if(_dataRelation.containsKey(actionTypeId)) {
            componentDataRelationshipList = _dataRelation.get(actionTypeId);
            for(IComponentDataRelationship componentDataRelationship : componentDataRelationshipList) {
                // After the first match the loop still runs to the end, but no further comparisons
                // are made.
                if(!alreadyListed) {
                    if (componentDataRelationship instanceof EntityDataRelationship) {
                        EntityDataRelationship entityDataRelationship = (EntityDataRelationship) componentDataRelationship;
                        EntityDataRelationship currentEntityDataRelationship = (EntityDataRelationship) dataRelationship;
                        alreadyListed = entityDataRelationship.getEntityField()
                                .equals(currentEntityDataRelationship.getEntityField())
                                && entityDataRelationship.getSourceEntityField()
                                .equals(currentEntityDataRelationship.getSourceEntityField());
                    } else if (componentDataRelationship instanceof EntityRelationship) {
                        EntityRelationship entityRelationship = (EntityRelationship) componentDataRelationship;
                        EntityRelationship currentEntityRelationship = (EntityRelationship) dataRelationship;
                        alreadyListed = entityRelationship.getEntityField()
                                .equals(currentEntityRelationship.getEntityField())
                                && entityRelationship.getSourceEntityId() == currentEntityRelationship.getSourceEntityId();
                    }
                }
            }
        } else {
            componentDataRelationshipList = new ArrayList<>();
            _dataRelation.put(actionTypeId, componentDataRelationshipList);
        }
        // When the action type was new, the fresh empty list cannot match, so the relationship is
        // always added.
        if(!alreadyListed){
            componentDataRelationshipList.add(dataRelationship);
        }
    }

    /**
     * Null input throws LibraryException, with its message looked up through the Dictionary in the
     * Error context.
     */
    public void addStaticData(IComponentData componentData) throws LibraryException {
        if (componentData == null) {
            throw new LibraryException(Dictionary.getInstance().translate("924d5371-b33d-43b8-bd50-9e84a9a4ee8f", "Element do dodania nie może być nullem.", ContextType.Error));
        }
        _staticData.add(componentData);
    }

    public Map<Integer, Boolean> getDataCreation() {
        return _dataCreation;
    }

    public Map<Integer, List<IComponentDataRelationship>> getDataRelation() {
        return _dataRelation;
    }

    public DataRequestManager getDataRequestManager() {
        return _dataRequestManager;
    }

    @Override
    public RelationType getRelationType() {
        return _relationType;
    }

    /**
     * Iterates the live list, so calling remove on this iterator removes static data from the
     * relation.
     */
    public Iterator<IComponentData> getStaticData() {
        return _staticData.iterator();
    }

    public boolean isAnyStaticData() {
        return _staticData.size() > 0;
    }

    /**
     * Copies the entries into the internal map; the passed map itself is not kept.
     */
    public void putAllDataCreation(Map<Integer, Boolean> dataCreationCollection) {
        _dataCreation.putAll(dataCreationCollection);
    }

    /**
     * Null is rejected with a LibraryException, so once set the manager cannot be cleared back to
     * null.
     */
    public void setDataRequestManager(DataRequestManager dataRequestManager) throws LibraryException {
        if (dataRequestManager == null) {
            throw new LibraryException(Dictionary.getInstance().translate("6a6a0822-b4f9-49d0-93fc-ee1f1d6c4b8c", "Menadżer nie może być nullem.", ContextType.Error));
        }
        _dataRequestManager = dataRequestManager;
    }
}

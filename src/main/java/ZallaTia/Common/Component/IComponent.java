/*
 * Contract of a component: it observes and is observed, supports data requests and has an object
 * identity. It exposes its ComponentObjectMediator and custom extension, its global, shared and
 * static data, its initialization state, its connected-entity mappings and refresh conditions, and
 * the commands and permissions bound to each action. Data moves through doAction, reloadStaticData
 * and the refresh settings.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Component.Observer.IComponentObservable;
import ZallaTia.Common.Component.Observer.IComponentObserver;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IObjectIdentity;
import ZallaTia.Common.Layout.LayoutData;
import ZallaTia.Common.OnPermissionCheck;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface IComponent extends IComponentObserver, IComponentObservable, IDataSupport, IObjectIdentity {

    /**
     * The relation holding this component's static data, data request manager, data-creation flags
     * and per-action data relationships.
     */
    CollectingDataRelation getCollectingDataRelation();

    ComponentObjectMediator getComponentObjectMediator();

    IComponentCustomExtension getComponentCustomExtension();

    int getComponentId();

    Integer getDefinitionId();

    IComponentData getGlobalComponentData();

    IComponentData getSharedComponentData();

    /**
     * Setters for component data may throw, so callers must handle a failed update.
     */
    void setGlobalComponentData(IComponentData componentData) throws Exception;

    List<Action> getInitialActions();

    /**
     * isActive, isUpdating, isInitialized and isInitializing let callers check the lifecycle state
     * before acting on the component.
     */
    boolean isActive();

    boolean isUpdating();

    boolean isInitialized();

    boolean isInitializing();

    IComponentData getStaticComponentData();

    List<IComponentDataProperty> getDataProperties();

    List<IComponentDataProperty> getDataSourceProperties();

    /**
     * Note that the method names here and of the matching setters below are spelled as shown.
     * Implementations must match them exactly.
     */
    String getConnectedCollectionEntityFieldMapping();

    String getConnectedCollectionMappingEnitytFieldMapping();

    String getConnectedEntityElementMapping();

    Integer getConnectedEntityId();

    String getConnectedSecondaryEntityFieldMapping();

    int getOriginalId();

    Context getContext();

    int getObjectTypeId();

    RepositoryInfo getRepositoryInfo();

    Integer getValidationAlgorithmId();

    /**
     * One CollectingDataRelation per integer key, each with its own data relationships and
     * requests.
     */
    Map<Integer, CollectingDataRelation> getActionsDataRequest();

    /**
     * Both lists hold ObservationRelation entries: actions still waiting to run and the relations
     * this component observes.
     */
    List<ObservationRelation> getWaitingActions();

    List<ObservationRelation> getObservationRelations();

    /**
     * Takes the same owner container and layout data as ComponentObjectMediator.initialize.
     */
    void initialize(IControlContainer ownerControl, LayoutData layoutData) throws LibraryException, Exception;

    void setProvidedDataProperties(List<IComponentDataProperty> dataPropertyCollection) throws LibraryException;

    void setProvidedSourceDataProperties(List<IComponentDataProperty> dataSourcePropertyCollection) throws LibraryException;

    /**
     * Autobinding is a flag; setEntityToAutoBind and getEntityToAutoBind hold the IEntityElement
     * it applies to.
     */
    void setAutobinding(boolean autobinding);

    boolean isAutobinding();

    void setEntityToAutoBind(IEntityElement element);

    IEntityElement getEntityToAutoBind();

    void setConnectedCollectionEntityFieldMapping(String connectedCollectionEntityFieldMapping);

    void setConnectedCollectionMappingEnitytFieldMapping(String connectedCollectionMappingEntityFieldMapping);

    void setConnectedEntityElementMapping(String connectedEntityElementMapping);

    void setConnectedEntityId(Integer entityId);

    void setConnectedSecondaryEntityFieldMapping(String connectedSecondaryEntityFieldMapping);

    void setIsActive(boolean isActive) throws Exception;

    void setOnActivateChanged(OnActivateChanged activateChangedListener);

    void setSharedComponentData(IComponentData componentData) throws Exception;

    void setStaticComponentData(IComponentData componentData) throws Exception;

    Integer getRequiredRuleSetId();

    Integer getVisibleRuleSetId();

    Integer getEnabledRuleSetId();

    /**
     * The refresh entity id, condition field value and condition mapping are read and written as a
     * set of three.
     */
    Integer getRefreshEntityId();

    void setRefreshEntityId(Integer refreshEntityId);

    Integer getRefreshConditionEntityFieldValue();

    void setRefreshConditionEntityFieldValue(Integer refreshEntityFieldValue);

    String getRefreshConditionEntityMapping();

    void setRefreshConditionEntityMapping(String refreshEntityMapping);

    void showMessage(String message);

    /**
     * Same signature as ComponentObjectMediator.doAction; IComponentCustomExtension offers hooks
     * around an action and a way to replace it.
     */
    void doAction(Action action, IComponentData componentData) throws Exception;

    void executeAction(int componentCommandTypeId) throws Exception;

    void reloadStaticData(IComponentData reloadStaticComponentData) throws Exception;

    void parentActive(boolean isParentActive) throws Exception;

    IContainer getContainer();

    void setObjectProperties(ComponentObjectProperties componentObjectPropertyCollection) throws Exception;

    void onObservableActionsDone() throws Exception;

    void afterInitializeChildren() throws LibraryException, Exception;

    /**
     * ComponentActionCommandInfo bundles an action id, an optional container component id, command
     * ids and their conditions for the given action type id.
     */
    void addActionCommand(int actionTypeId, ComponentActionCommandInfo componentActionCommandInfo);

    /**
     * Returns the permission ids tied to the given command type id.
     */
    List<Integer> getActionPermissions(int componentCommandTypeId);

    boolean isCommandForAction(int componentCommandId);

    Map<Integer, ComponentActionCommandInfo> getActionsCommands();

    /**
     * Registers an ICommand under a caller-supplied serial number.
     */
    void addCommand(int serial, ICommand command);

    void setOnPermissionCheck(OnPermissionCheck onPermissionCheck);

    /**
     * Receives the action type ids that finished; IComponentCustomExtension.beforeOnActionsDone
     * takes a list of the same shape.
     */
    void onActionsDone(List<Integer> actionTypeIds) throws Exception;

}

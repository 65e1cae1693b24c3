/*
 * Hooks a component can call around initialization, object property setup and actions.
 * isReplaceAction with replacedDoAction lets an extension take over an action, beforeAction and
 * afterAction wrap one, and afterProcessComponentData returns the data to use in place of its
 * input.
 */
package ZallaTia.Common.Component;

import java.util.List;

public interface IComponentCustomExtension {

    IComponent getComponent();

    boolean isReplaceAction(int actionId);

    void replacedDoAction(IComponentData componentData, int actionId);

    void afterAction(IComponentData componentData, int actionId) throws Exception;

    void afterInitialization() throws Exception;

    void afterInitializeChildren() throws Exception;

    void afterObjectPropertiesSet() throws Exception;

    void beforeAction(IComponentData componentData, Action action) throws Exception;

    IComponentData afterProcessComponentData(Action action, IComponentData componentData) throws Exception;

    void beforeOnActionsDone(List<Integer> actionTypeIds) throws Exception;
}

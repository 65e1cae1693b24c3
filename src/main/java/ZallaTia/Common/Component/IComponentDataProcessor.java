/*
 * Turns component data for an action into processed data, using data-creation flags and per-action
 * relationship lists shaped like CollectingDataRelation's.
 */
package ZallaTia.Common.Component;

import java.util.List;
import java.util.Map;

public interface IComponentDataProcessor {

    IComponentData processData(IComponentData componentData, Map<Integer, Boolean> dataCreation, Map<Integer, List<IComponentDataRelationship>> dataRelation, Action action) throws Exception;

}

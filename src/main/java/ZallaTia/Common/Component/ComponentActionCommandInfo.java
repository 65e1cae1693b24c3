/*
 * Describes which commands an action runs: a fixed action id, an optional container component id
 * and the command ids in the order they were added. It can also carry conditions keyed by an
 * integer. The two-argument constructor leaves the conditions empty; the three-argument one copies
 * the given map's entries, so later changes to the caller's map are not seen here.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.EntityFieldCommandCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentActionCommandInfo {

    private final int _actionId;
    /**
     * Duplicates are allowed, and getCommandList returns this live list.
     */
    private final List<Integer> _commandList = new ArrayList<>();
    private final Integer _containerComponentId;
    /**
     * Each key maps to its list of EntityFieldCommandCondition; the getter returns the live map.
     */
    private final Map<Integer, List<EntityFieldCommandCondition>> _commandsConditions = new HashMap<>();

    public ComponentActionCommandInfo(int actionId, Integer containerComponentId) {
        _actionId = actionId;
        _containerComponentId = containerComponentId;
    }

    public ComponentActionCommandInfo(int actionId, Integer containerComponentId, Map<Integer, List<EntityFieldCommandCondition>> commandsConditions) {
        _actionId = actionId;
        _containerComponentId = containerComponentId;
        _commandsConditions.putAll(commandsConditions);
    }

    public void addCommandId(Integer commandId) {
        _commandList.add(commandId);
    }

    public int getActionId() {
        return _actionId;
    }

    public List<Integer> getCommandList() {
        return _commandList;
    }

    public Map<Integer, List<EntityFieldCommandCondition>> getCommandsConditions() {
        return _commandsConditions;
    }

    public Integer getContainerComponentId() {
        return _containerComponentId;
    }
}

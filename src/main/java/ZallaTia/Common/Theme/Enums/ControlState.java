/*
 * Enumerates UI control states, each carrying a numeric value and a string mapping. A static map
 * built when the enum loads lets getType turn a mapping string back into its state.
 */
package ZallaTia.Common.Theme.Enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum describing all possible support states in application
 */
public enum ControlState {
    Normal(0, "state-normal"),
    Disabled(1, "state-disabled"),
    Pressed(2, "state-pressed"),
    Selected(3, "state-selected"),
    Valid(4, "state-valid"),
    Invalid(5, "state-invalid"),
    Filtered(6, "state-filtered"),
    ActiveNormal(7, "state-active-normal"),
    ActivePressed(8, "state-active-pressed"),
    ActiveDisabled(9, "state-active-disabled"),
    Warning(10, "state-warning"),
    Finish(11, "state-finish"),
    FilteredPressed(12, "state-filtered-pressed"),
    InProgress(13, "state-inprogress"),
    Rejected(14, "state-rejected");

    /**
     * Keyed by mapping string and filled once by the static block below.
     */
    private static final Map<String, ControlState> _lookup = new HashMap<String, ControlState>();

    private final String _mapping;

    /**
     * Follows declaration order from 0 to 14, so for the current list it equals ordinal().
     */
    private final int _value;

    static {
        // Runs after all constants exist, so every mapping is registered; the mappings are
        // distinct, so no entry overwrites another.
        for (final ControlState state : EnumSet.allOf(ControlState.class)) {
            _lookup.put(state.getMapping(), state);
        }
    }

    private ControlState(int value, String mapping) {
        _value = value;
        _mapping = mapping;
    }

    /**
     * @param mapping
     *            state mapping as String
     * @return - state
     */
    public static ControlState getType(String mapping) {
        // Unknown or null mappings give null; for example "state-pressed" gives Pressed, while
        // "pressed" gives null.
        return _lookup.get(mapping);
    }

    /**
     * @return the mapping
     */
    public String getMapping() {
        return _mapping;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return _value;
    }

}

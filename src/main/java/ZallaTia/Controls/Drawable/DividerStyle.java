package ZallaTia.Controls.Drawable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Defines constant values for styles which can be displayed by <see cref="DividerDrawable"/>
/// </summary>
public enum DividerStyle
{
    /// <summary>
    /// DividerDrawable Style is default
    /// </summary>
    Standard(0),

    /// <summary>
    /// Style for TurquoiseBlue bottom bar on list activities
    /// </summary>
    TurquoiseBlue(1),

    /// <summary>
    /// Style for Red bottom bar on list activities
    /// </summary>
    ErrorBottomBar(2),

    /// <summary>
    /// Style for white wizard progress bar
    /// </summary>
    WhiteWizardProgress(3),

    /// <summary>
    /// Style for action bar background
    /// </summary>
    ActionBarBackground(4),

    /// <summary>
    /// Style for ListView Errors dividers
    /// </summary>
    ErrorList(5),

    /// <summary>
    /// Style for Yellow bottom bar on list activities
    /// </summary>
    WarningBottomBar(6),

    /// <summary>
    /// Style for active step of wizard progress bar.
    /// </summary>
    YellowWizardActiveStepIndicator(7),

    /// <summary>
    /// Style for inactive step of wizard progress bar.
    /// </summary>
    YellowWizardInactiveStepIndicator(8),

    /// <summary>
    /// Style for Replication item which has the separator line above and below.
    /// </summary>
    DarkReplicationSeparatorLine(9),

    /// <summary>
    /// Style for About program list item
    /// </summary>
    LightGreyAboutProgramSeparatorLine(10);

    /**
     * Filled once by the static block below, which runs after all constants exist. Values must
     * stay unique, or a later constant replaces an earlier one in the map.
     */
    private static final Map<Integer, DividerStyle> _lookup = new HashMap<>();
    private int _value;

    DividerStyle(int value){
        _value = value;
    }

    static {
        for (DividerStyle s: EnumSet.allOf(DividerStyle.class))
            _lookup.put(s.getValue(), s);
    }

    /// <summary>
    /// Get DividerStyle object which reprezent DividerStyle number from <see cref="Value"/>
    /// </summary>
    /// <param name="number">is a value which represent DividerStyle</param>
    /// <returns><c>DividerStyle</c> if founds DividerStyle value for number param, otherwise returns <c>DividerStyle.Standard</c></returns>
    public static DividerStyle getType(int number){
        DividerStyle dividerStyle = _lookup.get(number);
        // A number with no matching style gives Standard, never null.
        return dividerStyle == null ? DividerStyle.Standard : dividerStyle ;
    }

    /// <summary>
    /// Get DividerStyle value.
    /// </summary>
    /// <returns>Int which represent dividerStyle.</returns>
    public int getValue() {
        return _value;
    }
}

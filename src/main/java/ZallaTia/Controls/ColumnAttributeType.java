/*
 * Lists column attributes, each with a fixed integer code, and maps codes back to constants.
 */
package ZallaTia.Controls;

public enum ColumnAttributeType {
    BackgroundColor(1),
    TextColor(2),
    TextSize(11),
    AutoLink(155),
    LineCount(17),
    HorizontalGravity(183),
    VerticalGravity(192),
    TextStyle(103),
    SeparatorText(220),
    ColumnIsInIndex(224),
    Weight(242),
    TextColorValueMapping(307),
    BackgroundColorValueMapping(308),
    LeftColumnPadding(320),
    RightColumnPadding(321),
    MinLineCount(331),
    HideIfEmpty(336),
    ColumnHeaderTextColor(396),
    ColumnHeaderTextSize(397),
    ColumnHeaderTextStyle(398),
    TopColumnPadding(407),
    BottomColumnPadding(408),
    ColumnFormatMapping(437),
    ColumnEmptyValueText(439),
    ColumnHeaderTextColorMapping(440);

    /**
     * Searches by code rather than ordinal, since the codes are sparse and unordered; it stops at
     * the first match and returns null for unknown codes: getType(17) gives LineCount, and
     * getType(0) gives null.
     */
    public static ColumnAttributeType getType(int value) {
        ColumnAttributeType result = null;

        final int count = ColumnAttributeType.values().length;
        for(int i = 0; i < count && result == null; ++i) {
            final ColumnAttributeType type = ColumnAttributeType.values()[i];
            if( type.getValue() == value ) {
                result = type;
            }
        }

        return result;
    }

    private int _value;

    ColumnAttributeType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}

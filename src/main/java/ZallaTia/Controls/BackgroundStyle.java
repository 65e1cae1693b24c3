/*
 * Background styles, each tied to a fixed integer code that getType maps back to its style.
 */
package ZallaTia.Controls;

public enum BackgroundStyle {
    Error(-1),
    Unknown(0),
    HeaderDark(1),
    HeaderBright(2),
    ButtonDefault(3),
    Button(4),
    Address(5),
    HeaderFiltered(6),
    HeaderError(7),
    Dashboard(8),
    GradientBlueBackground(9),
    GradientBrightBackground(10),
    YellowBackground(11),
    AddressOld(12),
    Frame(13),
    GradientGreyBackground(14),
    GradientBlueBrightBackgroud(15),
    WaproGray(16)
    ;

    private int _value;

    public int getValue() {
        return _value;
    }

    /**
     * Scans the constants in order and keeps the first whose code equals value; null or an
     * unmatched code such as 42 yields Unknown.
     */
    public static BackgroundStyle getType(Integer value) {
        BackgroundStyle result = BackgroundStyle.Unknown;
        if (value != null) {
            for (int i = 0, count = BackgroundStyle.values().length; i < count && result == Unknown; i++)
            {
                if (BackgroundStyle.values()[i].getValue() == value.intValue()) result = BackgroundStyle.values()[i];
            }
        }
        return result;
    }

    private BackgroundStyle(int value) {
        _value = value;
    }
}

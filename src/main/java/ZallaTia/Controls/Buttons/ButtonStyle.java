/*
 * Fixed set of button appearances, each paired with a stable integer code that getType maps back
 * to a constant.
 */
package ZallaTia.Controls.Buttons;

public enum ButtonStyle {
    /***
     * If you modify this, make sure to review ButtonStyleFactory because it may require change as well.
     */
    Green (1),
    Red (2),
    Blue (3),
    Grey (4),
    Navy (5),
    Silver (6),
    SilverSand(7),
    BlueSand(8),
    RedSand(9),
    GreyMini(10),
    Segmented(11),
    WAPRO(12);

    private int _value;

    /**
     * Linear search over all constants, stopping at the first match; getType(6) gives Silver,
     * while an unknown code such as 0 gives null.
     */
    public static ButtonStyle getType(int value)
    {
        ButtonStyle t = null;

        final int max = ButtonStyle.values().length;
        for(int i = 0; i < max && t == null; i++)
        {
            ButtonStyle type = ButtonStyle.values()[i];
            if(type.getValue() == value)
                t = type;
        }

        return t;
    }

    ButtonStyle(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }




}

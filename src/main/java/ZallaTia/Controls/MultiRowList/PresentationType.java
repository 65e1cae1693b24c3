/*
 * Two list presentations, each with an int code and a name; the static getType overloads look one
 * up by either.
 */
package ZallaTia.Controls.MultiRowList;

/**
 * Holds type of presentation.
 * <br> Row: standard list, all informations in rows.
 * <br> Column: table, all informations in columns
 */
public enum PresentationType
{
    Row(0, "Row"),
    Column(1, "Column");

    private int _value;
    private String _name;

    public static PresentationType getType(int value)
    {
        PresentationType retValue = null;

        // Linear scan in declaration order that stops on the first match; an unknown code such as
        // 2 gives null.
        for (int i = 0, length = PresentationType.values().length; i < length && retValue == null; i++)
        {
            PresentationType currType = PresentationType.values()[i];

            if (currType.getValue() == value)
            {
                retValue = currType;
            }
        }

        return retValue;
    }
    
    public static PresentationType getType(String name)
    {
        PresentationType retValue = null;

        for (int i = 0, length = PresentationType.values().length; i < length && retValue == null; i++)
        {
            PresentationType currType = PresentationType.values()[i];

            // Case-sensitive match with the constant's name as receiver, so a null argument gives
            // null rather than throwing; getType("Column") returns Column.
            if (currType.getName().equals(name))
            {
                retValue = currType;
            }
        }

        return retValue;
    }

    PresentationType(int value, String name)
    {
        _value = value;
        _name = name;
    }
    
    public String getName()
    {
        return _name;
    }

    public int getValue()
    {
        return _value;
    }
}

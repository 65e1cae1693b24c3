/*
 * Kinds of binary file, each with a fixed integer code. getType maps a code back through a static
 * lookup filled once from all constants, and returns Unknown for any code not listed, such as 7.
 */
package ZallaTia.Common.Files;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BinaryFileType {
    Unknown( 0 ),
    File( 1 ),
    Photo( 2 ),
    Media( 3 ),
    HTML( 4 );

    static private final Map<Integer,BinaryFileType> _lookup = new HashMap<>();

    static {
        for(BinaryFileType type : EnumSet.allOf(BinaryFileType.class)) {
            _lookup.put(type.getValue(),type);
        }
    }

    private int _value;

    BinaryFileType(int value)
    {
        this._value = value;
    }

    public static BinaryFileType getType(int value){
        BinaryFileType binaryFileType = _lookup.get(value);
        return binaryFileType == null? BinaryFileType.Unknown : binaryFileType;
    }

    public int getValue()
    {
        return this._value;
    }
}

package ZallaTia.Common;

/** Klasa pomocnicza do przekazywania nazwy logów */
public class Tag {

    /**
     * This is the global log tag that Logger reads; it stays null until setName is called.
     */
    private static String _name;

    public static void setName(String name) {
        Tag._name = name;
    }

    public static String getName() {
        return _name;
    }
}

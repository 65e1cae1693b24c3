/*
 * Lists the modes for deleting documents on the server, each with a fixed int code. getType maps a
 * code back to its constant.
 */
package pl.zallatia.android.wapromobile.activity.document;

/** przechowuje informacje o trybie usuwania dokumentow
 *
 */
public enum SrvDocDelMode {
    DeleteAll(0),   // wszystkie routingi
    DeleteMc1(1),   // tylko McId=1
    DeleteMc2(2),   // tylko McId=2
    DeleteMc3(3),   // tylko McId=3
    None(4);         // brak updatu

    private int _value;

    /**
     * Scans the constants in declaration order and returns the one whose value matches. An unknown
     * code, such as 7, gives None.
     */
    public static SrvDocDelMode getType(int value) {
        SrvDocDelMode result = None;
        int length = values().length;
        for (int i = 0; i < length && result == None; i++) {
            SrvDocDelMode localType = values()[i];
            if(localType.getValue() == value){
                result = localType;
                break;
            }
        }
        return result;
    }

    private SrvDocDelMode(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}

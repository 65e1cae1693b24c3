/*
 * Index print modes with integer codes; getType maps a code back to its constant by scanning in
 * order, and returns KDontPrint for any unknown code.
 */
package pl.zallatia.android.wapromobile.printing;

public enum IndexPrintMode {
    KDontPrint(0),
    KPrintCatalogueIndex(1),
    KPrintTradeIndex(2);

    private int _value;

    public static IndexPrintMode getType(int value){
        IndexPrintMode retType = KDontPrint;
        for( int i = 0, lengthI = values().length; i < lengthI && retType == KDontPrint; i++ ){
            if( values()[i].getValue() == value ) retType = values()[i];
        }
        return retType;
    }

    IndexPrintMode(int value){
        _value = value;
    }

    public int getValue(){
        return _value;
    }
}

/*
 * Paper widths for printing, each with an integer code; getType scans the constants in order and
 * falls back to Page136Sign, the full width, when no code matches.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PageSize {
    Page136Sign(0),
    Page80Sign(1),
    Page59Sign(2);

    private int _value;

    public static PageSize getType(int value){
        PageSize retType = Page136Sign;
        for( int i = 0, lengthI = values().length; i < lengthI && retType == Page136Sign; i++ ){
            if( values()[i].getValue() == value ) retType = values()[i];
        }
        return retType;
    }

    PageSize(int value){
        _value = value;
    }

    public int getValue(){
        return _value;
    }
}

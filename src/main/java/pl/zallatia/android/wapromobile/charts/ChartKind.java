/*
 * Chart types shown as tabs, each with an integer code; getType maps a code back to its kind.
 */
package pl.zallatia.android.wapromobile.charts;

public enum ChartKind {
    PIE(0), 
    BAR(1);
	
    private Integer _value;
    
    /**Pobiera enuma po wartosci*/
    public static ChartKind getType(Integer value) {
	ChartKind result = null;
	for(int i =0; i < ChartKind.values().length && result == null ; i++)
	    if (ChartKind.values()[i].getValue().equals(value))
		result = ChartKind.values()[i];		
	// An unknown or null code falls back to PIE, so getType(7) returns PIE.
	if (result == null)
	    result = PIE;
	return result;
    }
    
    private ChartKind(int value) {
    _value = value;
    }
    
    public Integer getValue() {
    return _value;
    }
    
}

/*
 * Maps report-request status codes 0 to 3 to named constants, so that stored integers can be
 * turned back into statuses.
 */
package pl.zallatia.android.wapromobile.repository.report;

public enum RepRequestStatus {
    KNotRequested(0),
    KRequested(1),
    KWaiting(2),
    KReady(3);
    
    /**
     * Scans the constants until one other than KNotRequested matches; any unknown value, such as 7
     * or -1, yields KNotRequested.
     */
    public static RepRequestStatus getType(int value){
    
        RepRequestStatus result = KNotRequested;
    
        for(int i = 0; i < RepRequestStatus.values().length && result == KNotRequested; i++)
        {
            if(RepRequestStatus.values()[i].getValue() == value)
            {
                result = RepRequestStatus.values()[i];
            }
        }    
        return result;
    }
    
    private int _value;
    
    RepRequestStatus(int value) {
        _value = value;
    }
    public int getValue() {
        return _value;
    }

}

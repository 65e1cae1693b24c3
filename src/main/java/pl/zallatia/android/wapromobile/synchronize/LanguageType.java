/*
 * Maps the numeric language codes 1, 2 and 3 sent by the server to constants. getType scans
 * values() and stops at the first match, so getType(2) gives English. An unknown code such as 9
 * gives null, and callers must handle it.
 */
package pl.zallatia.android.wapromobile.synchronize;

public enum LanguageType 
{
    Polish(1),
    English(2),
    Deutch(3);

    public static LanguageType getType(int type)
    {
        LanguageType result = null;
        LanguageType[] allValues = LanguageType.values();
        int cnt = allValues.length;
        for(int i = 0; i < cnt && result == null; i++)
        {
            LanguageType val = allValues[i];
            if (val.getValue() == type)
            {
                result = val;
            }
        }
        return result;
    }

    private Integer _value;
    public Integer getValue() {
        return _value;
    }

    LanguageType(int value)
    {
        _value = value;
    }
}

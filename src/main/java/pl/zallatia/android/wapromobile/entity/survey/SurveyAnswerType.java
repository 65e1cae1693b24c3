/*
 * Lists the kinds of survey answer with their stored integer codes and resolves a code back to its
 * kind.
 */
package pl.zallatia.android.wapromobile.entity.survey;

public enum  SurveyAnswerType {
    UnknownType(0),
    OneFromMany(1),
    ManyFromMany(2),
    Text(3),
    Value(4),
    YesNo(5),
    Photo(6);

    private int _value;
    public int getValue()
    {
        return _value;
    }
    private SurveyAnswerType(int Value)
    {
        _value = Value;
    }

    /**
     * Scanning continues while the result is still UnknownType, so code 0 and unmatched codes such
     * as 9 both end as UnknownType.
     */
    public static SurveyAnswerType getType(int answerType)
    {
        SurveyAnswerType type = UnknownType;

        SurveyAnswerType[] types = SurveyAnswerType.values();
        int loop = types.length;
        int index = 0;

        while(index < loop && type ==  UnknownType)
        {
            if(types[index].getValue() == answerType)
                type = types[index];
            index++;
        }

        return type;
    }
}

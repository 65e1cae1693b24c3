/*
 * Names the two contexts a survey can belong to, customer and user, with their integer codes.
 */
package pl.zallatia.android.wapromobile.entity.survey;

public enum SurveyContext {
    Customer(2),
    User(24);

    private int _value;
    public int getValue()
    {
        return _value;
    }
    private SurveyContext(int Value)
    {
        _value = Value;
    }

    /**
     * User is both the default and the loop's sentinel, so code 24 and any unmatched code, such as
     * 5, return User, while code 2 returns Customer.
     */
    public static SurveyContext getType(int surveyContext)
    {
        SurveyContext context = User;

        SurveyContext[] types = SurveyContext.values();
        int loop = types.length;
        int index = 0;

        while(index < loop && context ==  User)
        {
            if(types[index].getValue() == surveyContext)
                context = types[index];
            index++;
        }

        return context;
    }
}

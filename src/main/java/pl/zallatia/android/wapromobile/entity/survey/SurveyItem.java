/*
 * Pairs one survey question with its answer options and a mutable flag that says whether the item
 * is shown.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import java.util.List;

public class SurveyItem {
    private final SurveyQuestion _surveyQuestion;
    private final List<SurveyAnswer> _surveyAnswers;

    private boolean _show;

    public SurveyItem(SurveyQuestion surveyQuestion, List<SurveyAnswer> surveyAnswers, boolean show) {
        _show = show;
        _surveyQuestion = surveyQuestion;
        // The answer list is kept as the given reference, so later changes made to that list are
        // visible through this item.
        _surveyAnswers = surveyAnswers;
    }

    public SurveyQuestion getSurveyQuestion() {
        return _surveyQuestion;
    }

    public List<SurveyAnswer> getSurveyAnswers() {
        return _surveyAnswers;
    }

    public boolean isShow() {
        return _show;
    }

    /**
     * The only mutable state; the question and its answers are fixed after construction.
     */
    public void setShow(boolean show) {
        _show = show;
    }
}

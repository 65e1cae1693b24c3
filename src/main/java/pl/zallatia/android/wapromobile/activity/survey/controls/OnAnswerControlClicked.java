/*
 * Defines the callback that receives the id and type of a clicked answer.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;

public interface OnAnswerControlClicked
{
	public void onClicked(int answerId, SurveyAnswerType answerType);
}

/*
 * Defines the callback that shows or hides a survey question by its id.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

public interface OnQuestionVisibleListener 
{
	public void onVisibleChanged(int questionId, boolean visibility);
}

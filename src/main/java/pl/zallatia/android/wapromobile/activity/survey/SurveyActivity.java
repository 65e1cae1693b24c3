/*
 * Shows one survey to fill in. It reads a survey id, an app card id and a source id from the
 * application's container data stored under the Survey window key, and builds a SurveyView from
 * them. The view's save button closes the screen. A private helper checks the same survey's sorted
 * questions for any answer of Photo type.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyView;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.entity.survey.SurveyManager;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.repository.survey.SurveyAnswerRepository;

public class SurveyActivity extends BaseActivity {

	/**
	 * Each id stays null when the container data lacks it. The ids are set in onCreate and reused
	 * by isSurveyHasPhotoAsAnswer.
	 */
	private Integer surveyId, appCardId, sourceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);

		WaproMobileApplication app = (WaproMobileApplication) getApplication();

		// This may be null when nothing was stored under the Survey key. All three ids then stay
		// null and are passed to SurveyView as null.
		EntityData entityData = (EntityData)app.getContainerData(WindowType.Survey.getValue());

		try {

			if(entityData != null) {
				// Values are looked up against a Survey-typed entity, the same entity type
				// SurveyListActivity uses when it stores them.
				Entity entity = new Entity(EntityType.Survey.getValue());
				
				// Each value is read only if the collection holds it for this entity, so an absent
				// key leaves its field null.
				if(entityData.isEntityValueFromDataCollection("SurveyId", entity)) {
					surveyId = (Integer) entityData.getValue(entity, "SurveyId");					
				}
				
				if(entityData.isEntityValueFromDataCollection("AppCardId", entity)) {
					appCardId = (Integer) entityData.getValue(entity, "AppCardId");
				}
				
				if(entityData.isEntityValueFromDataCollection("SourceId", entity)) {
					sourceId = (Integer) entityData.getValue(entity, "SourceId");
				}
				
				
			}
			
			// setContentView runs only if SurveyView is built without a LibraryException. If one
			// is raised, it is handled and no content view is set.
			SurveyView surveyView = new SurveyView(this, surveyId, AppCardIdentifier.getType(appCardId), sourceId);
			surveyView.setOnSaveClickListener(mOnSaveClickListener);
			
			setContentView(surveyView);
			
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Save only finishes this activity. SurveyListActivity set its changed flag before starting
	 * this screen, so its onResume then reloads the list.
	 */
	private View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			finish();
		}
	};

	/**
	 * Returns true at the first answer of Photo type in any question. It returns false when the
	 * survey is not found, when no answer is a photo, or when an exception is raised and handled.
	 */
	private boolean isSurveyHasPhotoAsAnswer() {
		try {
			Survey s = Survey.find(surveyId);
			
			if(s != null) {
				SurveyManager surveyManager = new SurveyManager();
				// The manager is set up with the same three ids as the view, so the questions
				// checked here match those shown.
				surveyManager.setupSurvey(surveyId, AppCardIdentifier.getType(appCardId), sourceId);
				
				List<SurveyQuestion> questions = surveyManager.getSortedListQuestion();
				
				for(SurveyQuestion sq : questions) {
					// Answers are fetched per question with a new repository built with a null
					// argument on each pass.
					List<SurveyAnswer> answers = new SurveyAnswerRepository(null).getSurveyQuestionAnswers(sq.getSurveyQuestionId());
					
					for(SurveyAnswer sa : answers) {
						SurveyAnswerType type = SurveyAnswerType.getType(sa.getSurveyAnswerTypeId());
						
						if(type == SurveyAnswerType.Photo)
							return true;
					}
				}
			}
		} catch(Exception ex) {
			ExceptionHandler.handleException(ex);
		}
		
		return false;
	}

}

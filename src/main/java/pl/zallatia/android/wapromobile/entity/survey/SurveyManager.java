/*
 * Drives one survey session. setupSurvey loads the current route, the stored or a new survey
 * result, and all questions and answers, then splits the questions into top-level ones and a
 * depth-first list that follows each answer's yes and no links. The other methods read this state,
 * so setupSurvey must run first. isQuestionVisible decides from the answers' current values
 * whether a follow-up question is shown, and saveSurveyResult copies the answer controls into
 * result details and persists the result.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyAnswerControl;
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyItemControl;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;

public class SurveyManager {

    /**
     * Questions that no answer leads to, filled by setupSurvey and read by isRootQuestion.
     */
    private List<SurveyQuestion> mTopQuestions = null;
    private List<SurveyQuestion> mListQuestion = null;
    /**
     * Each top question followed by its follow-ups in depth-first order; it stays null when no top
     * question is found.
     */
    private List<SurveyQuestion> mSortedListQuestion = null;
    private List<SurveyAnswer> mAllAnswersList = null;
    /**
     * The result being edited, either loaded by loadSurveyResult or newly created there;
     * saveSurveyResult fills and persists it.
     */
    private SurveyResult  mSurveyResult =  null;
    private SurveyResultRepository mSurveyResultRepository = null;

    /**
     * Answer values meaning selected or yes (1) and no (0), compared in isQuestionVisible.
     */
    private static final String STRING_VALUE_ONE = "1";
    private static final String STRING_VALUE_ZERO = "0";
    private Route mRoute = null;

    public SurveyManager() throws LibraryException, Exception {
        mSurveyResultRepository = new SurveyResultRepository(null);
    }

    /**
     * Any exception is handed to ExceptionHandler and not rethrown, so after a failure some fields
     * may still be null and later calls can fail on them.
     */
    public void setupSurvey(int surveyId, AppCardIdentifier cardIdentifier, int sourceId) {
        try {
            // The route for the application's current date supplies the route id for both the
            // result lookup and the answer query.
            mRoute = Route.find(pl.zallatia.android.wapromobile.Application.getInstance().getApplication().getCurrentDate(), RouteContext.NoContext);
            // The card identifier goes in here as its integer value, but getAllAnswers receives
            // the enum itself.
            loadSurveyResult(surveyId, mRoute.getRouteId(), cardIdentifier.getValue(), sourceId);
            mListQuestion = SurveyQuestion.getSurveyQuestionList(surveyId);
            mAllAnswersList = SurveyAnswer.getAllAnswers(surveyId, mRoute.getRouteId(), cardIdentifier, sourceId);

            mTopQuestions = new ArrayList<>();

            // A question is top-level unless some other question's answer leads to it
            for (SurveyQuestion surveyQuestion : mListQuestion)
            {
                boolean add  = true;
                for(SurveyAnswer answer : mAllAnswersList)
                {
                    Integer yesId = answer.getQuestionYesId();
                    Integer noId = answer.getQuestionNoId();
                    // Precedence groups this as a yes match OR (a no match AND a different
                    // question): any answer whose yes link names this question excludes it, while
                    // a no link counts only when it points away from the answer's own question.
                    if (yesId != null && yesId.compareTo(surveyQuestion.getSurveyQuestionId()) == 0 ||
                            (noId != null && noId.compareTo(surveyQuestion.getSurveyQuestionId()) == 0 &&
                                    surveyQuestion.getSurveyQuestionId().compareTo(answer.getSurveyQuestionId()) != 0))
                    {
                        add = false;
                        break;
                    }
                }
                if (add)
                {

                    mTopQuestions.add(surveyQuestion);


                    // Created on the first top question only, so the list is null if every
                    // question is linked from some answer.
                    if(mSortedListQuestion == null)
                        mSortedListQuestion = new ArrayList<>();

                    mSortedListQuestion.add(surveyQuestion);
                    // Places this question's follow-ups right after it. For example, if Q1's
                    // answer leads to Q2 on yes and to Q3 on no, and Q2's answer leads to Q4, the
                    // order is Q1, Q2, Q4, Q3.
                    addSubQuestions(surveyQuestion);
                }
            }

        }catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }


    }

    /**
     * Walks every answer that belongs to the question and follows its yes link before its no link,
     * so branches appear in answer-list order.
     */
    private void addSubQuestions(SurveyQuestion surveyQuestion) {

        for (SurveyAnswer answer : mAllAnswersList)
        {
            if(answer.getSurveyQuestionId().compareTo(surveyQuestion.getSurveyQuestionId()) == 0)
            {
                checkAnswerForSubquestion(answer, true);
                checkAnswerForSubquestion(answer, false);
            }
        }
    }

    /**
     * Adds the first question whose id matches the chosen link and then recurses into it. A link
     * that points back to the answer's own question is ignored. A question reached from several
     * answers is added once for each path.
     */
    private void checkAnswerForSubquestion(SurveyAnswer answer, boolean yes) {

        for(SurveyQuestion question : mListQuestion)
        {
            Integer id = null;

            if(yes)
                id = answer.getQuestionYesId();
            else
                id = answer.getQuestionNoId();

            if(id != null && question.getSurveyQuestionId().compareTo(id) == 0 &&
                    id.compareTo(answer.getSurveyQuestionId()) != 0)
            {
                mSortedListQuestion.add(question);
                addSubQuestions(question);
                break;
            }
        }

    }

    /**
     * Returns the shared list itself, which is null before setupSurvey runs or when no top
     * question exists.
     */
    public List<SurveyQuestion> getSortedListQuestion() {
        return  mSortedListQuestion;
    }


    public List<SurveyQuestion> getTopQuestions() {
        return mTopQuestions;
    }

    /**
     * Builds a new list on each call, keeping the order of the loaded answers; an unknown id gives
     * an empty list.
     */
    public List<SurveyAnswer> getQuestionAnswers(Integer surveyQuestionId) throws Exception {

        List<SurveyAnswer> answerList = new ArrayList<>();

        for(SurveyAnswer answer : mAllAnswersList)
        {
            if(answer.getSurveyQuestionId().compareTo(surveyQuestionId) == 0)
            {
                answerList.add(answer);
            }
        }

        return answerList;
    }


    /**
     * Matches by question id rather than by object identity, and returns false while the top
     * questions have not been built.
     */
    public boolean isRootQuestion(SurveyQuestion surveyQuestion) {

        boolean isTop = false;
        if(mTopQuestions != null)
        {
            for(SurveyQuestion question : mTopQuestions)
            {
                if(question.getSurveyQuestionId().compareTo(surveyQuestion.getSurveyQuestionId()) == 0)
                {
                    isTop = true;
                    break;
                }
            }
        }
        return isTop;
    }


    /**
     * Looks the result up by the composite key of survey, route, card and source. When none is
     * stored, a new result is created for the current user with ready-to-send status 0; it is not
     * persisted here.
     */
    private void loadSurveyResult(int surveyId, int routeId,  int appCardId, int sourceId) throws Exception {

        EntityIdentity identity = new EntityIdentity();

        identity.addValue("SurveyId", surveyId);
        identity.addValue("RouteId", routeId);
        identity.addValue("AppCardId",  appCardId);
        identity.addValue("SourceId",  sourceId);
        mSurveyResult = (SurveyResult) mSurveyResultRepository.find(identity, true);

        if(mSurveyResult == null)
        {
            ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();

            mSurveyResult =  new SurveyResult();
            mSurveyResult.setUserId(info.getUserId());
            mSurveyResult.setRouteId(routeId);
            mSurveyResult.setSurveyId(surveyId);
            mSurveyResult.setAppCardId(appCardId);
            mSurveyResult.setSourceId(sourceId);
            mSurveyResult.setReadyToSendStatus(0);
        }

    }

    /**
     * Walks the controls by position in the sparse array and ignores its keys. Answered controls
     * create or update a detail. Unanswered ones either drop a detail or flag it Deleted.
     */
    public void saveSurveyResult(SparseArray<SurveyItemControl> answerlist) throws Exception {

        Log.d("SAVE", "----");

        int loop = answerlist.size();

        for (int index = 0; index < loop; index++)
        {
            List<SurveyAnswerControl> controls = answerlist.valueAt(index).getAnswerControls();

            for(SurveyAnswerControl control : controls)
            {
                // Passing hasAnswer as the add flag means a missing detail is created only for
                // answered controls, so for an unanswered control detail may be null.
                SurveyResultDetail detail = getSurveyResultDetail(control.getAnswerId(), control.hasAnswer(), control.getValue());
                if(control.hasAnswer())
                {
                    // Setting the value again is needed because an existing detail, found by
                    // answer id, would otherwise keep its old value.
                    detail.setValue(control.getValue());

                    // Only photo answers carry binary data; other types store just the string
                    // value.
                    if(control.getType().compareTo(SurveyAnswerType.Photo) == 0)
                    {
                        detail.setBinaryValue(control.getBinaryValue());
                        Log.d("SAVE", "AnswerId: " + control.getAnswerId()  + " Value binary: ? ");
                    }

                    Log.d("SAVE", "AnswerId: " + control.getAnswerId()  + " Value: " + control.getValue());
                }
                else
                {
                    if(detail !=  null)
                    {
                         // A detail in New state is taken out of the details list; a detail in any
                         // other state stays in the list and is flagged Deleted for the result's
                         // persist.
                         if(detail.getState() ==  EntityState.New)
                         {
                             removeDetail(detail);
                             Log.d("REMOVE", "AnswerId: " + control.getAnswerId()  + " Value: " + control.getValue());
                         }
                         else
                         {
                            detail.setState(EntityState.Deleted);
                            Log.d("DELETE", "AnswerId: " + control.getAnswerId()  + " Value: " + control.getValue());
                         }

                    }
                    else
                    {
                        Log.d("NOT_EXISTS", "AnswerId: " + control.getAnswerId()  + " Value: " + control.getValue());
                    }
                }
            }
        }

        // With at least one detail, the result is stamped with the current time and ready-to-send
        // status 1; otherwise the whole result is marked Deleted before it is persisted.
        if(mSurveyResult.hasDetails())
        {
            mSurveyResult.setSurveyDate(new Date());
            mSurveyResult.setReadyToSendStatus(1);
        }
        else
        {
            mSurveyResult.setState(EntityState.Deleted);
        }

        mSurveyResult.persist();
    }

    /**
     * Top questions are always visible. For any other question, one answer that links to it with a
     * matching value is enough, and the scan never turns the flag back to false.
     */
    public boolean isQuestionVisible(SurveyQuestion question) {
        boolean visible = isRootQuestion(question);

        if(!visible)
        {
            visible  = false;
            for(SurveyAnswer answer : mAllAnswersList)
            {
                Integer yesId = answer.getQuestionYesId();
                Integer noId = answer.getQuestionNoId();

                SurveyAnswerType type = SurveyAnswerType.getType(answer.getSurveyAnswerTypeId());

                // Choice answers need value 1 on a yes link; text, value, photo and unknown
                // answers need any non-null value on a yes link; yes/no answers show the yes link
                // on 1 and the no link on 0. For example, a yes/no answer with yes link 7, no link
                // 8 and value 0 shows question 8 but not question 7.
                switch(type)
                {
                    case OneFromMany:
                    case ManyFromMany:

                        if(  (yesId != null && yesId.compareTo(question.getSurveyQuestionId()) == 0) &&
                                (answer.getValue() != null && answer.getValue().compareTo(STRING_VALUE_ONE) == 0))
                        {
                            visible =  true;
                        }

                        break;

                    case UnknownType:
                    case Text:
                    case Value:
                    case Photo:

                        if(  (yesId != null && yesId.compareTo(question.getSurveyQuestionId()) == 0) && answer.getValue() != null)
                        {
                            visible =  true;
                        }
                        break;

                    case YesNo:

                        if( yesId != null && yesId.compareTo(question.getSurveyQuestionId()) == 0)
                        {
                           if (answer.getValue() != null && answer.getValue().compareTo(STRING_VALUE_ONE) == 0)
                               visible = true;
                        }
                        else
                        {
                            // The no link is checked only when the yes link does not name this
                            // question.
                            if (noId != null && noId.compareTo(question.getSurveyQuestionId()) == 0)
                            {
                                if (answer.getValue() != null && answer.getValue().compareTo(STRING_VALUE_ZERO) == 0)
                                    visible = true;
                            }
                        }

                        break;
                }
            }
        }

        return visible;
    }

    /**
     * Returns the first detail with this answer id. When none exists and add is true, a new detail
     * carrying value is created and attached; otherwise the result is null.
     */
    private SurveyResultDetail getSurveyResultDetail(Integer answerId, boolean add, String value) throws Exception {

        SurveyResultDetail resultDetail = null;

        List<SurveyResultDetail> detailList = mSurveyResult.getDetails();

        for (SurveyResultDetail detail : detailList)
        {
            if(detail.getSurveyAnswerId().compareTo(answerId) == 0)
            {
                resultDetail = detail;
                break;
            }
        }

        if(resultDetail == null && add)
        {
            resultDetail = addSurveyResultDetail(answerId, value);
        }

        return  resultDetail;
    }

    /**
     * Takes the detail out of the list that getDetails returns; the result is not told of the
     * removal in any other way.
     */
    private void removeDetail(SurveyResultDetail detail) {
        List<SurveyResultDetail> detailList = mSurveyResult.getDetails();
        detailList.remove(detail);
    }

    /**
     * Links the new detail to the current result's id and registers it on the result through
     * addDetail.
     */
    private SurveyResultDetail addSurveyResultDetail(Integer answerId, String value) throws Exception {
        SurveyResultDetail detail = new SurveyResultDetail();
        detail.setSurveyResultId(mSurveyResult.getSurveyResultId());
        detail.setSurveyAnswerId(answerId);
        detail.setValue(value);
        mSurveyResult.addDetail(detail);

        return detail;
    }
}

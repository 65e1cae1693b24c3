/*
 * Represents one survey question with its id, owning survey, display order and text, keyed as an
 * entity on SurveyQuestionId. getSurveyQuestionList loads a survey's questions through the
 * question repository, and SurveyManager orders them by following the answers' yes and no links.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.repository.survey.SurveyQuestionRepository;

public class SurveyQuestion extends BasePersistanceEntityElement {

    private Integer _surveyQuestionId;
    private Integer _surveyId;
    private Integer _ordinal;
    private String _name;

    public SurveyQuestion(Entity entityKey)
    {
        super(entityKey);
    }

    public SurveyQuestion(Entity entityKey, EntityIdentity identity)
    {
        super(entityKey);
        setIdentity(identity);
    }

    public SurveyQuestion(Entity entityKey, Integer surveyQuestionId, Integer surveyId, Integer ordinal, String name)
    {
        // Builds the identity from the same id that is stored in _surveyQuestionId, so the two
        // stay equal.
        this(entityKey, new EntityIdentity("SurveyQuestionId", surveyQuestionId));
        _surveyQuestionId = surveyQuestionId;
        _surveyId = surveyId;
        _ordinal = ordinal;
        _name = name;
    }

    public Integer getSurveyQuestionId() {
        return _surveyQuestionId;
    }

    public Integer getSurveyId() {
        return _surveyId;
    }

    public Integer getOrdinal() {
        return _ordinal;
    }

    public String getName() {
        return _name;
    }

    /**
     * Creates a new repository on each call and returns its list as is, in whatever order the
     * repository gives.
     */
    public static List<SurveyQuestion> getSurveyQuestionList(Integer surveyId) throws Exception {
        SurveyQuestionRepository repository = new SurveyQuestionRepository(null);
        return repository.getSurveyQuestionList(surveyId);
    }
}

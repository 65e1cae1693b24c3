/*
 * Represents one answer option of a survey question, with its type, order, default value and the
 * ids of the follow-up questions reached on a yes or a no answer. Besides this stored definition
 * it carries a current value and any photos, which are set after construction. SurveyManager reads
 * the value and the yes and no links to order questions and to decide which ones are visible.
 * getAllAnswers loads a survey's answers for a route, card and source through the answer
 * repository.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.survey.SurveyAnswerRepository;

public class SurveyAnswer extends BasePersistanceEntityElement {
    private Integer _surveyAnswerId;
    private Integer _surveyQuestionId;
    private Integer _surveyAnswerTypeId;
    private Integer _ordinal;
    private String _name;
    private String _defaultValue;
    /**
     * Ids of the question that follows on a yes or a no answer; null means there is no follow-up
     * on that branch.
     */
    private Integer _questionYesId;
    private Integer _questionNoId;

    /**
     * Current answer value, set only through setValue; SurveyManager compares it with the strings
     * 1 and 0 when it decides visibility.
     */
    private String _value;

    /**
     * Created lazily by setPhotoAttributeValue, so it stays null while no photo has been added.
     */
    private List<AttributeBinaryValue> _photoAttributeValueList;

    public SurveyAnswer(Entity entityKey)
    {
        super(entityKey);
    }

    public SurveyAnswer(Entity entityKey, EntityIdentity identity)
    {
        super(entityKey);
        setIdentity(identity);
    }

    public SurveyAnswer(Entity entityKey, Integer surveyAnswerId, Integer surveyQuestionId, Integer surveyAnswerTypeId,
            Integer ordinal, String name, String defaultValue, Integer questionYesId, Integer questionNoId) {

        // Keys the entity identity on SurveyAnswerId, using the same id that is kept in
        // _surveyAnswerId.
        this(entityKey, new EntityIdentity("SurveyAnswerId", surveyAnswerId));
        _surveyAnswerId = surveyAnswerId;
        _surveyQuestionId = surveyQuestionId;
        _surveyAnswerTypeId = surveyAnswerTypeId;
        _ordinal = ordinal;
        _name = name;
        _defaultValue = defaultValue;
        _questionYesId = questionYesId;
        _questionNoId = questionNoId;
    }

    public Integer getSurveyAnswerId() {
        return _surveyAnswerId;
    }

    public Integer getSurveyQuestionId() {
        return _surveyQuestionId;
    }

    public Integer getSurveyAnswerTypeId() {
        return _surveyAnswerTypeId;
    }

    public Integer getOrdinal() {
        return _ordinal;
    }

    public String getName() {
        return _name;
    }

    public String getDefaultValue()
    {
        return _defaultValue;
    }

    public Integer getQuestionYesId() {
        return _questionYesId;
    }

    public Integer getQuestionNoId() {
        return _questionNoId;
    }

    /**
     * Builds a fresh repository on each call and passes the route id, card identifier and source
     * id to it unchanged.
     */
    public static List<SurveyAnswer> getAllAnswers(Integer surveyId, Integer routeId, AppCardIdentifier cardIdentifier, Integer sourceCardId) throws Exception {
        SurveyAnswerRepository repository = new SurveyAnswerRepository(null);
        return repository.getSurveyAnswerList(surveyId, routeId, cardIdentifier, sourceCardId);
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Returns null, not an empty list, until the first photo is added.
     */
    public List<AttributeBinaryValue> getPhotoAttributeValueList() {
        return _photoAttributeValueList;
    }

    /**
     * Appends rather than replaces, despite the singular name, so repeated calls collect several
     * photos in the order they were added.
     */
    public void setPhotoAttributeValue(AttributeBinaryValue value) {
        if(_photoAttributeValueList == null)
        {
            _photoAttributeValueList = new ArrayList<AttributeBinaryValue>();
        }

        _photoAttributeValueList.add(value);
    }
}

/*
 * Holds one survey's header data: its id, name, validity dates, type id, completion status and
 * modification date. The full constructor keys the entity identity on SurveyId and defaults a
 * missing status to new. The status getters turn the numeric status into a display label and a
 * color. find loads a survey by id through the survey repository.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import android.graphics.Color;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.repository.survey.SurveyRepository;

public class Survey extends BasePersistanceEntityElement {

    private Integer _surveyId;
    private String _name;
    private Date _validFrom;
    private Date _validTo;
    private Integer _integerSurveyTypeId;
    private Integer _status;


    /**
     * Status codes understood by the description and color getters; any other value is treated as
     * unknown.
     */
    private static final int SURVEY_STATUS_NEW = 0;
    private static final int SURVEY_STATUS_READY = 1;

    /**
     * Display labels for the new, ready and unrecognised statuses, picked by getStatusDescription.
     */
    private static String StatusNowa = "Niewypełniona";
    private static String StatusGotowa = "Gotowa";
    private static String StatusEmpty = "Nieznany";
    /**
     * No constructor sets this; it stays null until setSurveyModificationDate is called.
     */
    private Date _surveyModificationDate;

    public Survey(Entity entityKey)
    {
        super(entityKey);
    }

    public Survey(Entity entityKey, EntityIdentity identity)
    {
        super(entityKey);
        setIdentity(identity);
    }

    public Survey(Entity entityKey, Integer surveyId, String name, Date validFrom, Date validTo, Integer surveyTypeId, Integer status)
    {
        // Delegates to the identity constructor, so the entity is keyed on SurveyId with the same
        // id that is stored in _surveyId.
        this(entityKey, new EntityIdentity("SurveyId", surveyId));
        _surveyId = surveyId;
        _name = name;
        _validFrom = validFrom;
        _validTo = validTo;
        _integerSurveyTypeId = surveyTypeId;
        // A missing status is stored as 0, so surveys built here never hold a null status.
        _status = status == null ? SURVEY_STATUS_NEW : status;
    }

    public Integer getSurveyId() {
        return _surveyId;
    }

    public String getName() {
        return _name;
    }

    public Date getValidFrom() {
        return _validFrom;
    }

    public Date getValidTo() {
        return _validTo;
    }

    public Integer getIntegerSurveyTypeId() {
        return _integerSurveyTypeId;
    }

    public Integer getStatus() {
        return _status;
    }

    /**
     * A null or 0 status yields the new label, 1 yields the ready label, and anything else, for
     * example 2, yields the unknown label; the Integer field is unboxed for these comparisons.
     */
    public String getStatusDescription() {

        String result = StatusEmpty;
        if(_status == null || (_status != null && _status == SURVEY_STATUS_NEW))
        {
            result = StatusNowa;
        }
        else if(_status != null && _status == SURVEY_STATUS_READY)
        {
            result = StatusGotowa;
        }
        return result;
    }

    /**
     * Gray for null, 0 and unknown codes; blue only for status 1.
     */
    public int getStatusColor() {

        int result = Color.GRAY;

        if(_status == null || (_status != null && _status == SURVEY_STATUS_NEW))
        {
            result = Color.GRAY;
        }
        else if(_status != null && _status == SURVEY_STATUS_READY)
        {
            result = Color.BLUE;
        }
        return result;
    }

    /**
     * Creates a repository on every call and casts its result, so the repository must return a
     * Survey, or null, for the id.
     */
    public static Survey find(int surveyId) throws Exception {

        SurveyRepository repository = new SurveyRepository(null);
        return (Survey) repository.find(surveyId);
    }

    public void setSurveyModificationDate(Date surveyModificationDate) {
        _surveyModificationDate = surveyModificationDate;
    }

    public Date getSurveyModificationDate() {
        return _surveyModificationDate;
    }
}

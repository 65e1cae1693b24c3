/*
 * Holds one survey result record: ids for the survey, route, card, source and user, a date, a
 * ready-to-send status, and an in-memory list of detail rows. Each setter stores its field, then
 * calls onPropertyChange with the property name, then modified(). The all-fields constructor sets
 * the identity and assigns the fields directly, so construction sends no change notifications.
 * Details come from the repository through loadDetails, or are appended with addDetail and
 * addAllDetails; hasDetails ignores rows in the Deleted state.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultDetailRepository;

public class SurveyResult extends BasePersistanceEntityElement{

	/**
	 * One descriptor built from EntityType.SurveyResult is shared by every instance made through
	 * the no-argument or all-fields constructor.
	 */
	private final static Entity _entity = new Entity(EntityType.SurveyResult.getValue());
	
	private Integer _surveyResultId;
	private Integer _surveyId;
	private Integer _routeId;
	private Integer _appCardId;
	private Integer _sourceId;
	private Date _surveyDate;
	private Integer _userId;
	private Integer _readyToSendStatus;
	
	/**
	 * Starts empty so that addDetail and hasDetails work before any load; loadDetails swaps in the
	 * list object the repository returns.
	 */
	private List<SurveyResultDetail> _details = new ArrayList<SurveyResultDetail>();

	
	public SurveyResult() {
		super(_entity);
	}	

	public SurveyResult(Entity entity) {
		super(entity);
	}
	
	public SurveyResult(Entity entity,EntityIdentity i) {
		super(entity);
		super.setIdentity(i);
	}
	
	public SurveyResult(Integer surveyResultId, Integer surveyId,
			Integer routeId, Integer appCardId, Integer sourceId,
			Date surveyDate, Integer userId, Integer readyToSendStatus) {
		// The identity is keyed "SurveyResultId" with the given id, and the fields below are set
		// without going through the setters.
		this(_entity, new EntityIdentity("SurveyResultId", surveyResultId));
		_surveyResultId = surveyResultId;
		_surveyId = surveyId;
		_routeId = routeId;
		_appCardId = appCardId;
		_sourceId = sourceId;
		_surveyDate = surveyDate;
		_userId = userId;
		_readyToSendStatus = readyToSendStatus;
	}
	
	public Integer getSurveyResultId() {
		return _surveyResultId;
	}

	/**
	 * Every setter in this class follows the same order: the field is written before
	 * onPropertyChange and modified run, so anything they read through the getters already sees
	 * the new value.
	 */
	public void setSurveyResultId(Integer surveyResultId) throws Exception {
		_surveyResultId = surveyResultId;
		onPropertyChange("SurveyResultId", surveyResultId);
		modified();
	}

	public Integer getSurveyId() {
		return _surveyId;
	}

	public void setSurveyId(Integer surveyId) throws Exception {
		_surveyId = surveyId;
		onPropertyChange("SurveyId", surveyId);
		modified();
	}

	public Integer getRouteId() {
		return _routeId;
	}

	public void setRouteId(Integer routeId) throws Exception {
		_routeId = routeId;
		onPropertyChange("RouteId", routeId);
		modified();
	}

	public Integer getAppCardId() {
		return _appCardId;
	}

	public void setAppCardId(Integer appCardId) throws Exception {
		_appCardId = appCardId;
		onPropertyChange("AppCardId", appCardId);
		modified();
	}

	public Integer getSourceId() {
		return _sourceId;
	}

	public void setSourceId(Integer sourceId) throws Exception {
		_sourceId = sourceId;
		onPropertyChange("SourceId", sourceId);
		modified();
	}

	public Date getSurveyDate() {
		return _surveyDate;
	}

	public void setSurveyDate(Date surveyDate) throws Exception {
		_surveyDate = surveyDate;
		onPropertyChange("SurveyDate", surveyDate);
		modified();
	}

	public Integer getUserId() {
		return _userId;
	}

	public void setUserId(Integer userId) throws Exception {
		_userId = userId;
		onPropertyChange("UserId", userId);
		modified();
	}

	public Integer getReadyToSendStatus() {
		return _readyToSendStatus;
	}

	public void setReadyToSendStatus(Integer readyToSendStatus) throws Exception {
		_readyToSendStatus = readyToSendStatus;
		onPropertyChange("ReadyToSendStatus", readyToSendStatus);
		modified();
	}

	public void loadDetails() throws Exception{

		// The repository is built with a null argument and queried by the current _surveyResultId.
		// Its result replaces the whole list, so any details added earlier with addDetail are
		// dropped.
		SurveyResultDetailRepository repository = new SurveyResultDetailRepository(null);
		this._details = repository.getSurveyResultDetailList(_surveyResultId);
	}

	public void addDetail(SurveyResultDetail detail){
		this._details.add(detail);
	}

	/**
	 * Appends in the given order and does not check for duplicates. A null list fails with
	 * NullPointerException in the for-each.
	 */
	public void addAllDetails(List<SurveyResultDetail> details) {
		for(SurveyResultDetail detail : details){
			this._details.add(detail);
		}
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes items changes this
	 * object's details.
	 */
	public List<SurveyResultDetail> getDetails(){
		return this._details;
	}
	
	/**
	 * Stops at the first row whose state is not Deleted. An empty list, or a list of two rows that
	 * are both Deleted, returns false.
	 */
	public boolean hasDetails(){
		for(SurveyResultDetail detail : _details){
			if(detail.getState() != EntityState.Deleted)
				return true;
		}
		return false;
	}

}

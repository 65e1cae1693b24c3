/*
 * Holds one answer row of a survey result, with every typed answer kept in a single string, value.
 * The Integer, Boolean and BigDecimal accessors convert to and from that string. Each of their
 * setters then calls onPropertyChange under its own property name and calls modified(). Binary
 * attachments are kept in a separate list that sends no notification.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;

import java.math.BigDecimal;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;

public class SurveyResultDetail extends BasePersistanceEntityElement {

	private final static Entity _entity = new Entity(EntityType.SurveyResultDetail.getValue());
	
	private Integer surveyResultId;
	private Integer surveyAnswerId;
	private String value;
	private List<AttributeBinaryValue> _binaryValue;

	public SurveyResultDetail(Entity entity) {
		super(entity);
	}
	
	public SurveyResultDetail() {
		super(_entity);
	}

	/**
	 * The fields are assigned directly, so building a row this way raises no change notification.
	 */
	public SurveyResultDetail(Integer surveyResultId, Integer surveyAnswerId, String value) {
		super(_entity);
		this.surveyResultId = surveyResultId;
		this.surveyAnswerId = surveyAnswerId;
		this.value = value;
	}

	public Integer getSurveyResultId() {
		return surveyResultId;
	}

	public void setSurveyResultId(Integer surveyResultId) throws Exception {
		this.surveyResultId = surveyResultId;
		this.onPropertyChange("SurveyResultId", surveyResultId);
		this.modified();
	}

	public Integer getSurveyAnswerId() {
		return surveyAnswerId;
	}

	public void setSurveyAnswerId(Integer surveyAnswerId) throws Exception {
		this.surveyAnswerId = surveyAnswerId;
		this.onPropertyChange("SurveyAnswerId", surveyAnswerId);
		this.modified();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) throws Exception {
		this.value = value;
		this.onPropertyChange("Value", value);
		this.modified();
	}
	
	/**
	 * Parses value as an Integer. Text such as "abc" or "1.5" gives null instead of throwing, and
	 * so does a null value.
	 */
	public Integer getSelectedValue(){
		if(value != null){
			try{ return Integer.valueOf(this.value); }
			catch(NumberFormatException e){ return null; }
		}else
			return null;
	}
	
	/**
	 * Writes decimal text, for example 7 becomes "7", but notifies under "SelectedValue" even
	 * though the stored field is the one exposed as Value.
	 */
	public void setSelectedValue(Integer value) throws Exception{
		if(value != null){
			this.value = String.valueOf(value);
		}else{
			this.value = null;
		}
		this.onPropertyChange("SelectedValue", value);
		this.modified();
	}
	
	/**
	 * Only the exact text "1" gives true, so "0", "true" and "" all give false; a null value gives
	 * null.
	 */
	public Boolean getBooleanValue(){
		if(value != null){
			return value.compareTo("1") == 0;
		}else{
			return null;
		}
	}
	
	public void setBooleanValue(Boolean value) throws Exception{
		if(value != null){
			// Uses the same "1"/"0" encoding that getBooleanValue reads back.
			this.value = value ? "1" : "0";
		}else{
			this.value = null;
		}
		this.onPropertyChange("BooleanValue", value);
		this.modified();
	}
	
	/**
	 * "12.50" parses to 12.50 with scale kept; text the BigDecimal parser rejects, such as "1,5",
	 * gives null.
	 */
	public BigDecimal getBigDecimalValue(){
		if(value != null){
			try{ return new BigDecimal(value); }
			catch(NumberFormatException e){ return null; }
		}else{
			return null;
		}
	}
	
	public void setBigDecimalValue(BigDecimal value) throws Exception{
		if(value != null){
			// toPlainString writes 1E+3 as "1000" rather than in exponent form.
			this.value = value.toPlainString();
		}else{
			this.value = null;
		}
		this.onPropertyChange("BigDecimalValue", value);
		this.modified();
	}
	
	/**
	 * Unlike the other setters, this one stores the list as given and calls neither
	 * onPropertyChange nor modified.
	 */
	public void setBinaryValue(List<AttributeBinaryValue> value)
	{
		this._binaryValue = value;
	}

	public List<AttributeBinaryValue> getBinaryValue()
	{
		return this._binaryValue;
	}
	
	
}

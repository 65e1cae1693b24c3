/*
 * Builds one Android input view for a single survey answer and keeps the answer's stored string
 * value and an answered flag in step with what the user does. The answer type picks the view: one
 * radio button in a group shared with other answers, a pair of yes/no buttons, a checkbox, a text
 * box, a numeric box or a photo editor. The constructor builds the view, optionally preloading a
 * value, and clearAnswer later resets it or reloads the default. Widget listeners route each user
 * change into a handler that rewrites the SurveyAnswer value and mAnswered. The handlers also fire
 * OnQuestionVisibleListener so that dependent follow-up questions appear or disappear.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.PhotoEdit.PhotoEditView;
import ZallaTia.Controls.RadioButtons.RadioButton;
import ZallaTia.Controls.RadioButtons.SegmentedControl;
import ZallaTia.Controls.TextBox.BaseTextBox;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.zallatia.android.wapromobile.activity.survey.SurveyViewSettings;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.attributes.OnAttributeValueChanged;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;

/**
 * One instance wraps one SurveyAnswer; for OneFromMany several instances share the
 * SegmentedControl passed in, so together they form a single radio group.
 */
public class SurveyAnswerControl
{
	/**
	 * Scaled once through DisplayMeasure when the class loads; only createViewWithLabel uses these
	 * paddings.
	 */
	private static final int LAYOUT_LEFT_PADDING = DisplayMeasure.getInstance().scalePixelLength(0);
	private static final int LAYOUT_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int LABEL_LEFT_PADDING = DisplayMeasure.getInstance().scalePixelLength(3);
	private static final int LABEL_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(3);
	
	/**
	 * Stored forms of a checked box or selected radio ("1") and of an unchecked box or a "no"
	 * answer ("0").
	 */
	private static final String STRING_VALUE_ONE = "1";
	private static final String STRING_VALUE_ZERO = "0";
	
	private final Context mContext;
	private final SurveyAnswer mAnswer;
	private final SurveyAnswerType mType;
	
	/**
	 * True while the control holds a usable answer; hasAnswer returns it and the visibility
	 * callbacks are derived from it.
	 */
	private boolean mAnswered = false;
	/**
	 * When true, the initial value comes from the answer's current value; otherwise it comes from
	 * its default value.
	 */
	private boolean mEdycja = false;
	/**
	 * mView is the input widget itself; mControlExtension is a labelled wrapper built for named
	 * Text and Value answers, and getView prefers it.
	 */
	private View mView;
	private View mControlExtension;
	/**
	 * Group shared across OneFromMany answers; the click and clear paths call setSelectedValue and
	 * clearCheck on it directly.
	 */
	private SegmentedControl mGroupView = null;
	/**
	 * Holds the yes/no buttons keyed by their view ids 1 and 0, so the opposite button is found as
	 * 1 - id.
	 */
	private SparseArray<View> mViewArray = new SparseArray<View>();
	
	/**
	 * View id of the selected radio, or -1 when none: 1 or 0 for YesNo and the answer id for
	 * OneFromMany. Clicking the button whose id equals it deselects.
	 */
	private int mLastId = -1;
	private OnAnswerControlClicked mOnSelectedOneOfMany = null;
	private OnQuestionVisibleListener mOnQuestionVisibleListener = null;
	
	/**
	 * The type must be resolved before createView, which switches on it; no listener callbacks
	 * fire here, because listeners can only be attached after construction.
	 */
	public SurveyAnswerControl(SurveyAnswer answer, Context context, boolean loadData, SegmentedControl group, boolean edycja)
	{
		mAnswer = answer;
		mContext = context;
		mGroupView = group;
		mEdycja = edycja;
		mType = SurveyAnswerType.getType(mAnswer.getSurveyAnswerTypeId());
		createView(loadData);
	}

	public void setOnAnswerControlClicked(OnAnswerControlClicked listener)
	{
		mOnSelectedOneOfMany = listener;
	}
	
	public void setOnQuestionVisibleListener(OnQuestionVisibleListener listener)
	{
		mOnQuestionVisibleListener = listener;
	}
	
	public SurveyAnswerType getType()
	{
		return mType;
	}

	public View getView()
	{
		if (mControlExtension == null)
		{
			return mView;
		}
		else
		{
			return mControlExtension;
		}
	}
	
	/**
	 * Resets the control; with loadData true it reapplies the answer's default value, otherwise it
	 * leaves everything empty. Each type then updates its widget and re-sends its visibility
	 * callbacks.
	 */
	public void clearAnswer(boolean loadData)
	{
		mAnswered = false;
		// An empty default string is treated the same as no default.
		String defaultValue = null;
		if ((mAnswer.getDefaultValue() != null) && (mAnswer.getDefaultValue().compareTo("") != 0))
		{
			defaultValue = mAnswer.getDefaultValue();
		}
		
		if (loadData)
		{
			mAnswer.setValue(defaultValue);
		}
		else
		{
			mAnswer.setValue(null);
		}
		
		switch (mType)
		{
			// Only a default of "1" selects the radio; a default of "0" leaves it unchecked with
			// mLastId -1.
			case OneFromMany:
			{
				RadioButton rb = (RadioButton)mView;
				
				if (loadData && (defaultValue != null) && (defaultValue.compareTo("") != 0))
				{
					mAnswered = defaultValue.compareTo("1") == 0;
				}
				
				if (mAnswered)
				{
					mLastId = rb.getId();
					// Selects this radio in the shared group and reports the click, just as a user
					// click would.
					mGroupView.setSelectedValue(mLastId);
					
					if (mOnSelectedOneOfMany != null)
					{
						mOnSelectedOneOfMany.onClicked(rb.getId(), mType);
					}
				}
				else
				{
					mLastId = -1;
				}
				
				rb.setChecked(mAnswered);
				
				if (mAnswer.getQuestionYesId() != null)
				{
					if (mOnQuestionVisibleListener != null)
					{
						mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionYesId(), mAnswered); 
					}
				}
				
				break;
			}
			
			// A default of "1" selects button id 1 and a default of "0" selects button id 0; both
			// set mLastId to the chosen id.
			case YesNo:
			{
				SegmentedControl group = (SegmentedControl)mView;
				
				if (loadData && (defaultValue != null) && (defaultValue.compareTo("") != 0))
				{
					if (defaultValue.compareTo("1") == 0)
					{
						mAnswered = true;
						group.setSelectedValue(1);
						mLastId = 1;
			    		((RadioButton)mViewArray.get(1)).setChecked(true);
					}
					else if (defaultValue.compareTo("0") == 0)
					{
						mAnswered = true;
				  		group.setSelectedValue(0);
				  		mLastId = 0;
						((RadioButton)mViewArray.get(0)).setChecked(true);
					}
				}
				else
				{
					group.clearCheck();
					mLastId = -1;
				}
				
				if (mAnswer.getQuestionYesId() != null)
				{
					if (mOnQuestionVisibleListener != null)
					{
						// The "yes" follow-up question is visible only when the answer is 1 and
						// the "no" follow-up only when it is 0; with no answer, both are hidden.
						mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionYesId(), mAnswered && (mLastId == 1)); 
					}
				}
				if (mAnswer.getQuestionNoId() != null)
				{
					if (mOnQuestionVisibleListener != null)
					{
						mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionNoId(), mAnswered && (mLastId == 0)); 
					}
				}
				
				break;
			}
			
			case ManyFromMany:
			{
				CheckBox cb = (CheckBox)mView;
				
				if (loadData && (defaultValue != null) && (defaultValue.compareTo("") != 0))
				{
					mAnswered = defaultValue.compareTo("1") == 0;
				}
				
				cb.setChecked(mAnswered);
				
				if (mAnswer.getQuestionYesId() != null)
				{
					if (mOnQuestionVisibleListener != null)
					{
						// The follow-up question is shown only while the box is checked.
						mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionYesId(), mAnswered); 
					}
				}
				
				break;
			}
			
			case Text:
			{
				// The text is shown only when a non-empty default is being reloaded; otherwise the
				// box is blanked.
				TextBox tv = (TextBox)mView;
				
				if (loadData && (defaultValue != null) && (defaultValue.compareTo("") != 0))
				{
					mAnswered = true;
				}
				
				tv.setText(mAnswered ? defaultValue : null);
				break;
			}
			
			case Value:
			{
				NumericTextBox nv = (NumericTextBox)mView;
				
				if (loadData && (defaultValue != null) && (defaultValue.compareTo("") != 0))
				{
					mAnswered = true;
				}
				
				nv.setText(mAnswered ? defaultValue : null);
				break;
			}
			
			// Existing photos are removed first. A non-empty default is used as an
			// AttributeValueBinaryId to load the stored binary value, which becomes both the
			// view's data source and the answer's photo value. The change listener is reattached
			// so that later edits update mAnswered.
			case Photo:
			{
				PhotoEditView pv = (PhotoEditView)mView;
				
				pv.deletePhotos();
				if (loadData && (defaultValue != null) && (defaultValue.compareTo("") != 0))
				{
					try
					{
						AttributeBinaryValueRepository attrBinValRepository = new AttributeBinaryValueRepository(null);
						EntityIdentity identity = new EntityIdentity("AttributeValueBinaryId", defaultValue);
						_binaryValue = (AttributeBinaryValue)attrBinValRepository.find(identity);
						pv.setDataSource(_binaryValue);
						
						mAnswer.setPhotoAttributeValue(_binaryValue);
						_binaryValue.setOnValueChanged(_onValueChanged);
					}
					catch (Exception ex)
					{
						ExceptionHandler.handleException(ex);
					}
					
					mAnswered = true;
				}
				
				break;
			}
			
			default:
			{
				break;
			}
		}
	}
	
	public boolean hasAnswer()
	{
		return mAnswered;
	}
	
	/**
	 * Returns the stored string: "1" or "0" for choices, the typed text for Text and Value, and
	 * the binary value id for Photo.
	 */
	public String getValue()
	{
		return mAnswer.getValue();
	}
	
	public List<AttributeBinaryValue> getBinaryValue(){
		return mAnswer.getPhotoAttributeValueList();
	}
	
	public Integer getAnswerId(){
		return mAnswer.getSurveyAnswerId();
	}
	
	public void setValue(String value)
	{
		mAnswer.setValue(value);
	}
	
	/**
	 * A null value stays null; otherwise String.valueOf stores "true" or "false".
	 */
	public void setValue(Boolean val)
	{
		String value = null;
		if (val != null)
		{
			value = String.valueOf(val);
		}
		mAnswer.setValue(value);
	}
	
	/**
	 * Types outside these six get no view, so mView stays null and getView returns null.
	 */
	private void createView(boolean loadData)
	{
		switch (mType)
		{
			case OneFromMany:
			{
				createOneFromManyView(loadData);
				break;
			}
			case YesNo:
			{
				createYesNowView(loadData);
				break;
			}
			case ManyFromMany:
			{
				createManyFromManyView(loadData);
				break;
			}
			case Text:
			{
				createTextView(loadData);
				break;
			}
			case Value:
			{
				createValueView(loadData);
				break;
			}
			case Photo:
			{
				createPhotoView(loadData);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Numeric box accepting decimals with 2 digits of precision and at most 500 characters,
	 * wrapped with a label when the answer has a name.
	 */
	private void createValueView(boolean loadData)
	{
		NumericTextBox val = new NumericTextBox(mContext);
		val.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		val.setSingleLine(true);
		val.setIsDecimal(true);
		val.setPrecision(2);
		val.setValue(null);
		val.setMaxLength(500);
		
		if (mAnswer.getName() != null)
		{
			mControlExtension = createViewWithLabel(val, mAnswer.getName());
		}
		
		String value = null;
		if (mEdycja)
		{
			value = mAnswer.getValue();
		}
		else
		{
			value = mAnswer.getDefaultValue();
		}
		
		// A non-empty value marks the control answered and is written back into the answer, so
		// getValue returns it before any edit.
		if (loadData && (value != null) && (value.compareTo("") != 0))
		{
			mAnswered = true;
			val.setText(value);
			mAnswer.setValue(value);
		}

		mView = val;
		
		// The listener is attached last, so the initial setText above does not pass through
		// handleTextChanged.
		val.setOnTextChanged(mOnTextChanged);
	}
	
	/**
	 * Multi-line text box limited to 500 characters, built the same way as the numeric box.
	 */
	private void createTextView(boolean loadData)
	{
		TextBox tv = new TextBox(mContext);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(false);
		tv.setText(null);
		tv.setMaxLength(500);
		
		if (mAnswer.getName() != null)
		{
			mControlExtension = createViewWithLabel(tv, mAnswer.getName());
		}

		String value = null;
		if (mEdycja)
		{
			value = mAnswer.getValue();
		}
		else
		{
			value = mAnswer.getDefaultValue();
		}
		if (loadData && (value != null) && (value.compareTo("") != 0))
		{
			mAnswered = true;
			tv.setText(value);
			mAnswer.setValue(value);
		}
		
		mView = tv;
		
		// Attached after the initial text is set, for the same reason as in createValueView.
		tv.setOnTextChanged(mOnTextChanged);
	}
	
	/**
	 * The photo's binary value, shared by createPhotoView, the Photo branch of clearAnswer and
	 * _onValueChanged.
	 */
	private AttributeBinaryValue _binaryValue;
	
	/**
	 * Uses the first element of the answer's photo attribute list as the data source. Any
	 * exception goes to ExceptionHandler, and mView is still assigned; it is null only if
	 * constructing the PhotoEditView itself failed.
	 */
	private void createPhotoView(boolean loadData)
	{
		PhotoEditView pv = null;

		try
		{
			pv = new PhotoEditView(mContext);
			pv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pv.setMultiChoiceMode(false);
			
			java.io.File photosDir = ExternalFileManager.getInstance().getTempDirectory("dbo_AttributeValueBinary");
			pv.setDirectory(photosDir);
			_binaryValue = mAnswer.getPhotoAttributeValueList().get(0);
			pv.setDataSource(_binaryValue);
			// Picking from the gallery stays hidden unless the CanAddPhotoFromGaleryToSurvey
			// parameter is true; it defaults to false.
			pv.setHideSelectPhoto(!ParameterManager.getBoolean(ParameterType.CanAddPhotoFromGaleryToSurvey, false));
			
			// A photo counts as answered when a thumbnail exists, and the answer value becomes the
			// binary value's id as a string.
			if (loadData && _binaryValue.getThumbnail() != null)
			{
				mAnswered = true;
				mAnswer.setValue(_binaryValue.getAttributeBinaryValueId().toString());
			}

			_binaryValue.setOnValueChanged(_onValueChanged);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}

		mView = pv;
	}
	
	/**
	 * Recomputes mAnswered after each photo change: the control is answered only while the binary
	 * value exists, has a value and is not deleted.
	 */
	private OnAttributeValueChanged _onValueChanged = new OnAttributeValueChanged()
	{
		@Override
		public void valueChanged(Integer imageId) throws Exception
		{
			if (_binaryValue != null && _binaryValue.hasValue() && !_binaryValue.isDeleted()){
				mAnswered = true;
			}
			else {
				mAnswered = false;
			}
		}
	};
	
	/**
	 * Checkbox answer. When data is loaded, a value of "1" checks the box and stores "1"; any
	 * other non-empty value, such as "0", leaves it unchecked and stores "0".
	 */
	private void createManyFromManyView(boolean loadData)
	{
		CheckBox cb = new CheckBox(mContext);
		cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		cb.setChecked(false);
		cb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        if (mAnswer.getName() != null)
		{
        	cb.setText(buildAnswerText(mAnswer.getName()));
		}

		String value = null;
		if (mEdycja)
		{
			value = mAnswer.getValue();
		}
		else
		{
			value = mAnswer.getDefaultValue();
		}
		if (loadData && (value != null) && (value.compareTo("") != 0))
		{
    		mAnswered = value.compareTo("1") == 0;
    		mAnswer.setValue(mAnswered ? STRING_VALUE_ONE : STRING_VALUE_ZERO);
    		cb.setChecked(mAnswered);
		}
		
		mView = cb;
	}
	
	/**
	 * Two radio buttons with view ids 1 and 0 in a horizontal SegmentedControl. Only a loaded
	 * value of exactly "1" or "0" preselects one; any other value leaves both unchecked and the
	 * control unanswered.
	 */
	private void createYesNowView(boolean loadData)
	{
		SegmentedControl yesNoGroup = new SegmentedControl(mContext);
		yesNoGroup.setOrientation(LinearLayout.HORIZONTAL);
		yesNoGroup.setGravity(Gravity.LEFT);
		yesNoGroup.setBackgroundColor(Color.TRANSPARENT);
		yesNoGroup.setPadding(0, 0, 0, 0);
		
		RadioButton option1 = new RadioButton(mContext);
		option1.setId(1);
		option1.setText(buildAnswerText("Tak  "));
		option1.setOnClickListener(mOnRadioClickListener);
		option1.setChecked(false);
		yesNoGroup.addView(option1);
		// Registered under its id so that handleYesNoClick can reach the other button.
		mViewArray.append(1, option1);

		RadioButton option2 = new RadioButton(mContext);
		option2.setId(0);
		option2.setText(buildAnswerText("Nie  "));
		option2.setOnClickListener(mOnRadioClickListener);
		option2.setChecked(false);
		yesNoGroup.addView(option2);
		mViewArray.append(0, option2);
		
		String value = null;
		if (mEdycja)
		{
			value = mAnswer.getValue();
		}
		else
		{
			value = mAnswer.getDefaultValue();
		}
		if (loadData && (value != null) && (value.compareTo("") != 0))
		{
			if (value.compareTo("1") == 0)
			{
				mAnswered = true;
	    		option1.setChecked(true);
	    		mAnswer.setValue("1");
				mLastId = 1;
			}
			else if (value.compareTo("0") == 0)
			{
				mAnswered = true;
				option2.setChecked(true);
				mAnswer.setValue("0");
				mLastId = 0;
			}
		}

		mView = yesNoGroup;
	}
	
	/**
	 * The radio's view id is set to the answer id, so the click handler and the shared group use
	 * that id as the selection value.
	 */
	private void createOneFromManyView(boolean loadData)
	{
		RadioButton rb = new RadioButton(mContext);
		rb.setId(mAnswer.getSurveyAnswerId());
		rb.setChecked(false);
		rb.setOnClickListener(mOnRadioClickListener);
        if (mAnswer.getName() != null)
		{
        	rb.setText(buildAnswerText(mAnswer.getName()));
		}

        String value = null;
		if (mEdycja)
		{
			value = mAnswer.getValue();
		}
		else
		{
			value = mAnswer.getDefaultValue();
		}
		// Only "1" selects the radio and stores "1"; for any other value, the stored value is left
		// as it was.
		if (loadData && (value != null) && (value.compareTo("") != 0))
		{
			mAnswered = value.compareTo("1") == 0;
		    rb.setChecked(mAnswered);
			if (mAnswered)
			{
				mAnswer.setValue(STRING_VALUE_ONE);
				mLastId = mAnswer.getSurveyAnswerId();
			}
		}
		
		mView = rb;
		
		if (mGroupView != null)
		{
			mGroupView.addView(rb);
		}
	}
	
	private OnClickListener mOnRadioClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			handleRadioButtonClick(v);
		}
	};
	
	private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			handleManyFromManyClick(buttonView, isChecked);
		}
	};
	
	private OnTextChanged mOnTextChanged = new OnTextChanged()
	{
		@Override
		public void changed(String text) throws Exception
		{
			handleTextChanged(text);
		}
	};
	
	/**
	 * The same click listener serves both radio-based types, so the type decides which handler
	 * runs.
	 */
	private void handleRadioButtonClick(View view)
	{
		switch (mType)
		{
			case OneFromMany:
			{
				handleOneFromManyClick(view);
				break;
			}
			
			case YesNo:
			{
				handleYesNoClick(view);
				
				break;
			}
		
			default:
			{
				break;
			}
		}
	}

	/**
	 * Toggles the yes/no choice. For example, with mLastId -1, clicking id 1 stores "1", unchecks
	 * button 0 and sets mLastId to 1; clicking id 1 again clears the group, stores null and resets
	 * mLastId to -1. The visibility callbacks follow either way.
	 */
	private void handleYesNoClick(View view)
	{
		int id = view.getId();
		if (id != mLastId)
		{
			mAnswered = true;
			String value = (id == 1) ? STRING_VALUE_ONE : STRING_VALUE_ZERO;
			mAnswer.setValue(value);
			((RadioButton)mViewArray.get(1-id)).setChecked(false);
			mLastId = id;
		}
		else
		{
			((SegmentedControl)mView).clearCheck();
			mAnswered = false;
			mAnswer.setValue(null);
			mLastId = -1;
		}
		
		if (mAnswer.getQuestionYesId() != null)
		{
			if (mOnQuestionVisibleListener != null)
			{
				mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionYesId(), mAnswered && (mLastId == 1)); 
			}
		}
		
		if (mAnswer.getQuestionNoId() != null)
		{
			if (mOnQuestionVisibleListener != null)
			{
				mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionNoId(), mAnswered && (mLastId == 0)); 
			}
		}
	}
	
	/**
	 * Clicking an unselected radio selects it in the shared group, stores "1" and reports the
	 * click through onClicked. Clicking the radio that is already selected clears the whole group
	 * and this answer. mLastId belongs to this instance only.
	 */
	private void handleOneFromManyClick(View view)
	{
		int id = view.getId();
		if (id != mLastId)
		{
			mAnswered = true;
			mAnswer.setValue(STRING_VALUE_ONE);
			mLastId = id;
			
			mGroupView.setSelectedValue(id);
			
			if (mOnSelectedOneOfMany != null)
			{
				mOnSelectedOneOfMany.onClicked(id, mType);
			}
		}
		else
		{
			mGroupView.clearCheck();
			mAnswered = false;
			mAnswer.setValue(null);
			mLastId = -1;
		}
		
		if (mAnswer.getQuestionYesId() != null)
		{
			if (mOnQuestionVisibleListener != null)
			{
				mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionYesId(), mAnswered); 
			}
		}
	}
	
	/**
	 * Unchecking stores null, not the "0" that createManyFromManyView stores for a loaded
	 * unchecked value.
	 */
	private void handleManyFromManyClick(View view, boolean isChecked)
	{
		if (isChecked)
		{
			mAnswered = true;
			mAnswer.setValue(STRING_VALUE_ONE);
		}
		else
		{
			mAnswered = false;
			mAnswer.setValue(null);
		}
		
		if (mAnswer.getQuestionYesId() != null)
		{
			if (mOnQuestionVisibleListener != null)
			{
				mOnQuestionVisibleListener.onVisibleChanged(mAnswer.getQuestionYesId(), mAnswered); 
			}
		}
	}
	
	/**
	 * Reads the text back from the widget; empty text clears the answer to null and marks it
	 * unanswered, while any other text is stored verbatim.
	 */
	private void handleTextChanged(String text)
	{
		String value = ((BaseTextBox)mView).getText().toString();
		if ((value == null) || (value.compareTo("") == 0))
		{
			mAnswered = false;
			mAnswer.setValue(null);
		}
		else
		{
			mAnswered = true;
			mAnswer.setValue(value);
		}
	}
	
	/**
	 * Formats the text in SurveyViewSettings.TitleColor at size 14.7 in the normal style; if
	 * formatting returns null, the result is an empty builder.
	 */
	private CharSequence buildAnswerText(CharSequence text)
	{
		SpannableStringBuilder form = new SpannableStringBuilder();
		SpannableString textFormatted = SpannableTextUtils.createFormatedText(text, SurveyViewSettings.TitleColor, 14.7F, Typeface.NORMAL);
		if (textFormatted != null)
		{
			form.append(textFormatted);
		}
		
		return form;
	}
	
	/**
	 * Stacks a formatted label above the child in a vertical layout and returns the layout, which
	 * callers keep as mControlExtension.
	 */
	private LinearLayout createViewWithLabel(View child, String text)
	{
		LinearLayout parent = new LinearLayout(mContext);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setPadding(LAYOUT_LEFT_PADDING, 0, 0, LAYOUT_BOTTOM_PADDING);
		
		TextView label = new TextView(mContext);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setText(buildAnswerText(text));
		label.setPadding(LABEL_LEFT_PADDING, 0, 0, LABEL_BOTTOM_PADDING);
		parent.addView(label);

		parent.addView(child);
		
		return parent;
	}
}

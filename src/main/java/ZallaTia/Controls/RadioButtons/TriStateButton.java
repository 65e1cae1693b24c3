/*
 * Three-state toggle button whose value is a nullable Boolean: null stands for unknown, and true
 * and false are the other two states. Clicks cycle the value. Each value maps to custom drawable
 * states, which pick one of three images from a StateListDrawable background. The value can also
 * be set from code or from "1"/"0"-style strings, and each change is reported through
 * onPropertyChange. Label, required and dialog settings are delegated to a ControlExtension.
 * getValidationInfo combines a required check with an optional callback check.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.OnBooleanValueChanged;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TriStateButton extends Button implements IControlExtensionSupport, IValidationInfoSupport {
	/**
	 * Label used as the property name of the required-field validation entry; resolved once when
	 * the class loads.
	 */
	private static final String ControlValidationName = Dictionary.getInstance().translate(
			"e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
	private static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate(
			"6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);
	
	/**
	 * Custom states merged in onCreateDrawableState; false merges neither, which is how the
	 * background tells false apart from null and true.
	 */
	private static final int[] StateUnknown = { R.attr.state_unknown };
	private static final int[] StateChecked = { R.attr.state_checked };
	private ControlExtension _controlExtension;
	private OnControlValidation _onControlValidation;
	
	private OnCheckedChangeListener _onCheckedChangeListener;
	private OnBooleanValueChanged _onBooleanValueChanged;

	/**
	 * null means no answer yet; both the click cycle and the required check treat it as a distinct
	 * third value.
	 */
	private Boolean _checked = null;

	/**
	 * Any image left null is filled with a library default by initDrawables.
	 */
	private Drawable _stateOn = null;
	private Drawable _stateOff = null;
	private Drawable _stateUnknown = null;

	public TriStateButton(Context context) {
		super(context);
		this._controlExtension = null;
		initialize();
	}

	public TriStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._controlExtension = null;
		initialize();
	}

	public TriStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._controlExtension = null;
		initialize();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this._onCheckedChangeListener = onCheckedChangeListener;
	}

	private Drawable getDrawable() {
		StateListDrawable stateDrawable = new StateListDrawable();

		int checked = R.attr.state_checked;
		int unknown = R.attr.state_unknown;

		// StateListDrawable uses the first matching entry, so the checked entry must come before
		// the bare -unknown entry. Example: state {checked} matches entry one, while state {}
		// skips it and matches entry two, the off image.
		stateDrawable.addState(new int[] { checked, -unknown }, _stateOn);
		stateDrawable.addState(new int[] { -unknown }, _stateOff);
		stateDrawable.addState(new int[] { unknown }, _stateUnknown);

		return stateDrawable;
	}

	private void initDrawables() {
		/* Ładowanie domyślnych grafik stanów */
		Resources res = this.getContext().getResources();

		// Only missing images are loaded, so a drawable assigned earlier is kept.
		if (_stateOn == null)
			_stateOn = res.getDrawable(R.drawable.state_yes);

		if (_stateOff == null)
			_stateOff = res.getDrawable(R.drawable.state_no);

		if (_stateUnknown == null)
			_stateUnknown = res.getDrawable(R.drawable.state_question);

		// The view is sized to the unknown image's minimum width and height.
		int w = _stateUnknown.getMinimumWidth();
		int h = _stateUnknown.getMinimumHeight();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		// Calls the superclass directly because this class's own setLayoutParams drops anything
		// but RelativeLayout params.
		super.setLayoutParams(params);
	}

	private void initialize() {
		// Must come first, since the label, required and validation accessors all read this
		// extension.
		_controlExtension = new ControlExtension(this.getContext(), this);

		// Init drawables
		initDrawables();
		
		setBackgroundDrawable(getDrawable());

		// The listener field is already set here because field initializers run before the
		// constructor bodies that call initialize.
		setOnClickListener(_onClickListener);
	}

	// Cyklicznie przełącza stan: brak -> zaznaczony -> niezaznaczony -> brak
	private OnClickListener _onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Boolean currentValue = getIsChecked();
				Boolean restoredValue = null;
				
				if (currentValue == null) {
					restoredValue = true;
				}
				else if (currentValue == true) {
					restoredValue = false;
				}
				else
				{
					restoredValue = null;
				}
				
				// Only user clicks reach this listener; setIsChecked called from code reports only
				// through onPropertyChange.
				setIsChecked(restoredValue);

				if (_onCheckedChangeListener != null) {
					_onCheckedChangeListener.onCheckedChanged(v, restoredValue);
				}
			} catch (Exception exc) {
				// Failures in setting the value or in the listener go to ExceptionHandler instead
				// of escaping the click.
				ExceptionHandler.handleException(exc);
			}
		}
	};

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One slot is reserved for the single state merged below; false merges nothing and falls
		// through to the off image.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		Boolean value = getIsChecked();
		
		if (value == null) {
			mergeDrawableStates(drawableState, StateUnknown);
		} else if (value) {
			mergeDrawableStates(drawableState, StateChecked);
		}

		return drawableState;
	}

	public Boolean isChecked() {
		return getIsChecked();
	}

	public void setIsChecked(Boolean value) {
		_checked = value;

		// Reruns onCreateDrawableState so the background follows the new value.
		refreshDrawableState();
		String stringValue = this.getStringValue();

		// Both properties are reported because the string form ("1", "0" or null) changes with the
		// value.
		this.onPropertyChange("IsChecked", _checked);
		this.onPropertyChange("StringValue", stringValue);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// Other params are silently ignored, so the size set in initDrawables holds unless the
		// parent is a RelativeLayout.
		if (layoutParams instanceof RelativeLayout.LayoutParams) {
			super.setLayoutParams(layoutParams);
		}
	}

	public void setOnBooleanValueChanged(OnBooleanValueChanged onBooleanValueChange) {
		this._onBooleanValueChanged = onBooleanValueChange;
	}

	public OnBooleanValueChanged getOnBooleanValueChanged() {
		return this._onBooleanValueChanged;
	}

	public Boolean getIsChecked() {
		return _checked;
	}

	/* IControlExtensionSupport */

	public ControlExtension getControlExtension() {
		return _controlExtension;
	}

	public String getLabelText() {
		return _controlExtension.getLabelText();
	}

	public String getNotificationInfo() {
		return _controlExtension.getNotificationInfo();
	}

	public boolean isDialogMode() {
		return _controlExtension.isDialogMode();
	}

	public boolean isHideValidation() {
		return _controlExtension.isHideValidation();
	}

	/**
	 * Returns the required flag from the extension, as passed to setRequired.
	 */
	public boolean isRequired() {
		return _controlExtension.isRequired();
	}

	public void setDialogMode(boolean value) {
		_controlExtension.setDialogMode(value);
	}

	public void setLabelText(String value) {
		_controlExtension.setLabelText(value);
	}

	public void setNotificationInfo(String value) {
		_controlExtension.setNotificationInfo(value);
	}

	public void setRequired(boolean value) {
		_controlExtension.setRequired(value);
	}

	public void setHideValidation(boolean value) {
		_controlExtension.setHideValidation(value);
	}

	public void setValidationView(IControl value) {
		_controlExtension.setValidationView(value);
	}

	
	/* Validation interface methods */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception {
		List<PropertyValidation> validationList = new ArrayList<PropertyValidation>();

		// walidacja wymagalności
		if (_hardRequired != null && _hardRequired == true) {
			// The required check runs only when _hardRequired is true; otherwise a null value
			// passes.
			PropertyValidation required = getControlValidationInfo();
			if (required != null) {
				validationList.add(required);
			}
		}

		// walidacja niestandardowa
		PropertyValidation customDataValidation = getControlPropertyValidation();
		if (customDataValidation != null) {
			validationList.add(customDataValidation);
		}

		return validationList;
	}
	
	protected PropertyValidation getControlPropertyValidation() throws Exception {
		Boolean value = getIsChecked();
		// The callback is skipped while the value is null, so it only ever receives true or false.
		if (_onControlValidation != null && value != null) {	
			PropertyValidation customDataValidation = _onControlValidation.validateControlProperty(this, "IsChecked", value);
			return customDataValidation;
		}
		
		return null;
	}

	private PropertyValidation getControlValidationInfo() {
		PropertyValidation propertyValidation = new PropertyValidation();
		propertyValidation.setPropertyName(ControlValidationName);
		List<ValidationInfo> validationInfoCollection = propertyValidation.getValidationInfoCollection();
		
		// A null value produces one Error entry with the required-field message.
		if (isChecked() == null) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(ControlRequirementErrorMessage);
			validationInfoCollection.add(validationInfo);
		}

		// A non-null value still gets one blank ValidationInfo, so the returned entry never has an
		// empty collection.
		if (propertyValidation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}

		return propertyValidation;
	}

	public void onError() {
		// In touch mode a view needs focusableInTouchMode to take focus, so it is switched on only
		// for this request and then off again, so that later touches don't focus the button.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public IControl getValidationView() {
		return this;
	}

	/* Fejsowe accesory */
	public void setStringValue(String value) throws ParseException {
		if (value != null) {
			// Strings longer than one character go through Boolean.parseBoolean: "true" in any
			// case gives true, while "yes" or "false" give false.
			if (value.length() > 1) {
				_checked = Boolean.parseBoolean(value);
			} else {
				// Single characters are parsed as locale numbers: "1" gives true, "0" or "2" give
				// false, and "x" or an empty string throw ParseException before _checked changes.
				NumberFormat formatter = NumberFormat.getInstance();
				Number number = formatter.parse(value);
				BigDecimal decimalValue = new BigDecimal(number.toString());

				_checked = decimalValue.equals(BigDecimal.ONE);
			}
		} else {
			_checked = null;
		}
		
		refreshDrawableState();
		
		// Unlike setIsChecked, this reports no IsChecked change, only the string as passed in.
		this.onPropertyChange("StringValue", value);
	}

	public String getStringValue() {
		// Inverse of the one-character forms that setStringValue accepts.
		if (_checked != null)
			return _checked ? "1" : "0";
		else
			return null;
	}

	public void setOnControlValidation(OnControlValidation value)
	{
		_onControlValidation = value;
	}
	
	/* Metody publiczne */
	public void setStateOff(Drawable value) {
		_stateOff = value;
		// The background is rebuilt so the new off image shows; the other two images are kept.
		setBackgroundDrawable(getDrawable());
	}
}

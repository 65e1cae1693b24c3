/*
 * Declares what a control extension exposes: switches for validation and its state, error display,
 * a label view and its text, notification text, and required, visible, enabled, dialog and padding
 * flags, plus a linked validation view and a main layout. Many members come in getter and setter
 * pairs.
 */
package ZallaTia.Common;

import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public  interface IControlExtension {

    boolean isValidationEnabled();

    void setValidationEnabled(boolean enabled);

    ValidationState getValidationState();

    /**
     * Validation input comes in two forms: this one takes PropertyValidation results, and the next
     * takes ValidationInfo entries.
     */
    void setValidationInfoCollection(List<PropertyValidation> validationInfo);

    void setValidationInfo(List<ValidationInfo> validationInfo);

    void showError();

    void hideError();

    void setLabel(TextView value);

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);

    boolean getEnabled();

    boolean isVisible();

    boolean isEnabled();

    String getLabelText();

    void setLabelText(String value);

    /**
     * Returns a CharSequence rather than a String, so the result can carry styled text, unlike
     * getLabelText.
     */
    CharSequence buildLabelText();

    void setNotificationInfo(String value);

    String getNotificationInfo();

    boolean isRequired();

    void setRequired(boolean value);

    void setValidationView(IControl value);

    IControl getValidationView();

    void setMainLayout(View value);

    boolean isHideValidation();

    void setHideValidation(boolean value);

    boolean isDialogMode();

    void setDialogMode(boolean value);

    boolean getDisableControlExtensionPadding();

    void setDisableControlExtensionPadding(boolean value);
}

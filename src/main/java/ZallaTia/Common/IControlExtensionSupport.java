/*
 * Lets a control expose the same label, required, notification, validation-view, hide-validation
 * and dialog settings as IControlExtension, and hand out its IControlExtension.
 */
package ZallaTia.Common;

public interface IControlExtensionSupport {

    /**
     * Takes a boxed Boolean, so null can be passed.
     */
    void setHardRequired(Boolean value);

    boolean isRequired();

    void setRequired(boolean value);

    String getLabelText();

    void setLabelText(String value) throws Exception;

    void setNotificationInfo(String value);

    String getNotificationInfo();

    IControlExtension getControlExtension();

    void setValidationView(IControl value);

    IControl getValidationView();

    boolean isHideValidation();

    void setHideValidation(boolean value);

    boolean isDialogMode();

    void setDialogMode(boolean value);
}

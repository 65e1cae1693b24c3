package ZallaTia.Common.Validation;

import ZallaTia.Common.IControl;
import ZallaTia.Common.OnControlValidation;

import java.util.List;

/**
 * Provides support for validation for controls. Validation for control can be handled in two ways. First way is define
 * object OnControlValidation, seccond way is using IValidationSupport.
 */

public interface IValidationInfoSupport extends IControl {

    /**
     * Get's validation result object from control
     * 
     * @return Validation info of control
     */
    public List<PropertyValidation> getValidationInfo() throws Exception;

    /**
     * Defines validation delegate used for the visualization of validation.
     * 
     * @param onControlValidation
     *            Interface defining delegated validation functions
     */
    void setOnControlValidation(OnControlValidation onControlValidation);

    /**
     * Defines, if this control will provide validation of handled property
     * 
     * @param enableValidation
     */
    public void setEnableValidation(boolean enableValidation);

    /**
     * When error appears (for example filling mandatory control) this method should be invoked
     */
    public void onError() throws Exception;
}

package ZallaTia.Common.Validation;

import java.util.List;

public interface IValidationSupport {

    /**
     * Connects control with handled property
     * 
     * @param propertyName
     *            property name which this control handles
     */
    public void connect(String propertyName);

    /**
     * Method used in validation engine for obtaining validation info
     * 
     * @return collection of validation results or null if no validation was performed
     * @throws Exception
     */
    public List<PropertyValidation> validate() throws Exception;

    /**
     * Get's validation info for one property.
     * 
     * @param propertyName
     * @return
     * @throws Exception
     */
    public PropertyValidation getValidateInfo(String propertyName) throws Exception;

    /**
     * Bindings observe this handler to learn of behavior changes; it must not return null.
     */
    public PropertyBehaviorHandler getPropertyBehaviorChangeHandler();

    /**
     * Novy handler pro zmenu chovani, pri zmene by mel udelat napr. this.getPropertyBehaviorChangeHandler()
     * .firePropertyBehaviorChanged(propertyBehavior);
     * 
     * @param propertyBehavior
     */
    void onPropertyBehaviorChange(PropertyBehavior propertyBehavior);

    /**
     * Method getBehaviors gets behaviors for specified property
     * 
     * @param propertyName
     * @return
     */
    public PropertyBehavior getBehaviors(String propertyName) throws Exception;

}

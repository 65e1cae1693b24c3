package ZallaTia.Common.Validation;

import ZallaTia.Common.IControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Validation result for one property: a list of messages, each with its own severity.
 */
public class PropertyValidation {

    private IControl _control;

    private String _propertyName;

    /**
     * Starts empty; an empty list counts as correct in isCorrect.
     */
    private List<ValidationInfo> _validationInfoCollection = new ArrayList<ValidationInfo>();

    /**
     * @return the _propertyName
     */
    public String getPropertyName() {
        return _propertyName;
    }

    /**
     * @return the _validationInfoCollection
     */
    public List<ValidationInfo> getValidationInfoCollection() {
        return _validationInfoCollection;
    }

    /**
     * @param propertyName
     *            the _propertyName to set
     */
    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }

    /**
     * @param validationInfoCollection
     *            the _validationInfoCollection to set
     */
    public void setValidationInfoCollection(List<ValidationInfo> validationInfoCollection) {
        // Accepts null; isCorrect then returns true, while ValidationChecker would throw.
        _validationInfoCollection = validationInfoCollection;
    }

    /**
     * Add one messeage to validation collecion
     * 
     * @param info
     *            Validation info
     */
    public void addValidationInfo(ValidationInfo info) {
        _validationInfoCollection.add(info);
    }

    /**
     * @param control
     *            the _control to set
     */
    public void setControl(IControl control) {
        _control = control;
    }

    /**
     * @return the _control
     */
    public IControl getControl() {
        return _control;
    }

    /**
     * Vraci validacni vysledek, ve kterem nebyl proveden zadny dotaz na spravnost zadanych dat.
     * 
     * @param propertyName
     *            jmeno property
     * @return validacni odpoved
     */
    public static PropertyValidation getCorrectValidation(String propertyName) {
        PropertyValidation result = new PropertyValidation();
        result.setPropertyName(propertyName);
        // Adds one ValidationInfo with the default type Ok, so the result is not empty yet still
        // correct.
        result.getValidationInfoCollection().add(new ValidationInfo());
        return result;
    }

    /**
     * Vraci validacni vysledek, se zpravou chyby.
     * 
     * @param propertyName
     *            jmeno property
     * @param message
     *            text zpravy o chybe
     * @return validacni odpoved
     */
    public static PropertyValidation getErrorValidation(String propertyName, String message) {
        PropertyValidation result = new PropertyValidation();
        result.setPropertyName(propertyName);
        List<ValidationInfo> vi = result.getValidationInfoCollection();
        ValidationInfo info = new ValidationInfo();
        // A single Error entry makes isCorrect return false for this result.
        info.setValidationType(ValidationType.Error);
        info.setMessage(message);
        vi.add(info);
        return result;
    }

    /**
     * Test jestli validace probehla korektne.
     * 
     * @return true jestli validace neobsahuje chybu.
     */
    public boolean isCorrect() {
        // Only Error entries fail here; Warning, Suggestion and Unknown still count as correct.
        // ValidationChecker is stricter.
        boolean result = true;
        if (_validationInfoCollection != null) {
            Iterator<ValidationInfo> it = _validationInfoCollection.iterator();
            // Stops at the first Error found.
            while (it.hasNext() && result) {
                ValidationInfo i = it.next();
                if (i.getValidationType() == ValidationType.Error) {
                    result = false;
                }
            }
        }
        return result;
    }
}

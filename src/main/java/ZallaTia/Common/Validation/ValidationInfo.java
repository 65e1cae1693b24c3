package ZallaTia.Common.Validation;

/**
 * Class used for defining internal validation
 */
public class ValidationInfo {

    private String _message;

    /**
     * Defaults to Ok, so a new info with no type set counts as passing.
     */
    private ValidationType _validationType = ValidationType.Ok;

    /**
     * @return the _message
     */
    public String getMessage() {
        return _message;
    }

    /**
     * @return the _validationType
     */
    public ValidationType getValidationType() {
        return _validationType;
    }

    /**
     * @param message
     *            the _message to set
     */
    public void setMessage(String message) {
        _message = message;
    }

    /**
     * @param validationType
     *            the _validationType to set
     */
    public void setValidationType(ValidationType validationType) {
        _validationType = validationType;
    }
}

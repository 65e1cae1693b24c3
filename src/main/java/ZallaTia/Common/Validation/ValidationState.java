package ZallaTia.Common.Validation;

/**
 * Enum describing state of validation.
 */
public enum ValidationState {
    /**
     * Validation state: not yet checked, passed, or failed.
     */
    NotValidated,
    Valid,
    Invalid,
}

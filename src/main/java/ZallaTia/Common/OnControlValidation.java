package ZallaTia.Common;

import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Interfejs obsługi zdarzenia walidacji kontrolki edycyjnej
 */
public interface OnControlValidation {

    /**
     * Walidacja z identyfikatorem typu edycji
     */
    PropertyValidation validateControlProperty(IControl control, Integer editTypeId, String propertyName, Object newValue)
            throws Exception;

    /**
     * Walidacja bez identyfikatora typu edycji
     */
    PropertyValidation validateControlProperty(IControl control, String propertyName, Object newValue)
            throws Exception;

}

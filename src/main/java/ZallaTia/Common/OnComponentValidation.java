/*
 * Callback that receives an id, a property name and a value, and returns a PropertyValidation or
 * throws.
 */
package ZallaTia.Common;

import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Interfejs obsługi zdarzenia walidacji komponentu
 */
public interface OnComponentValidation {

    PropertyValidation validateComponent(Integer id, String propertyName, Object value)
            throws Exception;
}

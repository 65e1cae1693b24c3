package ZallaTia.Common.Validation;

import java.util.Iterator;
import java.util.List;

/**
 * This class checks validation info objects
 */
public class ValidationChecker {

    /**
     * @param validationInfo
     * @return true is whole collection is valid, false otherwise
     */
    public static boolean isValid(List<PropertyValidation> validationInfo) {
        // A null list is valid; null info collections inside it throw NullPointerException.
        boolean valid = true;
        if (validationInfo != null) {

            Iterator<PropertyValidation> it = validationInfo.iterator();
            // Stops at the first invalid property.
            while (it.hasNext() && valid) {
                PropertyValidation pi = it.next();
                valid = isInfoCollectionValid(pi.getValidationInfoCollection());
            }

        }
        return valid;

    }

    /**
     * Test jestli evidence kolekce chyb neobsahuje chybu.
     * 
     * @param collection
     *            - testovana kolekce.
     * @return Ye je ve sbirce vse ok.
     */
    public static boolean isInfoCollectionValid(List<ValidationInfo> collection) {
        Iterator<ValidationInfo> it = collection.iterator();
        boolean result = true;
        while (it.hasNext() && result) {
            ValidationInfo i = it.next();
            // Anything but Ok fails, so one Warning or Suggestion makes the collection invalid.
            if (i.getValidationType() != ValidationType.Ok) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Provede kontrolu poctu chyb(nikoli OK hlaseni) ve validaci
     * 
     * @param collection
     *            - kolekce s validaci
     * @return pocet chyb
     */
    public static int getErrorCount(List<PropertyValidation> collection) {
        // Counts every non-Ok entry; e.g. one Warning and two Errors give 3.
        int result = 0;
        if (collection != null) {
            for (PropertyValidation pv : collection) {
                result += errorCountInfoCollection(pv.getValidationInfoCollection());
            }
        }
        return result;
    }

    /**
     * Spocita pocet chybovych(nikoli OK hlaseni) ve validaci
     * 
     * @param collection
     *            - testovana kolekce.
     * @return pocet chyb ve sbirce
     */
    private static int errorCountInfoCollection(List<ValidationInfo> collection) {
        int result = 0;
        for (ValidationInfo i : collection) {
            if (i.getValidationType() != ValidationType.Ok) {
                result++;
            }
        }
        return result;
    }

}

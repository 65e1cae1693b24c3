/*
 * Builds PropertyValidation results for single entity properties. Each validate method takes a
 * property name, a value and rule settings, runs its checks in a fixed order and adds one Error
 * ValidationInfo for each failed check. When no check fails, a plain new ValidationInfo is added
 * instead, so every returned result holds at least one entry. validateEMail and validateWebAddress
 * reuse the length-limited validateText, drop its lone Ok entry, add a pattern check, and put a
 * placeholder back if nothing failed. Numeric range messages share createMessageText and its
 * shared NumberFormat, and mergeValidationInfo joins results computed separately.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every member is static and no method keeps state between calls; the only shared state is the
 * constants set once when the class loads.
 */
public class EntityValidationHelper {
	
	/**
	 * Assigned once in the static block from the Dictionary singleton, so it keeps the translation
	 * in effect at class load; used by both validateBigDecimal overloads and by validateInteger.
	 */
	private static final String MinimumValueErrorMessage;
	private static final String MaximumValueErrorMessage;

	/**
	 * The format strings below take the display name through %s or the length through %d via
	 * String.format; the e-mail, web-address and number messages are used as they are.
	 */
	private static final String RequiredErrorMessage = "Pole %s jest wymagane.";
	private static final String LengthErrorMessage = "Pole %s jest za długie.";
	private static final String ProperlyErrorMessage = "Pole %s musi być prawidłowe.";
	private static final String MaxLengthMessage = "Maksymalna długość %d znaki/ów.";
	private static final String EmailProperlyErrorMessage = "Adres E-mail musi być prawidłowy.";
	private static final String WebAddressProperlyErrorMessage = "Adres WWW musi być prawidłowy.";
	private static final String CodeProperlyErrorMessage = "Pole %s może zawierać cyfry rozdzielone pojedynczymi znakami - lub spacjami";
	private static final String FormatErrorMessage = "Wprowadzony napis nie jest liczbą.";

    /**
     * Formats range bounds in createMessageText; one instance is created at class load and shared
     * by every call, so bounds print with that locale's separators, e.g. 1.5 as 1,5 where the
     * decimal separator is a comma.
     */
    private static final NumberFormat _numberFormatter;

    static {
        // Translated once here rather than on each validation call, so later calls do not look
        // these keys up again.
        MinimumValueErrorMessage = Dictionary.getInstance().translate("86348a60-21d4-457e-a6f5-edb80758e8d1", "Wartość jest mniejsza niż wartość minimalna", ContextType.UserMessage);
        MaximumValueErrorMessage = Dictionary.getInstance().translate("619e0301-6bc1-45ca-9150-33536baaa98f", "Wartość jest większa niż wartość maksymalna", ContextType.UserMessage);

        // getNumberInstance reads the JVM default locale at this moment, so a later change of
        // default locale does not alter range text.
        _numberFormatter = NumberFormat.getNumberInstance();
    }
	
	/**
	 * Returns a passing result: the named property with one new ValidationInfo and nothing else
	 * set, the same shape the validate methods return when every check passes.
	 */
	public static PropertyValidation getCorrectValidation(String propertyName){
		PropertyValidation correctValidation = new PropertyValidation();
		correctValidation.setPropertyName(propertyName);
		List<ValidationInfo> validationInfoCollection = correctValidation.getValidationInfoCollection();
		validationInfoCollection.add(new ValidationInfo());
		return correctValidation;
	}

	/**
	 * Returns a failing result with exactly one Error entry carrying the given message, letting
	 * callers report a failure without running any check.
	 */
	public static PropertyValidation getErrorValidation(String propertyName, String message){
		PropertyValidation errorValidation = new PropertyValidation();
		errorValidation.setPropertyName(propertyName);
		List<ValidationInfo> validationInfoCollection = errorValidation.getValidationInfoCollection();
		ValidationInfo validationInfo = new ValidationInfo();
		validationInfo.setValidationType(ValidationType.Error);
		validationInfo.setMessage(message);
		validationInfoCollection.add(validationInfo);
		return errorValidation;
	}

    /**
     * Float-bound variant next to the Double overload; bounds go through Float.toString, which
     * yields the shortest decimal that identifies the float, so 0.1f becomes BigDecimal 0.1 rather
     * than the exact binary expansion 0.100000001490116119384765625.
     */
    @Deprecated
    public static PropertyValidation validateBigDecimal(String propertyName, String newPropertyName, BigDecimal value, boolean isMandatory, Float min, Float max) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        // A missing mandatory value is reported only here; the range checks below never report it
        // because they put the bound itself in place of a null value.
        if (isMandatory && value == null) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(requirementErrorMessage(newPropertyName));

            validationInfoCollection.add(validationInfo);
        }

        if (min != null) { // Wartość minimalna jest OPCJONALNA!!!
            BigDecimal minValue = new BigDecimal(min.toString());				// FIXME - toString()
            // With a null value the bound is compared with itself, which gives 0, so no range
            // error is added for it.
            BigDecimal valueToCheck = value == null ? minValue : value;

            // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 are equal; with min 10 and value
            // 9.5 it returns 1 and an error is added whose text ends with '10 - ∞.' when max is
            // null.
            if (minValue.compareTo(valueToCheck) == 1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(MinimumValueErrorMessage, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (max != null) { // Wartość maksymalna jest OPCJONALNA!!!
            BigDecimal maxValue = new BigDecimal(max.toString());				// FIXME - toString()
            BigDecimal valueToCheck = value == null ? maxValue : value;

            if (maxValue.compareTo(valueToCheck) == -1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(MaximumValueErrorMessage, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        // Placeholder entry when nothing failed, so the collection handed back is never empty.
        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }

    /**
     * Same checks as the Float variant, with Double.toString giving the bound text; e.g. value
     * 120.50, min 0.0, max 100.0 passes the min test, fails the max test and gets a message ending
     * in '0 - 100.'.
     */
    public static PropertyValidation validateBigDecimal(String propertyName, String newPropertyName, BigDecimal value, boolean isMandatory, Double min, Double max) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        if (isMandatory && value == null) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(requirementErrorMessage(newPropertyName));

            validationInfoCollection.add(validationInfo);
        }

        if (min != null) { // Wartość minimalna jest OPCJONALNA!!!
            BigDecimal minValue = new BigDecimal(min.toString());				// FIXME - toString()
            BigDecimal valueToCheck = value == null ? minValue : value;

            if (minValue.compareTo(valueToCheck) == 1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(MinimumValueErrorMessage, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (max != null) { // Wartość maksymalna jest OPCJONALNA!!!
            BigDecimal maxValue = new BigDecimal(max.toString());				// FIXME - toString()
            BigDecimal valueToCheck = value == null ? maxValue : value;

            if (maxValue.compareTo(valueToCheck) == -1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(MaximumValueErrorMessage, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }


	/**
	 * Only null is checked, and only when testForMandatory is set; both TRUE and FALSE pass, and
	 * the caller supplies the full message text.
	 */
	public static PropertyValidation validateBoolean(String propertyName, Boolean value, String validationMessage, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);

		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

		if (testForMandatory && value == null) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(validationMessage);

			validationInfoCollection.add(validationInfo);
		} 
        
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}

		return validation;
	}


    public static PropertyValidation validateBooleanValue(String propertyName, Boolean value, String validationMessage, Boolean compareValue, boolean testForMandatory) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        // With testForMandatory set, the value must be non-null and equal to compareValue, e.g.
        // compareValue TRUE with value FALSE adds the error; with it unset nothing is checked and
        // the result always passes.
        if (testForMandatory) {
            if (value == null || value.compareTo(compareValue) != 0) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(validationMessage);

                validationInfoCollection.add(validationInfo);
            }
        }

        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }

	/**
	 * Checks the order of value against compareValue: with after set, value must not be earlier
	 * than compareValue, otherwise it must not be later; validationMessage1 reports a missing
	 * mandatory value and validationMessage2 an order violation.
	 */
	public static PropertyValidation validateDate(String propertyName, Date value, Date compareValue,
			boolean after, String validationMessage1, String validationMessage2, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);
		
		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
		
		if (testForMandatory && value == null) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(validationMessage1);

			validationInfoCollection.add(validationInfo);
		}
		
		// Equal dates skip the order test, and so does a missing value or reference, so a null
		// value never gets the order message even when it is mandatory.
		if (value != null && compareValue != null && !value.equals(compareValue)) {
			// && binds tighter than ||, so this reads (not after and value later) or (after and
			// value earlier); with after set and value one day before compareValue, before() is
			// true and the error is added.
			if  (!after && value.after(compareValue) || 
				after && value.before(compareValue)) {
				ValidationInfo validationInfo = new ValidationInfo();
				validationInfo.setValidationType(ValidationType.Error);
				validationInfo.setMessage(validationMessage2);

				validationInfoCollection.add(validationInfo);
			}
		}
		
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		
		return validation;
	}
	
    /**
     * Range variant: minDate and maxDate are optional and inclusive, and each failing bound's
     * message is followed by a space and that bound as formatted by DateFormatter.
     */
    public static PropertyValidation validateDate(String propertyName, Date value,
    		String validationMessage, boolean testForMandatory, Date minDate, String minValidationMessage,
    		Date maxDate, String maxValidationMessage) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);
        
        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
        
        if (testForMandatory && value == null) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(validationMessage);

            validationInfoCollection.add(validationInfo);
        }

        if (minDate != null) { // Wartość minimalna jest OPCJONALNA!!!
            // A null value is swapped for the bound so the comparison returns 0 and only the
            // mandatory check can report it.
            Date valueToCheck = (value == null ? minDate : value);

            // Date.compareTo compares millisecond instants, so time of day counts: a value earlier
            // on the same day as minDate still fails.
            if (minDate.compareTo(valueToCheck) == 1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(minValidationMessage + " " + DateFormatter.getInstance().formatDate(minDate));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (maxDate != null) { // Wartość maksymalna jest OPCJONALNA!!!
            Date valueToCheck = (value == null ? maxDate : value);

            if (maxDate.compareTo(valueToCheck) == -1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(maxValidationMessage + " " + DateFormatter.getInstance().formatDate(maxDate));

                validationInfoCollection.add(validationInfo);
            }
        }
        
        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }
        
        return validation;
    }

    /**
     * Deprecated Float variant with caller-supplied texts: message1 for a missing mandatory value,
     * message2 and message3 for the lower and upper bound, each followed by the allowed range from
     * createMessageText.
     */
    @Deprecated
	public static PropertyValidation validateDecimal(String propertyName, Float value,
			String message1, boolean testForMandatory, Float min, String message2,
			Float max, String message3) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);
        
        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
        
        if (testForMandatory && value == null) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(message1);

            validationInfoCollection.add(validationInfo);
        }

        if (min != null) { // Wartość minimalna jest OPCJONALNA!!!
            Float valueToCheck = (value == null ? min : value);

            // Float.compareTo orders NaN above every other value, so a NaN value never fails the
            // min test but does fail a non-NaN max.
            if (min.compareTo(valueToCheck) == 1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(message2, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (max != null) { // Wartość maksymalna jest OPCJONALNA!!!
            Float valueToCheck = (value == null ? max : value);

            if (max.compareTo(valueToCheck) == -1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(message3, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }
        
        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }
        
		return validation;
	}
	
	
	/**
	 * Double version of the same checks; e.g. value 5.0, min 10.0, max null adds message2 followed
	 * by a line break, the range label and '10 - ∞.'.
	 */
	public static PropertyValidation validateDecimal(String propertyName, Double value,
			String message1, boolean testForMandatory, Double min, String message2,
			Double max, String message3) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);
        
        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
        
        if (testForMandatory && value == null) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(message1);

            validationInfoCollection.add(validationInfo);
        }

        if (min != null) { // Wartość minimalna jest OPCJONALNA!!!
            Double valueToCheck = (value == null ? min : value);

            if (min.compareTo(valueToCheck) == 1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(message2, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (max != null) { // Wartość maksymalna jest OPCJONALNA!!!
            Double valueToCheck = (value == null ? max : value);

            if (max.compareTo(valueToCheck) == -1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(message3, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }
        
        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }
        
		return validation;
	}
	

	/**
	 * Runs validateText first and keeps any mandatory or length errors it found, then adds a
	 * pattern check that allows one or more addresses.
	 */
	public static PropertyValidation validateEMail(String propertyName, 
			String newPropertyName, String value,
			int maxLength, boolean testForMandatory) {
		
		PropertyValidation validation = validateText(propertyName, newPropertyName, value, maxLength, testForMandatory);
		
		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
		
		// Removes the lone placeholder from validateText so the final size test can tell whether
		// any check failed; a new placeholder is added only if the list ends up empty.
		if (validationInfoCollection.size() == 1 && validationInfoCollection.get(0).getValidationType() == ValidationType.Ok) {
			validationInfoCollection.remove(0);
		}
		
		// property value can contain semicolon, comma or whitespace as separator for multiple e-mails
		if (value != null && value.length() > 0 && !value.matches("^(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})++(" +
				"(\\s*)[;,\\s](\\s*)(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})++)*$")) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(EmailProperlyErrorMessage);

			validationInfoCollection.add(validationInfo);
		}

        // Restores the placeholder when neither validateText nor the pattern check added an error.
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		
		return validation;
	}
	
	// an id of 0 counts as no selection
	public static PropertyValidation validateId(String propertyName, String newPropertyName, Integer value, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);

		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

		// Applies only when testForMandatory is set; a non-mandatory id passes whatever its value,
		// negatives included.
		if ((value == null || value == 0) && testForMandatory) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(requirementErrorMessage(newPropertyName));

			validationInfoCollection.add(validationInfo);
		} 
        
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}

		return validation;
	}
	
	public static PropertyValidation validateIdCollection(String propertyName, String newPropertyName, List<Integer> value, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);

		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

		// An empty list counts as missing just like null; list contents are never inspected, so
		// any non-empty list passes.
		if ((value == null || value.size() == 0) && testForMandatory) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(requirementErrorMessage(newPropertyName));

			validationInfoCollection.add(validationInfo);
		} 
        
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}

		return validation;
	}
	
	/**
	 * Optional inclusive bounds: with min 1, max 10 and value 0, min.compareTo(0) returns 1 and
	 * the message ends with '1 - 10.', while a value of 10 passes both tests.
	 */
	public static PropertyValidation validateInteger(String propertyName, String newPropertyName, Integer value, 
			boolean testForMandatory, Integer min, Integer max) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);

		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

		if (testForMandatory && value == null) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(requirementErrorMessage(newPropertyName));

			validationInfoCollection.add(validationInfo);
		}

		if (min != null) { // Wartość minimalna jest OPCJONALNA!!!
			Integer valueToCheck = (value == null ? min : value);

			if (min.compareTo(valueToCheck) == 1) {
				ValidationInfo validationInfo = new ValidationInfo();
				validationInfo.setValidationType(ValidationType.Error);
				validationInfo.setMessage(createMessageText(MinimumValueErrorMessage, min, max));

				validationInfoCollection.add(validationInfo);
			}
		}

		if (max != null) { // Wartość maksymalna jest OPCJONALNA!!!
			Integer valueToCheck = (value == null ? max : value);

			if (max.compareTo(valueToCheck) == -1) {
				ValidationInfo validationInfo = new ValidationInfo();
				validationInfo.setValidationType(ValidationType.Error);
				validationInfo.setMessage(createMessageText(MaximumValueErrorMessage, min, max));

				validationInfoCollection.add(validationInfo);
			}
		}
		
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		
		return validation;
	}

    public static PropertyValidation validateNumber(String propertyName, String newPropertyName, String value, boolean testForMandatory) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        // Null and the empty string both count as missing, and neither reaches the parse below, so
        // an empty mandatory field gets only the required message.
        if (testForMandatory && (value == null || value.length() == 0)) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(requirementErrorMessage(newPropertyName));

            validationInfoCollection.add(validationInfo);
        }
        
		if (value != null && value.length() > 0) {
			try
			{
				// parseInt accepts an optional sign and decimal digits only, so '12a', '1.5', ' 7'
				// and out-of-range text such as '3000000000' fail, while '-42' and '+42' pass.
				Integer.parseInt(value);
			}
			catch(NumberFormatException e)
			{
		        ValidationInfo validationInfo = new ValidationInfo();
		        validationInfo.setValidationType(ValidationType.Error);
		        validationInfo.setMessage(FormatErrorMessage);

		        validationInfoCollection.add(validationInfo);
			}			
		}


        
        
        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }

    /**
     * Parses the text with a default-locale NumberFormat and compares it with optional inclusive
     * BigDecimal bounds; a ParseException from the parse is thrown to the caller instead of
     * becoming an entry, and each failing bound adds an entry with FormatErrorMessage.
     */
    public static PropertyValidation validateNumberValue(String propertyName, String newPropertyName, String value, BigDecimal min, BigDecimal max) throws ParseException {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        NumberFormat nf = NumberFormat.getInstance();

        // parse reads the longest leading number and ignores what follows, so '12abc' yields 12;
        // in a locale with a comma decimal separator '1,5' yields 1.5, and text with no leading
        // number throws ParseException.
        Number n = nf.parse(value);
        // The parsed Number is a Long or a Double, and going through its toString keeps the
        // decimal text, e.g. Double 1.5 becomes BigDecimal 1.5.
        BigDecimal valueToCheck = new BigDecimal(n.toString());

        if (min != null && min.compareTo(valueToCheck) == 1) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(FormatErrorMessage);

            validationInfoCollection.add(validationInfo);
        }

        if (max != null && max.compareTo(valueToCheck) == -1) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(FormatErrorMessage);

            validationInfoCollection.add(validationInfo);
        }

        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }
	
	

	public static PropertyValidation validateText(String propertyName, String newPropertyName, String value, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);

		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

		// Only length is tested, so null and '' fail while whitespace-only text such as ' '
		// passes.
		if (testForMandatory && (value == null || value.length() == 0)) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(requirementErrorMessage(newPropertyName));

			validationInfoCollection.add(validationInfo);
		} 
        
        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}

		return validation;
	}
	
	
	public static PropertyValidation validateText(String propertyName, String newPropertyName, String value, 
			int maxLength, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);
		
		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
		
		if (testForMandatory && (value == null || value.length() == 0)) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(requirementErrorMessage(newPropertyName));

			validationInfoCollection.add(validationInfo);
		}
		
		// Length is counted in UTF-16 units by String.length(); with maxLength 5 the value
		// 'abcdef' gets the length message followed by MaxLengthMessage formatted with 5.
		if (value != null && value.length() > maxLength) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(lengthErrorMessage(newPropertyName) + " " + String.format(MaxLengthMessage, maxLength));

			validationInfoCollection.add(validationInfo);
		}

        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		
		return validation;
	}
	
	public static PropertyValidation validateCode(String propertyName, String newPropertyName, String value, 
			int maxLength, boolean testForMandatory) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);
		
		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
		
		if (testForMandatory && (value == null || value.length() == 0)) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(requirementErrorMessage(newPropertyName));

			validationInfoCollection.add(validationInfo);
		}
		
		// The mandatory, length and format checks all run, so one value can collect both the
		// length and the format message.
		if (value != null && value.length() > maxLength) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(lengthErrorMessage(newPropertyName) + " " + String.format(MaxLengthMessage, maxLength));

			validationInfoCollection.add(validationInfo);
		}
		
		// The pattern needs a digit at both ends with digits, hyphens or spaces between, and the
		// indexOf tests reject doubled spaces or hyphens: '12-34 56' passes, '12--34' and '-12'
		// fail, and a single digit fails because the pattern needs at least two characters.
		if (value != null && value.length() > 0 && 
				(!value.matches("^[0-9][0-9\\- ]*[0-9]$") || value.indexOf("  ") > -1 || value.indexOf("--") > -1)) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(String.format(CodeProperlyErrorMessage, newPropertyName));

			validationInfoCollection.add(validationInfo);
		}

        if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		
		return validation;
	}
	
	/**
	 * Built on validateText the same way as validateEMail: keep its errors, drop its lone
	 * placeholder, add a pattern error, and restore the placeholder if nothing failed.
	 */
	public static PropertyValidation validateWebAddress(String propertyName, 
			String newPropertyName, String value, int maxLength, boolean testForMandatory) {
		PropertyValidation validation = validateText(propertyName, newPropertyName, value, maxLength, testForMandatory);
		
		List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();
		
		if (validationInfoCollection.size() == 1 && validationInfoCollection.get(0).getValidationType() == ValidationType.Ok) {
			validationInfoCollection.remove(0);
		}
		
		// Accepts an optional http, https or ftp scheme, a host given either as four dot-separated
		// groups of 1 to 3 digits, optionally in brackets, or as dot-separated labels ending in 2
		// to 4 letters, an optional port and optional path segments; a single label with no dot,
		// such as localhost, fails.
		if (value != null && value.length() > 0 && !value.matches("^(((https?|ftp)\\:\\/\\/)?((\\[?(\\d{1,3}\\.){3}\\d{1,3}\\]?)|(([-a-zA-Z0-9]+\\.)+[a-zA-Z]{2,4}))(\\:\\d+)?(/[-a-zA-Z0-9._?,'+&amp;%$#=~\\\\]+)*/?)$")) {
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(WebAddressProperlyErrorMessage);

			validationInfoCollection.add(validationInfo);
		}
		
		if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		
		return validation;
	}

    /**
     * BigInteger variant with Integer bounds and caller-supplied texts; bounds are converted
     * through their decimal text, so with min 5 and max null a value of 4 adds message2 with the
     * range '5 - ∞.' appended.
     */
    public static PropertyValidation validateBigInteger(String propertyName, BigInteger value, String message1, boolean testForMandatory, Integer min, String message2, Integer max, String message3) {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(propertyName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        if (testForMandatory && value == null) {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(message1);

            validationInfoCollection.add(validationInfo);
        }

        if (min != null) { // Wartość minimalna jest OPCJONALNA!!!
            BigInteger minValue = new BigInteger(min.toString());				// FIXME - toString()
            BigInteger valueToCheck = value == null ? minValue : value;

            if (minValue.compareTo(valueToCheck) == 1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(message2, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (max != null) { // Wartość maksymalna jest OPCJONALNA!!!
            BigInteger maxValue = new BigInteger(max.toString());				// FIXME - toString()
            BigInteger valueToCheck = value == null ? maxValue : value;

            if (maxValue.compareTo(valueToCheck) == -1) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(createMessageText(message3, min, max));

                validationInfoCollection.add(validationInfo);
            }
        }

        if (validation.getValidationInfoCollection().size() == 0) {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }

	/**
	 * Appends every entry of metadataValidation to targetValidation in order, keeping duplicates
	 * and placeholders; property names are not compared, and a null argument makes the call do
	 * nothing.
	 */
	public static void mergeValidationInfo(PropertyValidation targetValidation, PropertyValidation metadataValidation) {
		if (targetValidation != null && metadataValidation != null) {
			List<ValidationInfo> targetValidationInfos = targetValidation.getValidationInfoCollection();
			List<ValidationInfo> metadataValidationInfos = metadataValidation.getValidationInfoCollection();
			targetValidationInfos.addAll(metadataValidationInfos);
		}
	}
	
	/**
	 * Produces the message, a line break, the range label, then min, ' - ' and max and a closing
	 * dot; each null bound prints as ∞ and the others go through _numberFormatter, e.g. min 0 and
	 * max 100 give '0 - 100.'.
	 */
	private static String createMessageText(String message, Number min, Number max) {
        StringBuilder content = new StringBuilder(message);

        // Unlike the two range messages cached at class load, the label is looked up on every
        // call.
        String availableRangeMsg = Dictionary.getInstance().translate("9036f237-15dc-471c-914e-960157447594", "Dostępny zakres: ", ContextType.UserMessage);

        content.append("\n").append(availableRangeMsg);
        content.append(min == null ? "∞" : _numberFormatter.format(min));
        content.append(" - ");
        content.append(max == null ? "∞" : _numberFormatter.format(max));
        content.append(".");

		return content.toString();
	}

    /**
     * Formats the display name into RequiredErrorMessage; String.format writes a null name as the
     * text null.
     */
    public static String requirementErrorMessage(String newPropertyName) {
        return String.format(RequiredErrorMessage, newPropertyName);
    }

    public static String lengthErrorMessage(String newPropertyName) {
        return String.format(LengthErrorMessage, newPropertyName);
    }

    public static String properlyErrorMessage(String newPropertyName) {
        return String.format(ProperlyErrorMessage, newPropertyName);
    }

	public static boolean validateIp(String value) {	
		 String PATTERN = 
		            "^([0-9]{1}|[0-9]{2}|[0-9]{3})\\.([0-9]{1}|[0-9]{2}|[0-9]{3})\\.([0-9]{1}|[0-9]{2}|[0-9]{3})\\.([0-9]{1}|[0-9]{2}|[0-9]{3})$"; 
		 
		 Pattern pattern;
		 java.util.regex.Matcher matcher;
		
		 // The pattern is compiled on each call, and matches() requires the whole string to fit
		 // it.
		 pattern = Pattern.compile(PATTERN);
		 matcher = pattern.matcher(value);
		 return matcher.matches();  
	}
	
	/**
	 * Boolean form of the pattern used by validateEMail; it has no empty-value shortcut, so an
	 * empty string returns false because at least one address is required.
	 */
	public static boolean validateEmailAddress(String value) {	
		 String EMAIL_PATTERN = 
		            "^(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})++(" +
		            "(\\s*)[;,\\s](\\s*)(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})++)*$"; 
		 
		 Pattern pattern;
		 java.util.regex.Matcher matcher;
		
		 pattern = Pattern.compile(EMAIL_PATTERN);
		 matcher = pattern.matcher(value);
		 return matcher.matches();  
	}
}

/*
 * Reads application parameters from the cached dictionary by their type's numeric id and converts
 * the stored string to String, Integer, BigDecimal or Boolean. Every typed getter goes through
 * getParameter, which throws when the id has no cached entry. Callers of the throwing getters must
 * therefore handle a missing parameter, while the overloads that take a default swallow both that
 * and parse errors.
 */
package pl.zallatia.android.wapromobile.cacheddictionary;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ParameterManager {
	private static final String NoParameterFound = "Brak parametru o id %d.";
	
	/**
	 * Metoda pobierajaca parametr
	 * @param parameterType - typ parametru
	 * @return Parameter
	 */
	private static Parameter getParameter(ParameterType parameterType) throws Exception {
		// The lookup uses EntityType.Parameter as the dictionary and the type's value as the key;
		// a null result means no cached entry and becomes an exception below.
		Parameter parameter = (Parameter) CachedDictionaryManager.getInstance()
				.getDictionaryElement(EntityType.Parameter, parameterType.getValue());

		if (parameter == null) {
			throw new Exception(String.format(NoParameterFound, parameterType.getValue()));
		}
		
		return parameter;
	}
	
	/**
	 * Pobiera wartosc parametru
	 * @param parameterType - typ parametru
	 * @return String
	 */
	public static String getString(ParameterType parameterType) throws Exception {
		Parameter parameter = getParameter(parameterType);
		String result = null;
		if (parameter != null)
			result = parameter.getParameterValue();
		return result;
	}
	
	/**
	 * Pobiera wartosc parametru
	 * @param parameterType - typ parametru
	 * @return Integer
	 */
	public static Integer getInteger(ParameterType parameterType) throws Exception {
		Parameter parameter = getParameter(parameterType);
		String result = null;
		if (parameter != null){
			result = parameter.getParameterValue();
			// A non-numeric value such as "abc" makes Integer.valueOf throw NumberFormatException,
			// which reaches callers as an Exception.
			if (result != null)
				return Integer.valueOf(result);
		}
		return null;
	}
	
	
	/**
	 * Pobiera wartosc parametru
	 * @param parameterType - typ parametru
	 * @param defVal - wartosc zwracana w razie bledu
	 * @return Integer
	 */
	public static Integer getInteger(ParameterType parameterType, Integer defVal) {
		try {
		    // Returns defVal when the parameter is missing or unparsable, but returns null, not
		    // defVal, when the stored value itself is null.
		    return getInteger(parameterType);
		} catch (Exception e) {
		    return  defVal;
		}
	}

	public static BigDecimal getBigDecimal(ParameterType parameterType) throws Exception {
		Parameter parameter = getParameter(parameterType);
		String result = null;
		if (parameter != null){
			result = parameter.getParameterValue();
			if (result != null)
				return new BigDecimal(result);
		}
		return null;
	}

	public static Boolean getBoolean(ParameterType parameterType) {
		return getBoolean(parameterType, false);
	}

	public static Boolean getBoolean(ParameterType parameterType, boolean defValue) {
		Boolean result = defValue;

		try {
			Integer value = getInteger(parameterType);
			if (value == null)
				return result;

			// Any integer above zero counts as true: "1" or "5" gives true, and "0" or "-1" gives
			// false; a missing or non-numeric value keeps the default after the stack trace is
			// printed.
			result = value.compareTo(0) > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Wartość filtrowania
 */
public class FilterValue {
	/**
	 * Defaults to false and stays mutable after construction, unlike the value.
	 */
	private boolean _isStatic = false;
	private final Object _value;
	private TimeDateFormat _timeDateFormat;

	/**
	 * Tworzy instancję {@link FilterValue}
	 * 
	 * @param value
	 *            Wartość, po której ma zostać wykonane filtrowanie
	 * @throws LibraryException
	 */
	public FilterValue(Object value) throws LibraryException {
		if (value == null) {
			throw new LibraryException(Dictionary.getInstance().translate("c81c8adc-6a88-4bc7-b11a-c3a785b30ba9", "Wartość nie może być nullem.", ContextType.Error));
		}
		_value = value;
	}

	/**
	 * Tworzy instancję {@link FilterValue}
	 * 
	 * @param value
	 *            Wartość, po której ma zostać wykonane filtrowanie
	 * @param timeDateFormat
	 *            Format w którym znajduję się reprezentacja daty i czasu
	 * @throws LibraryException
	 */
	public FilterValue(Object value, TimeDateFormat timeDateFormat) throws LibraryException {
		if (value == null) {
			throw new LibraryException(Dictionary.getInstance().translate("c81c8adc-6a88-4bc7-b11a-c3a785b30ba9", "Wartość nie może być nullem.", ContextType.Error));
		}
		_value = value;
		// A null format is accepted here, unlike the value.
		_timeDateFormat = timeDateFormat;
	}

	/**
	 * Zwraca wartość, po której ma zostać wykonane filtrowanie
	 * 
	 * @return Wartość
	 */
	public Object getValue() {
		return _value;
	}

	/**
	 * Ustawia czy jest statyczne
	 * 
	 * @param isStatic
	 *            Czy jest statyczne
	 */
	public void setIsStatic(boolean isStatic) {
		_isStatic = isStatic;
	}

	/**
	 * Zwraca, czy jest statyczne
	 * 
	 * @return Czy jest statyczne
	 */
	public boolean isStatic() {
		return _isStatic;
	}

	/**
	 * Zwraca format daty i czasu używany przy filtrowaniu opartym na aktualnej dacie,
	 * czasie lub dacie i czasie.
	 * 
	 * @return Format daty i czasu
	 */
	public TimeDateFormat getTimeDateFormat() {
		return _timeDateFormat;
	}

	/**
	 * Ustawia format daty i czasu używany przy filtrowaniu opartym na aktualnej dacie,
	 * czasie lub dacie i czasie.
	 * 
	 * @param timeDateFormat
	 *            Format daty i czasu
	 */
	public void setTimeDateFormat(TimeDateFormat timeDateFormat) {
		// Accepts null.
		_timeDateFormat = timeDateFormat;
	}
}

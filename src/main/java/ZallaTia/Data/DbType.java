package ZallaTia.Data;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Klasa wyliczeniowa okreslajaca typ bazodanowy.
 */
public enum DbType
{		
	/**
	 *	Wartość pusta.
	 */
	NULL(5),
	/**
	 *	Typ całkowity.
	 */
	Integer(1),
	/**
	 * Typ rzeczywisty.
	 */
	Real(2),
	/**
	 *	Typ tekstowy.
	 */
	Text(3),
	/**
	 *	Typ binarny.
	 */
	Blob(4),	
	/**
	 * Typ daty i czasu
	 */
	DateTime(6),
	/**
	 * Typ logiczny
	 */
	Boolean(7);
	
	/**
	 * Internal code, not the ordinal: NULL is 5 although it is declared first.
	 */
	private int _value;
	
	/**
	 * Pozwala odczytac wartosc wyliczeniowa o podanej wartosci wewnetrznej.
	 * @return	wybrana wartosc wyliczeniowa lub null.
	 */
	public static DbType getType(
			int value
	)
	{
		DbType result = null;
		int valuesCount = DbType.values().length;
		for (int i = 0; i < valuesCount && result == null; ++i)
		{
			DbType currentValue = DbType.values()[i];
			if (currentValue.getValue() == value)
			{
				result = currentValue;
			}
		}
		return result;
	}
	
	/**
	 * Dopasowanie typu bazodanowego z ciągu
	 */
	public static DbType getType(
		String value
	) throws LibraryException
	{
		DbType result;
    	if (value.equals("BLOB"))
    	{
    		result = Blob;
    	}
    	else
    	{
	    	if (value.equals("BOOL"))
	    	{
	    		result = Boolean;
	    	}
	    	else
	    	{
		    	if (value.equals("DATETIME"))
		    	{
		    		result = DateTime;
		    	}
		    	else
		    	{
		    		if (value.equals("INTEGER"))
		    		{
		    			result = Integer;
		    		}
		    		else
		    		{
		    			if (value.equals("FLOAT"))
		    			{
		    				result = Real;
		    			}
		    			else
		    			{
			    			if (value.equals("TEXT"))
				    		{
			    				result = Text;
				    		}
			    			else
			    			{
			    				// Any other name, including lowercase forms, is rejected with a
			    				// translated error message.
			    				throw new LibraryException(Dictionary.getInstance().translate("fa0f5950-148f-41ad-b59d-8807df0dd448", String.format("Nieznany typ pola bazy danych: %s.", value), ContextType.Error));
			    			}
		    			}
		    		}
		    	}
	    	}
    	}
    	return result;
	}
	
	
	private DbType(
			int value
	)
	{
		_value = value;
	}
	
	
	/**
	 * Pozwala odczytac wewnetrzna wartosc wyliczenia.
	 * @return	wewnetrzna wartosc wyliczenia.
	 */
	public int getValue()
	{
		return _value;
	}

}

/*
 * Process-wide holder of the current DictionaryTranslation that translates text through it while
 * keeping any non-letter characters around the text. Without a loaded dictionary, or for text not
 * in it, translate returns the input unchanged; null input gives an empty string.
 */
package ZallaTia.Common.Dictionary;

import java.util.UUID;

public class Dictionary
{
	private boolean _isInitializing;
	private int _defaultDictionaryId = 1;
	private final Character _questionMark = '?';
	private DictionaryTranslation _dictionary;
	
	//region Singleton pattern
	
	private static volatile Dictionary _instance;
	
	/**
	 * Double-checked locking; the volatile field lets other threads see a fully built instance.
	 */
	public static Dictionary getInstance()
	{
		if (_instance == null)
		{
			synchronized (Dictionary.class)
			{
				if (_instance == null)
				{
					_instance = new Dictionary();
				}
			}
		}
		return _instance;
	}

	private Dictionary()
	{
	}
	
	//endregion
	
	//region Methods
	
	public void clear()
	{
		_dictionary = null;
	}
	
	public int getDefaultDictionaryId()
	{
		return _defaultDictionaryId;
	}
	
	public DictionaryTranslation getDictionaryTranslation()
	{
		return _dictionary;
	}
	
	public void initialize(DictionaryTranslation dictionary)
	{
		_dictionary = dictionary;
	}
	
	public boolean isInitializing()
	{
		return _isInitializing;
	}
	
	public void setDefaultDictionaryId(int dictionaryId)
	{
		_defaultDictionaryId = dictionaryId;
	}
	
	public void setIsInitializing(boolean isInitializing)
	{
		_isInitializing = isInitializing;
	}
	
	/**
	 * Trims leading and trailing characters that are neither letters nor '?', looks up the
	 * remaining core and splices its translation back between them. Example: "  Save: " gives
	 * front 2 and back 6, so the key is "Save" and the result is two spaces, the translation, then
	 * ": ". guid must parse as a UUID whenever a translation is found.
	 */
	public String translate(String guid, String text, ContextType contextType)
	{
		if (text != null)
		{
			char[] textChars = new char[text.length()];
			text.getChars(0, textChars.length, textChars, 0);
			
			int front = 0;
			int back = textChars.length;
			
			for (char sign : textChars)
			{
				if (Character.isLetter(sign) || sign == _questionMark)
				{
					break;
				}
				front += 1;
			}
			
			for (int index = textChars.length - 1; index > front; index--)
			{
				char sign = textChars[index];
				if (Character.isLetter(sign) || sign == _questionMark)
				{
					break;
				}
				back -= 1;
			}
			
			String key = text.substring(front, back);
			
			Translation translation = null;
			if (_dictionary != null)
			{
				translation = _dictionary.getTranslation(key);
			}
			if (translation != null)
			{
				text = text.substring(0, front) + translation.getTranslation(UUID.fromString(guid)) + text.substring(back, textChars.length);
			}
		}
		else
		{
			text = "";
		}
		return text;
	}
	
	//endregion
}

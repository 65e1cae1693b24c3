/*
 * Maps untranslated text keys to Translation entries; getTranslation returns null for unknown
 * keys.
 */
package ZallaTia.Common.Dictionary;

import java.util.HashMap;

public class DictionaryTranslation extends HashMap<String, Translation>
{
	private static final long serialVersionUID = -1736756678808198738L;

	public Translation getTranslation(String original)
	{
		return get(original);
	}
}

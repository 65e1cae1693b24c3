/*
 * Holds a default text plus per-context texts keyed by UUID.
 */
package ZallaTia.Common.Dictionary;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Translation
{
	private String _default;
	private final Map<UUID, TranslationInfo> _translationMap;
	
	public Translation()
	{
		_translationMap = new HashMap<UUID, TranslationInfo>();
	}
	
	/**
	 * Returns the live map, so changes made through it affect lookups.
	 */
	public Map<UUID, TranslationInfo> getContext()
	{
		return _translationMap;
	}
	
	public String getDefault()
	{
		return _default;
	}
	
	/**
	 * A context entry with non-null text wins; otherwise the default is used, which is null until
	 * setDefault is called.
	 */
	public String getTranslation(UUID context)
	{
		String translation = null;
		TranslationInfo translationInfo = _translationMap.get(context);
		if (translationInfo != null)
		{
			translation = translationInfo.getTranslation();
		}
		if (translation == null)
		{
			translation = _default;
		}
		return translation;
	}
	
	/**
	 * Entries for UUIDs already present are replaced.
	 */
	public void putAllContext(Map<UUID, TranslationInfo> context)
	{
		_translationMap.putAll(context);
	}
	
	public void setDefault(String defaultTranslation)
	{
		_default = defaultTranslation;
	}
}

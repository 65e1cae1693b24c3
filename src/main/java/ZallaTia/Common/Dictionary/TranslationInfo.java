/*
 * Immutable pair of a translated text and the ContextType it belongs to.
 */
package ZallaTia.Common.Dictionary;

public class TranslationInfo
{
	private final ContextType _contextType;
	private final String _translation;
	
	public TranslationInfo(String translation, ContextType contextType)
	{
		_translation = translation;
		_contextType = contextType;
	}
	
	public ContextType getContextType()
	{
		return _contextType;
	}
	
	public String getTranslation()
	{
		return _translation;
	}
}

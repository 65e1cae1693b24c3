package ZallaTia.Common.Component;

/**
 * Obsługa zmiany flagi aktywności obiektu typu {@link IComponent}. Obsługa tego zdarzenia następuje, po zmianie flagi <code>isActive</code> obiektu
 * {@link IComponent}.
 */
public interface OnActivateChanged {
	/**
	 * Called after the active flag has changed, with the new value; exceptions reach the caller.
	 */
	public void activateChanged(IComponent component, boolean isActive) throws Exception;
}

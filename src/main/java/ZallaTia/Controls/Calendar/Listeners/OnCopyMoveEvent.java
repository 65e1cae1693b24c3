package ZallaTia.Controls.Calendar.Listeners;

/**
 * Callers get no arguments, so the listener must read the copy or move result itself.
 */
public interface OnCopyMoveEvent
{
	/**
	 * zdarzenie wystepujace po akcji 'kopiuj/przenies'
	 */
	public void copyMoveEvent() throws Exception;
}

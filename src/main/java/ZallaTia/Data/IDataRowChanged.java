package ZallaTia.Data;

/**
 * Interfejs, który musi zostać zaimplementowany, aby móc zgłaszać zdarzenia DataRowChanged
 */
public interface IDataRowChanged
{
	/**
	 * Raised when a row changes; sender identifies the source as a string and the handler may
	 * throw.
	 */
	public abstract void changed(
		String sender
	) throws Exception;
}

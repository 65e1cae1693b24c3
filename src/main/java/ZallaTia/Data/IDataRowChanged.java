package ZallaTia.Data;

/**
 * Interfejs, który musi zostać zaimplementowany, aby móc zgłaszać zdarzenia DataRowChanged
 */
public interface IDataRowChanged
{
	/**
	 * Raised when a row value changes, with the name of the changed column; the handler may
	 * throw.
	 */
	public abstract void changed(
		String columnName
	) throws Exception;
}

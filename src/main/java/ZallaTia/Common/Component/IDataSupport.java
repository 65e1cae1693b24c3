package ZallaTia.Common.Component;

/**
 * Implemented by components that can supply their own data for a list of data requests.
 */
public interface IDataSupport {
	/**
	 * Zwraca dane dla danego komponentu w strukturze IComponentData.
	 */
	public IComponentData getData(DataRequestList dataRequestList) throws Exception;
}

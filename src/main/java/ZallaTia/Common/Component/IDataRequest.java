/*
 * Declares a data request chained to a parent and a sub-level request; source and action type ids
 * are nullable Integers.
 */
package ZallaTia.Common.Component;

public interface IDataRequest {
	public Integer getDataProvidedSourceTypeId();	
	public Integer getActionTypeId();
	public boolean isRequired();
	public int getDataRequestTypeId();
	public IDataRequest getParentDataRequest();
	public void setParentDataRequest(IDataRequest dataRequest);
	public void setSubLevelDataRequest(IDataRequest dataRequest);
	public IDataRequest getSubLevelDataRequest();
}

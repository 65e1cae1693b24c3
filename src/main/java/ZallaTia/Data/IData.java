/*
 * Contract for an object that exposes a DataTable with its DataSpecification, accepts a row-change
 * listener, and reports a total row count.
 */
package ZallaTia.Data;

import ZallaTia.Common.Exception.LibraryException;

public interface IData
{
	
	public abstract DataTable		getData();
	public abstract void			setDataTable(
										DataTable value
									)throws LibraryException;
	public abstract void			setDataRowChanged(
										IDataRowChanged value
									);
	public abstract DataSpecification	specification();
	public abstract void			setSpecification(
										DataSpecification value
									);
	
	
	public abstract int				totalRowCount();
	
}

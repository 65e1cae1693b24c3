/*
 * Contract for a custom business filter control; the filter list shows an active one through its
 * getTextValue, which may throw LibraryException.
 */
package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.Exception.LibraryException;

public interface ICustomFilter {
	Object getValue() throws Exception;

	int getId();

	void setId(int id);

	void setVisibility(int visibility);

	boolean validate() throws Exception;

	void clearValue(Object parentView);

	CharSequence getTextValue() throws LibraryException;

	String getHeaderText();

	void beforeShow() throws Exception;
	
	boolean isEnabled();

	void setEnabled(boolean enabled);

}

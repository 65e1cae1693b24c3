/*
 * SimpleFilterView for Customer items. It supplies the text of a named column for one item, and
 * only the "City" column is supported.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Customer;

public class SimpleCustomerFilterView extends SimpleFilterView
{
	public SimpleCustomerFilterView(Context context, List<IColumnInfo> sortColumns, List<Customer> items, SlidingDrawer slidingDrawer, List<IControl> controls) throws Exception
	{
		// The base class gets a new raw ArrayList holding the customers and the Regular row type.
		super(context, sortColumns, new ArrayList(items), slidingDrawer, controls, RowItemsFactory.Type.Regular);
	}
	

	public String getValueAsString(String columnName, Object item)
	{
		
		if("City".equals(columnName))
		{
			return ((Customer) item).getCity();
		}
		else
		{
			// Any column other than "City", including null, gives null.
			return null;
		}
	}	
}

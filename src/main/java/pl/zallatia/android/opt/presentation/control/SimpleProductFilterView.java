/*
 * SimpleFilterView for Product items. It maps a column name to the text of the matching product
 * detail, such as the category tree id, category id, category name or warehouse name.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;

public class SimpleProductFilterView extends SimpleFilterView
{
	public SimpleProductFilterView(Context context, List<IColumnInfo> sortColumns, List<Product> items, SlidingDrawer slidingDrawer, List<IControl> controls) throws Exception
	{
		// The base class gets a new ArrayList copied from the products and the Regular row type.
		super(context, sortColumns, new ArrayList<Product>(items), slidingDrawer, controls, RowItemsFactory.Type.Regular);
	}
	

	public String getValueAsString(String columnName, Object item)
	{
		
		// A switch on a String throws NullPointerException when columnName is null.
		switch(columnName)
		{
			case "CategoryTreeId":
				// The numeric category ids are turned into text with String.valueOf.
				return String.valueOf(((Product) item).getCategoryTree().getCategoryId());
			case "CategoryId":
				return String.valueOf(((Product) item).getCategory().getCategoryId());
			case "ProductCategoryName":
				return ((Product) item).getCategory().getCategoryName();
			case "WarehouseName":
				return ((Product) item).getWarehouse().getName();
			default:
				// Column names that are not listed give null.
				return null;
		}
	}	
}

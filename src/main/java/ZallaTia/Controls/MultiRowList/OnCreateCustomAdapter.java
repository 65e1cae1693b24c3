package ZallaTia.Controls.MultiRowList;

import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;

/**
 * Custom adapter handler. In this interface method - {@link #create} is
 * specified.
 * 
 */
public interface OnCreateCustomAdapter
{
  /**
   * Creates custom adapter for MultiRowList.
   * 
   * @param adapterParameters
   *          Adapter data and model, needed for creating of custom adapter
   * @return DataTableAdapter Adapter for injection to MultiRowList
   * @throws Exception
   */
  DataTableAdapter create(AdapterParameters adapterParameters) throws Exception;
}

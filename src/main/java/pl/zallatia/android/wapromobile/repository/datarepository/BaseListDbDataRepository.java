/*
 * Supplies the common parts of the list repositories that show an object as rows of label and
 * value pairs grouped under a heading. createColumns defines an eight-column layout, and the two
 * createRow overloads fill one row of that layout in the same order. Subclasses load a table with
 * createColumns, then call createRow for each label they show.
 */
package pl.zallatia.android.wapromobile.repository.datarepository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Repository.DbDataRepository;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;

public class BaseListDbDataRepository extends DbDataRepository
{
    /**
     * createRow adds its values by position, so the order of these columns must match the order in
     * which createRow adds its values.
     */
    protected DataColumnCollection createColumns()
    {
        DataColumnCollection dataColumnCollection = new DataColumnCollection();
        dataColumnCollection.add(new DataColumn("Name"));
        dataColumnCollection.add(new DataColumn("Value"));
        dataColumnCollection.add(new DataColumn("GroupId"));
        dataColumnCollection.add(new DataColumn("GroupName"));
        dataColumnCollection.add(new DataColumn("ImageId"));
        dataColumnCollection.add(new DataColumn("ActionType"));
        dataColumnCollection.add(new DataColumn("ActionValue"));
        dataColumnCollection.add(new DataColumn("TextColor"));
        return dataColumnCollection;
    }

    /**
     * Row with no image, no click action, an empty action value and black text.
     */
    protected void createRow(DataTable resultDataTable, String name, Object value, int groupId, String groupName)
            throws LibraryException
    {
        createRow(resultDataTable, name, value, groupId, groupName, -1, AttributeListClickAction.NoAction, "");
    }

    protected void createRow(DataTable resultDataTable, String name, Object value, int groupId, String groupName, int imageId,
                             AttributeListClickAction actionType, String actionValue) throws LibraryException
    {
        List<Object> rowValues = new ArrayList<Object>();
        rowValues.add(name);
        rowValues.add(value);
        rowValues.add(groupId);
        rowValues.add(groupName);
        // A negative imageId means no image and is stored as null, so -1 is the value that means
        // none.
        rowValues.add(imageId < 0 ? null : imageId);
        rowValues.add(actionType.getValue());
        rowValues.add(actionValue);

        int textColor;
        // Link rows (ShowUrl or ShowUrlWithoutCheck) get blue text and all other rows black, so a
        // row that opens an address looks like a link.
        if (actionType == AttributeListClickAction.ShowUrl || actionType == AttributeListClickAction.ShowUrlWithoutCheck)
        {
            textColor = Color.BLUE;
        }
        else
        {
            textColor = Color.BLACK;
        }
        rowValues.add(textColor);

        // The row is loaded as an array in the column order set by createColumns.
        resultDataTable.loadDataRow(rowValues.toArray());
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataSourceList, DataSpecification dataSpecification) throws Exception
    {
        return null;
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataSourceList, DataSpecification dataSpecification,
                         SortManager sortManager, FilterManager filterManager) throws Exception
    {
        return null;
    }
}

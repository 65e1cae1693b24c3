/*
 * Shows each DataTable row as one line of text: the text comes from the column named by the column
 * mapping, and the object from the value mapping is stored as the view's tag. getView reuses a
 * recycled TextView when one is given, fills it, and colours it green when the owning list reports
 * that position checked. A failure while building a row goes to the exception handler, and an
 * empty View is returned in its place.
 */
package ZallaTia.Controls.List;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ListViewAdapter extends BaseAdapter
{

    private final DataTable _dataTable;
    private final String _columnMapping;
    private final String _valueMapping;

    private final LayoutInflater _inflater;
    private final Context _context;

    public ListViewAdapter(Context context, DataTable dataTable, String columnMapping, String valueMapping)
    {
        _context = context;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _dataTable = dataTable;
        _columnMapping = columnMapping;
        _valueMapping = valueMapping;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) throws LibraryException
    {

        // The parent must be a platform ListView. The cast gives access to isItemChecked.
        android.widget.ListView listView = (android.widget.ListView) parent;

        TextView view;

        if (convertView == null)
        {
            // attachToRoot is false because the list attaches row views itself.
            view = (TextView) _inflater.inflate(resource, parent, false);
        }
        else
        {
            view = (TextView) convertView;
        }

        fillData(position, view);

        // The transparent branch is needed so that a recycled view does not keep the green from
        // the row it showed before.
        if (listView.isItemChecked(position))
        {
            view.setBackgroundColor(Color.GREEN);
        }
        else
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    private void fillData(int position, TextView view) throws LibraryException
    {
        DataRow dataRow = _dataTable.getRows().get(position);

        String str = dataRow.getValueAsString(_columnMapping);
        Object value = dataRow.getValueAsObject(_valueMapping);

        view.setText(str);
        // The tag carries the value-mapped object, so code holding the row view can read the row's
        // value.
        view.setTag(value);
    }

    /**
     * Row count comes from the rows of the DataTable.
     */
    @Override
    public int getCount()
    {

        return _dataTable.getRows().size();
    }

    @Override
    public Object getItem(int position)
    {
        return _dataTable.getRows().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so ids are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View retVal = null;

        try
        {
            retVal = createViewFromResource(position, convertView, parent, android.R.layout.simple_list_item_1);

        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
            // A blank placeholder keeps the list drawing. If it later comes back as convertView,
            // the TextView cast fails and the row falls to this path again.
            retVal = new View(_context);
        }

        return retVal;
    }

}

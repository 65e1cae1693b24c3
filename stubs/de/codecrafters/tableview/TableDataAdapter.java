// Stand-in for de.codecrafters.tableview.TableDataAdapter (SortableTableView 2.x, not served).
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {
    public TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
    }

    /** The view of one cell, or null for an empty one. */
    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);
}

// Stand-in for de.codecrafters.tableview.SortableTableView (SortableTableView 2.x, not served):
// a header row and one row per data item, each cell sized by its column weight. No sorting.
package de.codecrafters.tableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

/**
 * Rebuilds every row as views, inside a ScrollView, whenever a setter runs, whereas the library
 * lists rows through a ListView that follows adapter changes; here changed adapter data shows only
 * after a setter is called again.
 */
public class SortableTableView<T> extends LinearLayout {
    private TableColumnWeightModel _columnModel;
    private SimpleTableHeaderAdapter _headerAdapter;
    private TableDataAdapter<T> _dataAdapter;

    public SortableTableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        _columnModel = columnModel;
        render();
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        _headerAdapter = headerAdapter;
        render();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        _dataAdapter = dataAdapter;
        render();
    }

    private void render() {
        removeAllViews();
        if (_columnModel == null)
            return;
        LinearLayout header = new LinearLayout(getContext());
        header.setBackgroundColor(Color.GRAY);
        for (int column = 0; column < _columnModel.getColumnCount(); column++)
            addCell(header, _headerAdapter == null ? null : _headerAdapter.getHeaderView(column, header), column);
        addView(header);

        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(VERTICAL);
        for (int rowIndex = 0; _dataAdapter != null && rowIndex < _dataAdapter.getCount(); rowIndex++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int column = 0; column < _columnModel.getColumnCount(); column++)
                addCell(row, _dataAdapter.getCellView(rowIndex, column, row), column);
            rows.addView(row);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(rows);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** A missing (null) cell keeps its column's room empty: a Space, which (unlike a plain View) takes no height. */
    private void addCell(LinearLayout row, View cell, int column) {
        row.addView(cell == null ? new Space(getContext()) : cell,
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, _columnModel.getColumnWeight(column)));
    }
}

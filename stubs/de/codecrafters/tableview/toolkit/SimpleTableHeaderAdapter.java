// Stand-in for de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter (SortableTableView 2.x,
// not served): one text view per header, none beyond the last header.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds centred header text views as a plain class, whereas the library's
 * SimpleTableHeaderAdapter extends TableHeaderAdapter.
 */
public class SimpleTableHeaderAdapter {
    private final Context _context;
    private final String[] _headers;
    private int _textColor = Color.BLACK;
    private int _textSize = 18;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        _context = context;
        _headers = headers;
    }

    public void setTextColor(int textColor) {
        _textColor = textColor;
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        _textSize = textSize;
    }

    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        if (columnIndex >= _headers.length)
            return null;
        TextView view = new TextView(_context);
        view.setText(_headers[columnIndex]);
        view.setTextColor(_textColor);
        view.setTextSize(_textSize);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        return view;
    }
}

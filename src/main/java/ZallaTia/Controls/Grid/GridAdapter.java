/*
 * Adapter over views it holds directly: each position maps to a stored view that is currently
 * VISIBLE, and the mapping is rebuilt on every getCount call, so getItem and getView rely on a
 * getCount made after the last visibility change.
 */
package ZallaTia.Controls.Grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
    private final List<View> _viewList = new ArrayList<View>();
    private final Map<Integer, Integer> _visiblePositions = new HashMap<Integer, Integer>();

    public void addView(View v) {
        _viewList.add(v);
    }

    public void addView(View v, int index) {
        _viewList.add(index, v);
    }

    public void removeView(View v) {
        _viewList.remove(v);
    }

    public void clearViews() {
        _viewList.clear();
        _visiblePositions.clear();
    }

    @Override
    public int getCount() {
        // Example: A visible, B gone, C visible gives the map {0→0, 1→2} and a count of 2, so
        // getView(1) returns C.
        _visiblePositions.clear();

        int i = 0;
        int visibleCount = 0;

        for (View view : _viewList) {
            if (view.getVisibility() == View.VISIBLE) {
                _visiblePositions.put(visibleCount, i);
                visibleCount++;
            }
            i++;
        }

        return visibleCount;
    }

    @Override
    public Object getItem(int position) {
        // Uses the visible mapping, so with hidden views the item returned matches the view shown.
        return _viewList.get(_visiblePositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int realPosition = _visiblePositions.get(position);
        // The stored view is returned and convertView is ignored.
        convertView = _viewList.get(realPosition);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Tells the AdapterView not to recycle these views for other positions, because each
        // position has its own fixed view.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }
}

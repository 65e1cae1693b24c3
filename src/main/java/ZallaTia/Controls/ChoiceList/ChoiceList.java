/*
 * Keeps the selected ids of a SimpleListView in its own list, which callers replace, add to,
 * remove from or query. Changing that list does not redraw the rows, so after a change callers
 * call invalidateData to make the adapter rebind.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Controls.List.SimpleListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste d'items avec sélécteurs pour les rows (Singles, Multi)
 */
public class ChoiceList extends SimpleListView {
    /**
     * These match the AbsListView values that the choice adapters switch on.
     */
    public static final int CHOICE_MODE_SINGLE = AbsListView.CHOICE_MODE_SINGLE;
    public static final int CHOICE_MODE_MULTIPLE = AbsListView.CHOICE_MODE_MULTIPLE;

    private List<Integer> _selectedItems = new ArrayList<Integer>();

    public ChoiceList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceList(Context context) {
        super(context);
    }


    /**
     * Replaces the selection rather than appending to it, and keeps any duplicate ids that the
     * given list contains.
     */
    public void setSelectedItems(List<Integer> ids) {
        _selectedItems.clear();
        _selectedItems.addAll(ids);
    }

    public void setSelectedItem(int id) {
        _selectedItems.clear();
        _selectedItems.add(id);
    }

    public int getSelectedItemsCount() {
        return _selectedItems.size();
    }

    public boolean containsSelectedId(int id) {
        return _selectedItems.contains(id);
    }

    public void clearSelectedItems() {
        _selectedItems.clear();
    }

    /**
     * Returns the live internal list rather than a copy, so changes made through it alter the
     * selection directly.
     */
    public List<Integer> getSelectedItems() {
        return _selectedItems;
    }

    public void addSelectedItem(Integer id) {
        _selectedItems.add(id);
    }

    /**
     * The parameter is an Integer so that List.remove(Object) removes the matching value; with an
     * int, remove(5) would drop the entry at index 5.
     */
    public void removeSelectedItem(Integer id) {
        _selectedItems.remove(id);
    }

    public void invalidateData() {
        // The cast requires the custom adapter to be a BaseAdapter; when no adapter is set,
        // nothing is refreshed.
        BaseAdapter currentAdapter = (BaseAdapter) getCustomAdapter();
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }
}

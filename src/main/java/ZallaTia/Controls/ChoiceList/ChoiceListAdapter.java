/*
 * Builds list rows for an IDataSource in one of two layouts chosen by the choice mode: a padded
 * text row for single choice, or a panel with a text view and a check box for multiple choice.
 * getView creates a row only when no recycled view is passed, then fills it from the data row at
 * that position, reading the column named by the display mapping. In multiple mode it also reads
 * the source's selection state. Taps are forwarded to the item click listener with the row's id,
 * and the adapter keeps no selection of its own.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Adaptateur pour les listes de choix
 * - Singles Choice Mode : un item clickable
 * - Multi Choice Mode : un item et un selecteur sur la droite (checkbox)
 */
public class ChoiceListAdapter extends BaseAdapter {

    /**
     * This goes to TextView.setTextSize, so the unit is scaled pixels.
     */
    private static final float ListTextSize = 14;
    private static final int ListTextColor = Color.rgb(0, 0, 0);

    /**
     * Both paddings are scaled by DisplayMeasure once, when the class loads, and every instance
     * shares them.
     */
    private static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(6);
    private static final int VerticalPadding = DisplayMeasure.getInstance().scalePixelLength(11);


    //region Constructeurs et propriétés
    public ChoiceListAdapter(Context context,
                             final IDataSource dataSource,
                             String displayMapping,
                             int choiceMode) {
        _context = context;
        _dataSource = dataSource;
        _displayMapping = displayMapping;
        _choiceMode = choiceMode;
    }

    //endregion

    //region BaseAdapter - Implémentation

    /**
     * Return the size of the list
     */
    @Override
    public int getCount() {
        // The count and the rows are read from the data source on each call, so changes to the
        // source appear after notifyDataSetChanged.
        return _dataSource.getCount();
    }

    /**
     * Item à la position de l'adapter
     */
    @Override
    public Object getItem(int position) {
        return _dataSource.getRow(position);
    }

    @Override
    public long getItemId(int position) {
        // The id reported to the list is the DataRow's own item id, not its position.
        DataRow item = (DataRow) getItem(position);
        return item.getItemId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Any failure while building or filling a row goes to ExceptionHandler, and an empty View
        // takes that row's place, so one bad row does not break the whole list.
        try {
            // A recycled view is reused as it is; this works because _choiceMode is set only in
            // the constructor, so every view was built for the same layout.
            View newView = (view == null) ? createView() : view;
            fillViewWithData(newView, position);
            return newView;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return new View(_context);
        }
    }

    private void fillViewWithData(View view, int position) throws LibraryException {
        DataRow row = (DataRow) getItem(position);
        switch (_choiceMode) {
            case ListView.CHOICE_MODE_SINGLE:
                fillSingleView((TextView) view, row, position);
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                fillMultiView((Panel) view, row, position);
                break;
            default:
                break;
        }
    }

    private void fillMultiView(Panel panel, final DataRow row, final int position) throws LibraryException {
        // These indexes follow the order in which createMultiView adds the text view and then the
        // check box.
        TextView textView = (TextView) panel.getChildAt(ChoiceListAdapter.MultiRowTextIndex);
        CheckBox check_box = (CheckBox) panel.getChildAt(ChoiceListAdapter.MultiRowCheckBoxIndex);

        textView.setText(row.getValueAsString(_displayMapping));

        // The check state is read from the data source on each bind, so the box shows the source's
        // selection and not whatever state a recycled box had.
        check_box.setIsChecked(_dataSource.isSelected(row));
        // A new listener replaces the one from an earlier binding of a recycled view, so the
        // captured position and row always belong to the current item.
        check_box.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_onItemClickListener != null) {
                    // The parent argument is passed as null, so listeners must not rely on it.
                    _onItemClickListener.onItemClick(null, v, position, row.getItemId());
                }
            }
        });
    }

    private void fillSingleView(TextView view, final DataRow row, final int position) throws LibraryException {
        view.setText(row.getValueAsString(_displayMapping));

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_onItemClickListener != null)
                    _onItemClickListener.onItemClick(null, v, position, row.getItemId());
            }
        });
    }

    private View createView() {
        switch (_choiceMode) {
            case ListView.CHOICE_MODE_SINGLE:
                return createSingleView();
            case ListView.CHOICE_MODE_MULTIPLE:
                return createMultiView();
            default:
                return null;
        }
    }

    private View createMultiView() {
        Panel panel = new Panel(_context);
        panel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);

        TextView textView = new TextView(_context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        textView.setTextSize(ChoiceListAdapter.ListTextSize);
        textView.setTextColor(ListTextColor);

        CheckBox check_box = new CheckBox(_context);
        ViewGroup.LayoutParams check_layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        check_box.setLayoutParams(check_layout);

        // This order defines MultiRowTextIndex 0 and MultiRowCheckBoxIndex 1; swapping these calls
        // would break the casts in fillMultiView.
        panel.addView(textView);
        panel.addView(check_box);

        return panel;
    }

    private View createSingleView() {
        TextView textView = new TextView(_context);
        // The third argument of AbsListView.LayoutParams is a view type value, here 1.
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 1));
        textView.setTextSize(ChoiceListAdapter.ListTextSize);
        textView.setTextColor(ListTextColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);

        return textView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickEvent) {
        // The row listeners read this field when they are clicked, so a listener set after rows
        // are shown is still used by them.
        _onItemClickListener = onItemClickEvent;
    }

    //endregion

    //region Fields
    private final Context _context;
    private final IDataSource _dataSource;
    private AdapterView.OnItemClickListener _onItemClickListener;
    private final String _displayMapping;
    private int _choiceMode;
    //endregion

    //region TextView/CheckBox
    /**
     * Index du TextView dans un layout multi
     */
    private static final int MultiRowTextIndex = 0;

    /**
     * Index du CheckBox dans un layout multi
     */
    private static final int MultiRowCheckBoxIndex = 1;


    //endregion
}

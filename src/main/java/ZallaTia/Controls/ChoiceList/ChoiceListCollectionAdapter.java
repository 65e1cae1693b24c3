/*
 * Shows ChoiceListRow items copied into its own list, optionally narrowed by a filter, in one of
 * three layouts: a clickable label for single choice, a panel with a label and a radio button when
 * selectable single mode is on, or a check box carrying the text for multiple choice. Every count,
 * item lookup and bind goes through getSourceCollection, which returns the filtered copy if there
 * is one and the full list otherwise. filter, clearFilter and setDataSource change which list is
 * used and then call notifyDataSetChanged. Because recycled views are reused without checking
 * their layout, the two mode setters must be called before any rows are created.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.RadioButton;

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

import java.util.ArrayList;
import java.util.List;

public class ChoiceListCollectionAdapter extends BaseAdapter {

    private static final float ListTextSize = 14;
    private static final int ListTextColor = Color.rgb(0, 0, 0);

    /**
     * These are raw pixel values passed straight to setPadding, with no display scaling.
     */
    private static final int HorizontalPadding = 9;
    private static final int VerticalPadding = 16;

    //region Constructeurs et propriétés
    public ChoiceListCollectionAdapter(Context context,
                                       final List<ChoiceListRow> dataSource,
                                       int choiceMode) {
        _context = context;
        // Copies the entries, so later changes to the caller's list reach the adapter only through
        // setDataSource.
        _dataSource.addAll(dataSource);
        _choiceMode = choiceMode;
    }

    /**
     * Read both when a view is created and when it is bound; changing it after rows exist makes
     * fillViewWithData cast a recycled Label to Panel, or the reverse.
     */
    private boolean _selectableSingleMode = false;

    public void setSelectableSingleMode(boolean value) {
        _selectableSingleMode = value;
    }

    /**
     * Read only in createSingleView, so it affects only rows built after it is set; recycled rows
     * keep their earlier background.
     */
    private boolean _singleSelectorEnabled = false;

    public void setEnableSingleSelector(boolean value) {
        _singleSelectorEnabled = value;
    }
    //endregion

    //region BaseAdapter - Implémentation

    /**
     * Return the size of the list
     */
    @Override
    public int getCount() {
        return getSourceCollection().size();
    }

    /**
     * Item à la position de l'adapter
     */
    @Override
    public Object getItem(int position) {
        return getSourceCollection().get(position);
    }

    @Override
    public long getItemId(int position) {
        ChoiceListRow item = (ChoiceListRow) getItem(position);
        // The position refers to the current collection, which may be the filtered one; the id
        // comes from the row itself.
        return item.getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View newView = (view == null) ? createView() : view;
        fillViewWithData(newView, position);
        return newView;
    }

    private void fillViewWithData(View view, int position) {
        ChoiceListRow row = (ChoiceListRow) getItem(position);
        switch (_choiceMode) {
            case ListView.CHOICE_MODE_SINGLE:
                // The branch chosen here has to match the one createView used, because the casts
                // below depend on the view's actual class.
                if (_selectableSingleMode) {
                    fillSingleSelectableView((Panel) view, row, position);
                } else {
                    fillSingleView((Label) view, row, position);
                }
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                fillMultiView((CheckBox) view, row, position);
                break;
            default:
                break;
        }
    }

    /**
     * These indexes follow the order of the addView calls in createSingleSelectableView: the label
     * first, then the radio button.
     */
    private final static int SelectableRowTextIndex = 0;
    private final static int SelectableRowCheckBoxIndex = 1;

    private void fillMultiView(final CheckBox check_box, final ChoiceListRow row, final int position) {
        String value = row.getDisplayValue();
        check_box.setIsChecked(row.isSelected());
        // The check box itself carries the text, with two spaces placed before the display value.
        check_box.setTextValue("  " + value);
        check_box.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_onItemClickListener != null) {
                    // The check box is passed as the clicked view, with a null parent.
                    _onItemClickListener.onItemClick(null, check_box, position, row.getId());
                }
            }
        });
    }

    private void fillSingleSelectableView(final Panel panel, final ChoiceListRow row, final int position) {
        Label textView = (Label) panel.getChildAt(SelectableRowTextIndex);
        RadioButton selector_box = (RadioButton) panel.getChildAt(SelectableRowCheckBoxIndex);

        textView.setText(row.getDisplayValue());


        selector_box.setChecked(row.isSelected());
        // The listener sits on the whole panel; because the radio button is not clickable, a tap
        // anywhere on the row reaches it.
        panel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_onItemClickListener != null) {
                    _onItemClickListener.onItemClick(null, v, position, row.getId());
                }
            }
        });
    }

    private void fillSingleView(TextView textView, final ChoiceListRow row, final int position) {
        textView.setText(row.getDisplayValue());


        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_onItemClickListener != null)
                    _onItemClickListener.onItemClick(null, v, position, row.getId());
            }
        });
    }

    private View createView() {
        switch (_choiceMode) {
            case ListView.CHOICE_MODE_SINGLE:
                return _selectableSingleMode ? createSingleSelectableView() : createSingleView();
            case ListView.CHOICE_MODE_MULTIPLE:
                return createMultiView();
            default:
                return null;
        }
    }

    private View createSingleSelectableView() {
        Panel panel = new Panel(_context); // conteneur du info
        panel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setPadding(
                ChoiceListCollectionAdapter.HorizontalPadding,
                ChoiceListCollectionAdapter.VerticalPadding,
                ChoiceListCollectionAdapter.HorizontalPadding,
                ChoiceListCollectionAdapter.VerticalPadding);
        panel.setClickable(true); // Propagation de l'évenement de clique sur la ligne (comportment édition)

        Label textView = new Label(_context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setTextSize(ChoiceListCollectionAdapter.ListTextSize);
        textView.setTextColor(ListTextColor);

        RadioButton selectable_box = new RadioButton(_context);
        ViewGroup.LayoutParams check_layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectable_box.setLayoutParams(check_layout);

        // Without this, the radio button would take touches on itself and the panel's listener
        // would not run for taps on the button.
        selectable_box.setClickable(false); // Important pour la propagation
        panel.addView(textView);
        panel.addView(selectable_box);

        return panel;
    }

    private View createMultiView() {
        CheckBox check_box = new CheckBox(_context);
        check_box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        check_box.setTextSize(ChoiceListCollectionAdapter.ListTextSize);
        check_box.setTextColor(ListTextColor);

        return check_box;
    }

    private View createSingleView() {
        Label textView = new Label(_context);

        if (_singleSelectorEnabled) {
            // Only labels created while the selector is enabled get this background.
            textView.setBackgroundResource(R.drawable.list_selector_background);
        }

        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 1));
        textView.setTextSize(ChoiceListCollectionAdapter.ListTextSize);
        textView.setTextColor(ListTextColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
        textView.setClickable(true);

        return textView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickEvent) {
        _onItemClickListener = onItemClickEvent;
    }

    //endregion

    public void setDataSource(List<ChoiceListRow> dataSource) {
        // Dropping the filter means an earlier filter is not re-applied to the new rows; callers
        // call filter again to narrow them.
        _filteredSource = null; // clear

        _dataSource.clear();
        _dataSource.addAll(dataSource);
        notifyDataSetChanged();
    }

    public void clearFilter() {
        _filteredSource = null;
        notifyDataSetChanged();
    }

    public void filter(ChoiceListFilter filter) {
        // The filter always receives the full list, not the current filtered one, so successive
        // filters replace each other instead of stacking.
        Iterable<ChoiceListRow> temp = filter.filter(_dataSource);

        // The result is copied into a list so that getCount and getItem can use size and index on
        // it.
        _filteredSource = new ArrayList<ChoiceListRow>();
        for (ChoiceListRow row : temp) {
            _filteredSource.add(row);
        }

        notifyDataSetChanged();
    }

    private List<ChoiceListRow> getSourceCollection() {
        // Null means no filter; a filter that matches nothing gives an empty list and shows no
        // rows, not all of them.
        return _filteredSource == null ? _dataSource : _filteredSource;
    }

    //region Fields

    private final Context _context;
    private final ArrayList<ChoiceListRow> _dataSource = new ArrayList<ChoiceListRow>();
    private ArrayList<ChoiceListRow> _filteredSource;

    private AdapterView.OnItemClickListener _onItemClickListener;

    /**
     * This default is overwritten by the constructor.
     */
    private int _choiceMode = ListView.CHOICE_MODE_SINGLE; // default
    //endregion
}

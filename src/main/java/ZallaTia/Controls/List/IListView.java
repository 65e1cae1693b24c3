/*
 * Declares the list operations shared by the platform-backed ListView and the layout-based
 * SimpleListView, so that ListViewFactory can return either one behind a single type. Callers set
 * an adapter, header and footer views and divider styling through it, and call invalidateViews to
 * redraw or rebuild the list.
 */
package ZallaTia.Controls.List;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

public interface IListView
{
    /**
     * Returns the adapter that the implementation keeps in its own field.
     */
    ListAdapter getCustomAdapter();

    int getHeaderViewsCount();

    int getFooterViewsCount();

    void invalidateViews();

    void addHeaderView(View headerView);

    void addFooterView(View footerView);

    boolean removeHeaderView(View headerView);

    boolean removeFooterView(View footerView);

    void setCacheColorHint(int backgroundColor);

    void setAdapter(ListAdapter adapter);

    void setSelection(int position);

    void setDividerHeight(int height);

    void setPadding(int left, int top, int right, int bottom);

    void setDivider(Drawable divider);

    void setChoiceMode(int choiceMode);

    void setSelector(Drawable selector);

    void setBackgroundColor(int color);

    int getVisibility();

    void setVisibility(int v);
}

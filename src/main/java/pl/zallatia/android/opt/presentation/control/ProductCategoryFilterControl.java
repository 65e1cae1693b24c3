/*
 * Shows product categories as an expandable tree inside a ListView and acts as a custom filter
 * control whose value is the chosen category ids. The rows shown are governed by a Specification
 * on ProductCategoryFilterAdapter. The root spec matches top-level categories, and each expanded
 * category ORs in a spec matching its children; expanded ids are tracked in visibleCategories.
 * loadData must run first, because it creates the adapter used by getValue, setValue, getTextValue
 * and clearValue. The selection itself lives in the adapter, which this class reads, sets and
 * clears.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.UUID;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryParentIdFilterSpecification;
import pl.zallatia.android.opt.presentation.adapter.ProductCategoryFilterAdapter;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

public class ProductCategoryFilterControl extends RelativeLayout implements IControl, ICustomFilter {

    private static final String FILTER_TITLE = "Kategoria wielopoziomowa";

    /**
     * Random per instance, so each control reports its own id from getObjectId.
     */
    private final UUID _objectId = UUID.randomUUID();
    private Context mContext = null;
    private ListView mListView = null;
    private ProductCategoryFilterAdapter mAdapter;

    /**
     * Ids of currently expanded categories; only true is ever stored, and a missing key reads as
     * collapsed.
     */
    private SparseArray<Boolean> visibleCategories = new SparseArray<>();

    /**
     * Base of every spec the adapter receives; loadData and collapsing both start again from it.
     */
    final ProductCategoryParentIdFilterSpecification mRootSpec;

    public ProductCategoryFilterControl(Context context) {
        this(context, null);
    }

    public ProductCategoryFilterControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.mContext = context;
        // The null parent selects the top-level categories, which are always visible.
        mRootSpec = new ProductCategoryParentIdFilterSpecification(ProductCategoryTree.NULL_PARENT);

        mListView = new ListView(this.mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));
        mListView.setScrollingCacheEnabled(true);
        mListView.setClickable(true);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setVisibility(View.VISIBLE);
        mListView.setClickable(true);
        // A transparent selector hides the default press highlight on rows.
        mListView.setSelector(android.R.color.transparent);

        this.addView(mListView);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductCategoryTree selectedItem = (ProductCategoryTree) mAdapter.getItem(position);
            // The lookup defaults to false, so a category that was never expanded takes the expand
            // branch.
            boolean isVisibleKeyProvided = visibleCategories.get(selectedItem.getCategoryId(), false);
            if (isVisibleKeyProvided) {
                // Collapsing drops the category and all its descendants from the expanded set,
                // then rebuilds the spec from scratch. For example, with 3 expanded and its child
                // 7 expanded, root OR 3 OR 7 becomes just root.
                removeSubcategories(selectedItem.getCategoryId());
                visibleCategories.delete(selectedItem.getCategoryId());
                Specification spec = mRootSpec;

                for (int i = 0; i < visibleCategories.size(); i++) {
                    int key = visibleCategories.keyAt(i);
                    spec = spec.or(new ProductCategoryParentIdFilterSpecification(key));
                }
                mAdapter.setSpecification(spec);
            } else {
                // Expanding only widens the current spec with a clause that matches the children
                // of the selected category.
                visibleCategories.put(selectedItem.getCategoryId(), true);
                ProductCategoryParentIdFilterSpecification categoryParentIdFilterSpecification = new ProductCategoryParentIdFilterSpecification(selectedItem.getCategoryId());
                mAdapter.setSpecification(mAdapter.getCurrentSpec().or(categoryParentIdFilterSpecification));
            }
            // Redraws the list so it reflects the new spec.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Walks the subcategory tree depth-first through the cached dictionary and removes each
     * descendant id; deleting an id that was never expanded has no effect, and a null child list
     * ends that branch.
     */
    private void removeSubcategories(int categoryId) {
        List<ProductCategoryTree> subCategories = CachedDictionaryManager.getInstance().getProductSubCategories(categoryId);
        if (subCategories != null) {
            for (ProductCategoryTree category : subCategories) {
                removeSubcategories(category.getCategoryId());
                visibleCategories.delete(category.getCategoryId());
            }
        }
    }

    public void loadData(int inputType) {
        if (mAdapter == null) {
            // The adapter is built once from the cached category list; later calls reuse it and
            // only reset the spec.
            List<ProductCategoryTree> categoryTreeList = CachedDictionaryManager.getInstance().getCategoryList();
            mAdapter = new ProductCategoryFilterAdapter(mContext, categoryTreeList);
            mListView.setAdapter(mAdapter);
        }
        // Each call returns the list to showing only top-level categories.
        mAdapter.setSpecification(mRootSpec);
    }

    @Override
    public String getHeaderText() {
        return FILTER_TITLE;
    }

    @Override
    public UUID getObjectId() {
        return _objectId;
    }


    @Override
    public Unit getControlHeight() {
        // The measured size is 0 until the view has been measured; the pixel value is converted
        // with DisplayMeasure.scaleDipLength before being wrapped in a Unit.
        int h = this.getMeasuredHeight();
        int dipH = DisplayMeasure.getInstance().scaleDipLength(h);
        return new Unit(dipH);
    }

    @Override
    public IControl getControlParent() {
        // Null when the direct parent view does not implement IControl.
        IControl ctrl = null;
        ViewParent parent = this.getParent();

        if (parent instanceof IControl) {
            ctrl = (IControl) parent;
        }
        return ctrl;
    }

    @Override
    public Unit getControlWidth() {
        int w = this.getMeasuredWidth();
        int dipW = DisplayMeasure.getInstance().scaleDipLength(w);
        return new Unit(dipW);
    }

    @Override
    public Object getValue() throws Exception {
        // Null when nothing is selected, otherwise the adapter's selected ids.
        return mAdapter.getSelectedItemsCount() > 0 ? mAdapter.getSelectedItemsIds() : null;
    }

    public Object getSelectedItems() throws Exception {
        // Like getValue, but uses the adapter's result that also includes subitems of the selected
        // categories.
        return mAdapter.getSelectedItemsCount() > 0 ? mAdapter.getSelectedItemsIdsWithSubitems() : null;
    }

    @Override
    public void setValue(Object value) {
        // The value must be a List of category ids as text, as getValue returns them; any other
        // type fails at runtime with a ClassCastException.
        mAdapter.setSelectedItemsIds((List<String>) value);
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return null;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return null;
    }

    @Override
    public void setMinHeight(Unit unit) {

    }

    @Override
    public void setMinWidth(Unit unit) {

    }

    @Override
    public void setCanBeEnabled(boolean state) {

    }

    @Override
    public void setHardEnabled(Boolean state) {

    }

    @Override
    public void setHardVisible(Boolean state) {

    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {

    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {

    }

    @Override
    public void setVisible(boolean state) {
        // Hiding uses GONE, so the control takes no layout space.
        if (state) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public CharSequence getTextValue() throws LibraryException {
        // Joins selected names with ", " and trims the trailing separator: ["Food", "Drinks"]
        // builds "Food, Drinks, " and returns "Food, Drinks". An empty selection returns null
        // rather than an empty string.
        StringBuilder selectedItemsNamesBuilder = new StringBuilder();
        List<String> selectedItemsNames = mAdapter.getSelectedItemsNames();
        for (String selectedItemName : selectedItemsNames) {
            selectedItemsNamesBuilder.append(selectedItemName).append(", ");
        }

        if (selectedItemsNamesBuilder.length() > 0) {
            selectedItemsNamesBuilder.delete(selectedItemsNamesBuilder.length() - 2, selectedItemsNamesBuilder.length());
        }

        return selectedItemsNamesBuilder.length() > 0 ? selectedItemsNamesBuilder.toString() : null;
    }

    @Override
    public void beforeShow() throws Exception {

    }

    @Override
    public boolean validate() throws Exception {
        return true;
    }

    @Override
    public void clearValue(Object parentView) {
        // Clears the adapter's selection and redraws; the parentView argument and the expanded
        // categories are left untouched.
        mAdapter.clearSelectedItemsIds();
        mAdapter.notifyDataSetChanged();
    }
}

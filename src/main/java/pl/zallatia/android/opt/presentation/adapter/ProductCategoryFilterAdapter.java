/*
 * Shows a fixed list of product categories as indented, level-coloured checkbox rows, filtered and
 * sorted through an array of list positions, and tracks which category ids are checked.
 * setSpecification fills indexes with the positions of entries that pass a specification, getCount
 * and getItem read through that array, and sortByName reorders only its filled part. A checkbox
 * change goes through one shared listener into selectCategory, which removes checked descendants
 * (looked up in CachedDictionaryManager) and checked ancestors, then redraws the list.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

public class ProductCategoryFilterAdapter extends BaseAdapter {
	public enum Operation { AND, OR, NOT }
	
	private final Collator collator;
	/**
	 * Positions into _productCategoryList for the visible rows, in display order; only the first
	 * indexesLength slots are meaningful, and the array is sized once from the list at
	 * construction.
	 */
	private final int[] indexes;

	private final Context context;
	private List<ProductCategoryTree> _productCategoryList = null;

	/**
	 * Stays 0 until setSpecification runs, so a new adapter shows no rows.
	 */
	private int indexesLength = 0;
	private Specification<ProductCategoryTree> mSpec;

	/**
	 * Keyed by category id; a key being present means "selected", and the stored value is always
	 * true.
	 */
	private SparseArray<Boolean> selectedCategories = new SparseArray<Boolean>();
	private int[] rowColors = new int[6];

	/**
	 * One listener serves every row; it finds the row's category through the checkbox tag set in
	 * getView.
	 */
	private CompoundButton.OnCheckedChangeListener _checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			handleOnCheckChanged(buttonView, isChecked);
		}
	};

	public ProductCategoryFilterAdapter(Context context, List<ProductCategoryTree> productCategoryList) {
		this.context = context;
		_productCategoryList = productCategoryList;

		indexes = new int[_productCategoryList.size()];

		collator = Collator.getInstance(Locale.getDefault());
		// PRIMARY strength makes comparisons ignore case and accents, so sortByName orders such
		// names as equal.
		collator.setStrength(Collator.PRIMARY);
		
		prepareRowColors();
	}
	
	@Override
	protected void finalize() throws Throwable {
		_productCategoryList = null;
		super.finalize();
	}
	
	public void free(){
		try {
			// After this the list is null, and any later call that reads it throws
			// NullPointerException.
			this.finalize();
		} catch (Throwable e) {
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return indexesLength;
	}

	@Override
	public Object getItem(int position) {
		// The row position is translated through indexes, so position 0 is the first filtered and
		// sorted entry, not the list's first.
		return _productCategoryList.get(indexes[position]);
	}

	@Override
	public long getItemId(int position) {
		return ((ProductCategoryTree) getItem(position)).getCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.product_category_filter_row, null);
			viewHolder = new ViewHolder();
			viewHolder.level = (TextView) convertView.findViewById(R.id.textViewLevel);
			viewHolder.categoryName = (TextView) convertView.findViewById(R.id.textViewProductName);
			viewHolder.selected = (CheckBox) convertView.findViewById(R.id.checkBoxSelected);
			// Attached once at inflation; recycled views keep the same listener.
			viewHolder.selected.setOnCheckedChangeListener(_checkListener);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// read data
		ProductCategoryTree item = (ProductCategoryTree) getItem(position);
		if (item != null) {
			// Indent grows with tree depth, e.g. level 2 gives 40 before display scaling.
			int px = item.getLevel() * 20;
			px = DisplayMeasure.getInstance().scalePixelLength(px);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.level.getLayoutParams();
			lp.setMargins(px, 0, 0, 0);

			// Levels 6 and deeper reuse the last colour, so level 7 uses rowColors[5].
			int rowColorIndex = item.getLevel() < 6 ? item.getLevel() : 5;
			convertView.setBackgroundColor(rowColors[rowColorIndex]);

			viewHolder.categoryName.setText(item.getCategoryName());
			// The tag is set before setChecked because a recycled checkbox whose state changes
			// fires the listener at once; with the new id in place, that callback matches the
			// current selection and changes nothing.
			viewHolder.selected.setTag(item.getCategoryId());
			viewHolder.selected.setChecked(selectedCategories.get(item.getCategoryId()) != null);
		}

		return convertView;
	}

	public int getSelectedItemsCount() {
		return selectedCategories.size();
	}

	/**
	 * SparseArray keeps keys ascending, so ids come back in numeric order.
	 */
	public List<String> getSelectedItemsIds() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < selectedCategories.size(); i++) {
			result.add(String.valueOf(selectedCategories.keyAt(i)));
		}
		return result;
	}

	/**
	 * Each selected id is followed by all its descendants; if ancestor and descendant were both
	 * loaded through setSelectedItemsIds, the descendant's ids appear twice.
	 */
	public List<String> getSelectedItemsIdsWithSubitems() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < selectedCategories.size(); i++) {
			int categoryId = selectedCategories.keyAt(i);
			addCategoryWithSubCategories(result, categoryId);
		}
		return result;
	}

	private void addCategoryWithSubCategories(List<String> ids, int categoryId) {
		ids.add(String.valueOf(categoryId));
		
		List<ProductCategoryTree> subCategories = CachedDictionaryManager.getInstance().getProductSubCategories(categoryId);

		if (subCategories != null) {
			for (ProductCategoryTree subCategory : subCategories) {
				addCategoryWithSubCategories(ids, subCategory.getCategoryId());
			}
		}
	}

	/**
	 * Names follow the full list's order, not the visible or sorted order, and selected ids absent
	 * from the list are skipped.
	 */
	public List<String> getSelectedItemsNames() {
		List<String> selectedCategoriesNames = new ArrayList<String>();
		for (int i = 0; i < _productCategoryList.size(); i++) {
			ProductCategoryTree currentCategory = _productCategoryList.get(i);
			if (selectedCategories.get(currentCategory.getCategoryId()) != null) {
				selectedCategoriesNames.add(currentCategory.getCategoryName());
			}
		}
		return selectedCategoriesNames;
	}

	/**
	 * Replaces the selection without the ancestor/descendant clearing done on a tap and without
	 * redrawing; a non-numeric id throws NumberFormatException.
	 */
	public void setSelectedItemsIds(List<String> productCategoryIds) {
		selectedCategories.clear();
		for (String productCategoryId : productCategoryIds) {
			selectedCategories.put(Integer.valueOf(productCategoryId), true);
		}
	}

	public void clearSelectedItemsIds() {
		selectedCategories.clear();
	}

	public Specification<ProductCategoryTree> getCurrentSpec() {
		return this.mSpec;
	}

	/**
	 * Rebuilds the visible rows in list order, which discards any earlier sort, and does not
	 * redraw; e.g. with five entries where only positions 1 and 3 pass, indexes starts 1, 3 and
	 * indexesLength is 2.
	 */
	public void setSpecification(Specification<ProductCategoryTree> spec) {
		final int length = _productCategoryList.size();
		this.indexesLength = 0;
		this.mSpec = spec;
		if (spec == null) {
			Log.v("FILTER", "NO SPEC");
			for (int i = 0; i < length; i++) {
				indexes[i] = i;
			}
			indexesLength = length;
		} else {
			Log.v("FILTER", "SPEC");
			for (int i = 0; i < length; i++) {
				ProductCategoryTree category = _productCategoryList.get(i);
				if (spec.isSatisfiedBy(category)) {
					indexes[indexesLength] = i;
					indexesLength++;
				}
			}
		}

		Log.v("FILTER", String.format("indexesLength=%d", indexesLength));
	}

	/**
	 * When spec is null, newSpec is returned whatever oper is; otherwise it is combined with spec
	 * as the operator says.
	 */
	public Specification<ProductCategoryTree> addRemoveSpecification(Specification<ProductCategoryTree> spec, Specification<ProductCategoryTree> newSpec, Operation oper) {
		Specification<ProductCategoryTree> tmpSpec = spec;
		if (tmpSpec == null) {
			tmpSpec = newSpec;
		} else {
			switch (oper) {
			case AND:
				tmpSpec = tmpSpec.and(newSpec);
				break;
			case OR:
				tmpSpec = tmpSpec.or(newSpec);
				break;
			case NOT:
				tmpSpec = tmpSpec.not(newSpec);
				break;
			}
		}
		return tmpSpec;
	}

	/**
	 * Same body as addRemoveSpecification: a null spec yields newSpec, else the combination chosen
	 * by oper.
	 */
	public Specification<ProductCategoryTree> addSpecification(Specification<ProductCategoryTree> spec, Specification<ProductCategoryTree> newSpec, Operation oper) {
		Specification<ProductCategoryTree> tmpSpec = spec;
		if (tmpSpec == null) {
			tmpSpec = newSpec;
		} else {
			switch (oper) {
			case AND:
				tmpSpec = tmpSpec.and(newSpec);
				break;
			case OR:
				tmpSpec = tmpSpec.or(newSpec);
				break;
			case NOT:
				tmpSpec = tmpSpec.not(newSpec);
				break;
			}
		}
		return tmpSpec;
	}

	/**
	 * Only the filled part of indexes is reordered; the comparator receives list positions and
	 * negates the collator result for descending order.
	 */
	public void sortByName(final boolean asc) {
		if (indexesLength > 0) {
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				@Override
				public int compare(int index1, int index2) {
					ProductCategoryTree category1 = _productCategoryList.get(index1);
					ProductCategoryTree category2 = _productCategoryList.get(index2);
					int compare = collator.compare(category1.getCategoryName(), category2.getCategoryName());

					return asc ? compare : -compare;
				}
			});
		}
	}
	
	private void deselectCategory(int categoryId) {
		selectedCategories.remove(categoryId);
	}

	/**
	 * Re-checking an already selected id does nothing; otherwise the id is stored first and then
	 * its checked descendants and ancestors are removed.
	 */
	private void selectCategory(int categoryId) {
		if (selectedCategories.get(categoryId) == null) {
			selectedCategories.put(categoryId, true);
			
			deselectChildrenCategories(categoryId);
			deselectParentCategories(categoryId);
		}
	}

	/**
	 * Depth-first over the dictionary's sub-categories, removing every descendant level, not only
	 * direct children.
	 */
	private void deselectChildrenCategories(int categoryId) {
		List<ProductCategoryTree> subCategories = CachedDictionaryManager.getInstance().getProductSubCategories(categoryId);

		if (subCategories != null) {
			for (ProductCategoryTree subCategory : subCategories) {
				int subCategoryId = subCategory.getCategoryId();
				selectedCategories.remove(subCategoryId);
				
				deselectChildrenCategories(subCategoryId);
			}
		}
	}

	/**
	 * Walks up by parent id until NULL_PARENT or until the id is not found in _productCategoryList, so
	 * ancestors missing from the list stop the walk.
	 */
	private void deselectParentCategories(int categoryId) {
		// Each ancestor step scans the whole list, so the cost grows with list size times depth.
		final int length = _productCategoryList.size();
		
		ProductCategoryTree category = null;
		for (int i = 0; i < length; i++) {
			ProductCategoryTree current = _productCategoryList.get(i);
			if(current.getCategoryId() == categoryId){
				category = current;
				break;
			}
		}
		
		if(category != null){
			int parentCategoryId = category.getParentCategoryId();
			if(parentCategoryId != ProductCategoryTree.NULL_PARENT){
				selectedCategories.remove(parentCategoryId);
				deselectParentCategories(parentCategoryId);
			}
		}
	}

	/**
	 * The tag holds an Integer set in getView; notifyDataSetChanged redraws rows so ancestors or
	 * descendants cleared by selectCategory show as unchecked.
	 */
	private void handleOnCheckChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			Integer categoryId = (Integer) buttonView.getTag();
			if (isChecked) {
				selectCategory(categoryId);
			} else {
				deselectCategory(categoryId);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Slot n holds the background for tree level n; getView caps levels at 5 to stay inside these
	 * six entries.
	 */
	private void prepareRowColors() {
		rowColors[0] = context.getResources().getColor(R.color.listviewbackground);
		rowColors[1] = context.getResources().getColor(R.color.listViewRowLevel1);
		rowColors[2] = context.getResources().getColor(R.color.listViewRowLevel2);
		rowColors[3] = context.getResources().getColor(R.color.listViewRowLevel3);
		rowColors[4] = context.getResources().getColor(R.color.listViewRowLevel4);
		rowColors[5] = context.getResources().getColor(R.color.listViewRowLevel5);
	}
	
	final static class ViewHolder {
		public TextView level;
		public TextView categoryName;
		public CheckBox selected;	
	}
}

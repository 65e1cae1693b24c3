/*
 * Picks the item-building strategy for a list from the adapter parameters and later builds the
 * matching row creator. The constructor fixes the type once: a group column wins, otherwise having
 * both grouping mappings gives the hierarchical view, and anything else gives the plain view. A
 * layout column separately marks the Leveled subtype. createView delegates to the chosen creator,
 * and createRowCreator must run before getLevelCount can return anything but 0.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Controls.MultiRowList.RowCreator.HierarchicalRowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.IRowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreatorParameters;

import android.view.View;

import java.util.List;

public class RowItemsFactory {
	public enum Type {
		Regular,
		Hierarchical,
		Grouped
	}
	
	public enum SubType {
		Regular,
		Leveled
	}
	
	private final AdapterParameters			_parameters;
	private final SubType                     _subType;
	private final Type					    _type;
	private final IRowItemsCreator		   _creator;
	private int _levels = 0;

	public RowItemsFactory(AdapterParameters parameters, List<ListButtonRow> listButtonRowCollection) {
		_parameters = parameters;
		// presentation must be non-null; only the Row presentation counts as normal, and every
		// other value leads to column-style items.
		boolean isNormalPresesentation = parameters.presentation.equals(PresentationType.Row);
		
		String groupingLevelMapping = parameters.groupingLevelMapping;
		String groupingParentMapping = parameters.groupingParentMapping;
		String columnLayoutColumnMapping = parameters.columnLayoutColumnMapping;
		
		boolean isHierarchical = groupingLevelMapping != null && groupingParentMapping != null;
		boolean isLeveledView;

		isLeveledView = columnLayoutColumnMapping != null;
		_subType = isLeveledView ? SubType.Leveled : SubType.Regular;
		String groupBy = parameters.groupBy;
		if (groupBy != null) {
			_type     = Type.Grouped;
			// Example: with groupBy and both grouping mappings set, the list is still grouped, not
			// hierarchical.
			_creator = new GroupedView(groupBy, parameters, isNormalPresesentation, listButtonRowCollection);
		} else if (isHierarchical) {
			_type     = Type.Hierarchical;
			_creator = new HierarchicalView(parameters, groupingLevelMapping, groupingParentMapping, isNormalPresesentation);
		} else {
			_type     = Type.Regular;
			_creator = new NormalView(parameters, isNormalPresesentation);
		}
	}

	public Type getType() {
		return _type;
	}
	
	public void createView(List<DisplayItem> items) throws Exception {
		_creator.createItems(items);
	}
	
	public IRowCreator createRowCreator(View.OnClickListener itemActionButtonClick, View.OnClickListener onImageClicked, View.OnLongClickListener itemLongClick) throws LibraryException {
		// The Leveled subtype needs the hierarchical row creator even for grouped or regular
		// lists, because their items can carry HierarchicalItems-based types.
		boolean isHierarchicalView = _type == Type.Hierarchical 
		                           || _subType == SubType.Leveled;

		IRowCreator rowCreator;
		RowCreatorParameters rowCreatorParameters = new RowCreatorParameters(_parameters, itemActionButtonClick,
			onImageClicked, itemLongClick);
		if (isHierarchicalView) {
			HierarchicalRowCreator creator = new HierarchicalRowCreator(rowCreatorParameters, _parameters.columnList);
			rowCreator = creator;
			// The level count is captured only here; for the plain row creator it keeps its last
			// value, which is 0 if it was never set.
			_levels = creator.getLevels();
		} else {
            rowCreator = new RowCreator(rowCreatorParameters, _parameters.columnList);
		}

		return rowCreator;
	}
	
	public int getLevelCount() {
		return _levels;
	}
	
	public void setMultiChoiceCheckBoxEnabled(boolean multiChoiceCheckBoxEnabled, boolean multiChoiceNeedMoreSpace) {
		// Writes into the shared parameters object, so every holder of the same instance sees the
		// change.
		_parameters.multiChoiceCheckBoxEnabled = multiChoiceCheckBoxEnabled;
		_parameters.multiChoiceNeedMoreSpace = multiChoiceNeedMoreSpace;
	}
}

/*
 * Bundles the settings, callbacks and data source that a multi-row list adapter needs into one
 * object, so item creators such as GroupedView, HierarchicalView and RowItemsFactory all read from
 * a single shared instance. Almost every field is final and set once by the constructor. The three
 * booleans for multi-choice and the selector stay mutable, and RowItemsFactory rewrites the two
 * multi-choice flags in place, so every holder of this instance sees the new values. The string
 * fields named as mappings are column names that the item creators read from each data row.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class AdapterParameters {
	public final Context context;
    public final List<IColumnInfo> columnList;
    public final Integer actionButtonImageId;
    public final Integer slaveActionButtonImageId;
    public final Integer imageCollectionItemHeight;
    /**
     * When non-null, RowItemsFactory builds a grouped view, and this takes precedence over the
     * hierarchical and regular choices; rows are sorted ascending by this column before sections
     * are cut.
     */
    public final String groupBy;
    /**
     * Column whose integer value 1 marks a row as technical in GroupedView; a null mapping turns
     * technical row handling off entirely.
     */
    public final String technicalRowMapping;
    public final String isRowEditableMapping;
    /**
     * Left non-final so RowItemsFactory.setMultiChoiceCheckBoxEnabled can change it after
     * construction.
     */
    public boolean multiChoiceCheckBoxEnabled;
    public boolean multiChoiceNeedMoreSpace;
    public boolean showSelector;
    public final PresentationType presentation;
    public final IDataSource dataSource;
    public final IBinaryService binaryDataProvider;
    public final AdapterView.OnItemClickListener itemClick;
    public final AdapterView.OnItemLongClickListener itemLongClick;
    public final View.OnClickListener itemActionButtonClick;
    public final View.OnClickListener onImageClicked;
    public final Integer binarySourceTypeId;
	public final String rowBackgroundColorMapping;
	public final String actionButtonVisibilityMapping;
	public final Integer nameColumnWidthInColumnPresentation;
	/**
	 * Both this and groupingParentMapping must be non-null for the hierarchical view to be chosen.
	 */
	public final String groupingLevelMapping;
	public final String groupingParentMapping;
	/**
	 * Column holding a per-row integer layout value; when a row has one, it becomes item type
	 * HierarchicalItems plus that value, and a non-null mapping also selects the hierarchical row
	 * creator.
	 */
	public final String columnLayoutColumnMapping;
	public final Boolean showActionButtonSeparator;
	public final int listStyle;

    /**
     * listStyle arrives boxed but is stored in an int field, so passing null throws a
     * NullPointerException during unboxing; collections and listeners are kept by reference.
     */
    public AdapterParameters(Context context, List<IColumnInfo> columnList,
        Integer actionButtonImageId,
        Integer slaveActionButtonImageId,
        Integer imageCollectionItemHeight,
        String groupBy,
        String technicalRowMapping,
        String isRowEditableMapping,
        boolean multiChoiceCheckBoxEnabled,
        boolean multiChoiceNeedMoreSpace,
        boolean showSelector,
        PresentationType presentation,
        IDataSource dataSource,
        IBinaryService binaryDataProvider,
        AdapterView.OnItemClickListener itemClick,
        AdapterView.OnItemLongClickListener itemLongClick,
        View.OnClickListener itemActionButtonClick,
        View.OnClickListener onImageClicked,
        Integer binarySourceTypeId,
        String rowBackgroundColorMapping,
        String actionButtonVisibilityMapping,
		Integer nameColumnWidthInColumnPresentation,
        String groupingLevelMapping,
        String groupingParentMapping,
		String columnLayoutColumnMapping,
		Boolean showActionButtonSeparator, Integer listStyle
        ) {
        this.context = context;
        this.columnList = columnList;
        this.actionButtonImageId = actionButtonImageId;
        this.slaveActionButtonImageId = slaveActionButtonImageId;
        this.imageCollectionItemHeight = imageCollectionItemHeight;
        this.groupBy             = groupBy;
        this.technicalRowMapping = technicalRowMapping;
        this.isRowEditableMapping = isRowEditableMapping;
        this.multiChoiceCheckBoxEnabled  = multiChoiceCheckBoxEnabled;
        this.multiChoiceNeedMoreSpace  = multiChoiceNeedMoreSpace;
        this.showSelector        = showSelector;
        this.presentation        = presentation;
        this.dataSource          = dataSource;
        this.binaryDataProvider  = binaryDataProvider;
        this.itemClick           = itemClick;
        this.itemLongClick  = itemLongClick;
        this.itemActionButtonClick = itemActionButtonClick;
        this.onImageClicked        = onImageClicked;
        this.binarySourceTypeId = binarySourceTypeId;
        this.rowBackgroundColorMapping = rowBackgroundColorMapping;
        this.actionButtonVisibilityMapping = actionButtonVisibilityMapping;
        this.nameColumnWidthInColumnPresentation = nameColumnWidthInColumnPresentation;
        this.groupingLevelMapping = groupingLevelMapping;
        this.groupingParentMapping = groupingParentMapping;
        this.columnLayoutColumnMapping = columnLayoutColumnMapping;
        this.showActionButtonSeparator = showActionButtonSeparator;
        this.listStyle = listStyle;
        }
}

/*
 * Holds the settings that row creators read when building row views: context, presentation type,
 * click listeners, action-button flags, grouping mappings, line colour and list style. Values come
 * either from an AdapterParameters object plus three listeners, or from a short explicit argument
 * list. Fields marked final are fixed at construction, while the others can be changed by callers
 * afterwards.
 */
package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.PresentationType;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class RowCreatorParameters {

    public final Context context;
    public final boolean showActionButton;
    public final PresentationType presentation;

    public Integer slaveActionButtonBinaryDataId;
    public boolean showSlaveActionButton;
    public boolean multiChoiceCheckBoxEnabled = false;
    public String groupingLevelMapping;
    public String groupingParentMapping;

    public final boolean showActionButtonSeparator;
    /**
     * Default grey line colour; only the second constructor replaces it, so the AdapterParameters
     * constructor always keeps this value.
     */
    public int lineColor = Color.rgb(183, 188, 198);

    public final View.OnClickListener actionItemClick;
    public View.OnClickListener technicalItemClick = null;
    public View.OnClickListener dataItemClick = null;
    public View.OnLongClickListener dataItemLongClick = null;
    public Integer imageCollectionItemHeight = null;
    public final boolean showSelector;
    public Integer binarySourceTypeId = null;
    public boolean multiChoiceNeedMoreSpace;

    //Szerokosc kolumny nazwy w prezentacji kolumnowej.
    public  final  Integer nameColumnWidthInColumnPresentation;
    /**
     * 0 matches none of the ListStyle constants, so ListStyles.getStyle returns null for it.
     */
    public int listStyle = 0;

    /**
     * Copies each value from the adapter parameters and takes the three row listeners from the
     * caller.
     */
    public RowCreatorParameters(AdapterParameters adapterParameters,
                                View.OnClickListener technicalItemClickFrom,
                                View.OnClickListener dataItemClickFrom,
                                View.OnLongClickListener dataItemLongClickFrom) {

        context = adapterParameters.context;
        // A button image id turns the button on only when it is non-null and positive; for
        // example, null or 0 gives false.
        showActionButton = adapterParameters.actionButtonImageId != null && adapterParameters.actionButtonImageId > 0;
        // Same rule for the slave button: its image id must be non-null and above 0.
        showSlaveActionButton =  adapterParameters.slaveActionButtonImageId !=null && adapterParameters.slaveActionButtonImageId > 0;
        presentation = adapterParameters.presentation;
        actionItemClick = adapterParameters.itemActionButtonClick;
        technicalItemClick = technicalItemClickFrom;
        dataItemClick = dataItemClickFrom;
        dataItemLongClick = dataItemLongClickFrom;
        multiChoiceCheckBoxEnabled =  adapterParameters.multiChoiceCheckBoxEnabled;
        multiChoiceNeedMoreSpace = adapterParameters.multiChoiceNeedMoreSpace;
        imageCollectionItemHeight = adapterParameters.imageCollectionItemHeight;
        showSelector = adapterParameters.showSelector;
        binarySourceTypeId = adapterParameters.binarySourceTypeId;
        nameColumnWidthInColumnPresentation = adapterParameters.nameColumnWidthInColumnPresentation;
        groupingLevelMapping = adapterParameters.groupingLevelMapping;
        groupingParentMapping = adapterParameters.groupingParentMapping;
        showActionButtonSeparator = adapterParameters.showActionButtonSeparator;
        listStyle = adapterParameters.listStyle;
    }

    /**
     * Explicit constructor. Fields it does not set keep their defaults: the row listeners and
     * mappings stay null, multi-choice stays off, listStyle stays 0, and
     * nameColumnWidthInColumnPresentation is null.
     */
    public RowCreatorParameters(Context context,
                                boolean showActionButton,
                                int lineColor,
                                PresentationType presentation,
                                View.OnClickListener actionItemClick,
                                boolean showSelector,
                                boolean showActionButtonSeparator) {

        this.context = context;
        this.showActionButton = showActionButton;
        this.presentation = presentation;
        this.actionItemClick = actionItemClick;
        this.showSelector = showSelector;
        this.lineColor = lineColor;
        nameColumnWidthInColumnPresentation = null;
        this.showActionButtonSeparator = showActionButtonSeparator;
    }
}

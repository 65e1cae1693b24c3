/*
 * Interface for building a row's column layout for a given grouping level, reading back the
 * editable column info for a level, and loading a new column list.
 */
package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;

import android.widget.LinearLayout;

import java.util.List;

public interface  IRowCreator {
    LinearLayout createColumnControl(int displayItemType, Integer groupingLevel) throws LibraryException;

    /**
     * Returns the column info held for the given grouping level.
     */
    IColumnInfo getEditableColumnInfo(Integer groupingLevel);

    void refreshColumns(List<IColumnInfo> columns) throws LibraryException;
}

package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;

import android.widget.LinearLayout;

import java.util.List;

/**
 * Builds the views of one list row from its column definitions.
 */
public interface  IRowCreator {
    LinearLayout createColumnControl(int position, Integer groupingLevel) throws LibraryException;

    /**
     * Returns the column info held for the given row index.
     */
    IColumnInfo getEditableColumnInfo(Integer rowIndex);

    void refreshColumns(List<IColumnInfo> columns) throws LibraryException;
}

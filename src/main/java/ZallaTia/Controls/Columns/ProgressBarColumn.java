/*
 * Text column typed as ProgressBar by default, with a constructor that accepts another type.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

public class ProgressBarColumn extends TextColumn {

	public ProgressBarColumn() {
		super(ColumnType.ProgressBar);
	}

	public ProgressBarColumn(ColumnType columnType) {
		super(columnType);
	}
}

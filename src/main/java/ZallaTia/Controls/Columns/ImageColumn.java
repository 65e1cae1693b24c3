/*
 * Text column typed as Image by default; subclasses may pass another type.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

public class ImageColumn extends TextColumn {

	public ImageColumn() {
		super(ColumnType.Image);
	}

	public ImageColumn(ColumnType columnType) {
		super(columnType);
	}
}

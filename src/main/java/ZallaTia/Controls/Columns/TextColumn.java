/*
 * Plain text column; its second constructor lets subclasses such as ImageColumn supply their own
 * type.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

public class TextColumn extends Column {

	public TextColumn() {
		super(ColumnType.Text);
	}

	public TextColumn(ColumnType columnType) {
		super(columnType);
	}
}

/*
 * Column subtype fixed to the TriStateButton type, adding no settings.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

public class TriStateButtonColumn extends Column {
	public TriStateButtonColumn() {
		super(ColumnType.TriStateButton);
	}
}

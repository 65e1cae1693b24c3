/*
 * Column subtype fixed to the ImageCollection type, adding no settings.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

public class ImageCollectionColumn extends Column {
	public ImageCollectionColumn() {
		super(ColumnType.ImageCollection);
	}
}

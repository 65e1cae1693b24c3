/*
 * A panel contract: rebuild rows from content items and return the count shown, switch read-only,
 * set visibility.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Files.IContentItem;

import android.content.Context;

import java.util.List;

public interface IContentView
{
	int rebuildContentPanel(Context context, List<? extends IContentItem> list) throws Exception;
	void setReadOnly(boolean isDone);
	void setVisibility(int visibility);
}

/*
 * Callback receiving the deleted content item; the handler may throw exceptions.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Files.IContentItem;

public interface OnEntityDeleted
{
	void deleted(IContentItem entity) throws Exception;
}

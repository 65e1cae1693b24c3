/*
 * Declares one setter for objects that accept an OffsetValue margin.
 */
package ZallaTia.Common;

import ZallaTia.Common.Layout.OffsetValue;

public interface IMargin {

	void setMargin(OffsetValue margin);

}

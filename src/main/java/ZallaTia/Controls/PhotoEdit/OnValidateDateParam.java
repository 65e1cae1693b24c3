/*
 * Single-method callback that returns a Date when validate is called.
 */
package ZallaTia.Controls.PhotoEdit;

import java.util.Date;

public interface OnValidateDateParam
{
	Date validate();
}

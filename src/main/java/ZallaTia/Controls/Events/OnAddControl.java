/*
 * Single-method callback receiving an IControl whose layout properties it sets.
 */
package ZallaTia.Controls.Events;

import ZallaTia.Common.IControl;

public interface OnAddControl {
    void setLayoutProperties(IControl control);
}

/*
 * Single-method callback receiving the index of a clicked item; may throw.
 */
package ZallaTia.Controls.Events;

public interface OnItemClicked {
    void itemClicked(int itemIndex) throws Exception;
}

/*
 * Callback for upward or downward swipes, declared without checked exceptions.
 */
package ZallaTia.Common.Controller.Sweep;

public interface OnVerticalMovement
{
	void onMovementTop();
	void onMovementBottom();
}

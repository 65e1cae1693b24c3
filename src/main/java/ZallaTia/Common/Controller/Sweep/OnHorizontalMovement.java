/*
 * Callback for left or right swipes; implementations may throw checked exceptions.
 */
package ZallaTia.Common.Controller.Sweep;

public interface OnHorizontalMovement {
	void onMovementLeft() throws Exception;
	void onMovementRight() throws Exception;
}

/*
 * Callback that receives the Android keycode of a clicked key.
 */
package ZallaTia.Controls.Keyboard;

public interface OnKeyClickListener {

    void keyClicked(int pKeycode);

}

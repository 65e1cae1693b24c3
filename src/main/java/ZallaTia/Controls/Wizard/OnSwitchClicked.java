/*
 * Callback for a switch click that returns a boolean result.
 */
package ZallaTia.Controls.Wizard;

public interface OnSwitchClicked
{
        public boolean clicked() throws Exception;
}
